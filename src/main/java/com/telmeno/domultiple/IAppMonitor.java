/*
 * Binder interface for four callbacks about an app, each carrying a package name and user id, and
 * a third string for onAdsLaunch. Stub is the receiving side: onTransact checks the interface
 * token, reads the arguments and calls the matching method on the subclass. Proxy2 is the calling
 * side: it writes the token and arguments in the same order, makes a blocking transact and
 * rethrows any exception sent back. asInterface picks between the two, so callers never build a
 * proxy themselves. Any change to argument order or transaction codes must be made on both sides
 * together.
 */
package com.telmeno.domultiple;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAppMonitor extends IInterface {

    void onAppSwitchForeground(String pkg, int userid) throws RemoteException;

    void onAppSwitchBackground(String pkg, int userid) throws RemoteException;

    void onAppLock(String pkgSclkass, int userid) throws RemoteException;

    void onAdsLaunch(String pkg, int userId, String data) throws RemoteException;

    public abstract static class Stub extends Binder implements IAppMonitor {
        /**
         * Written as the interface token by Proxy2 and checked by onTransact, so both must use the
         * same string.
         */
        private static final String DESCRIPTOR = "com.telmeno.domultiple.IAppMonitor";

        /**
         * Proxy2 and onTransact share these codes, and renumbering them changes the protocol for
         * every process that talks to this interface.
         */
        static final int TRANSACTION_onAppSwitchForeground = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onAppSwitchBackground = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onAppLock = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onAdsLaunch = (IBinder.FIRST_CALL_TRANSACTION + 3);

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IAppMonitor asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // In the same process this returns the Stub itself, so calls skip parceling; for a
            // remote binder it returns null and the binder is wrapped in Proxy2.
            IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IAppMonitor))) {
                return ((IAppMonitor) iin);
            }
            return new IAppMonitor.Stub.Proxy2(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                // Answers the framework's descriptor query without an interface token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(descriptor);
                    return true;
                case TRANSACTION_onAppSwitchForeground:
                    // enforceInterface throws if the token Proxy2 wrote does not match, before any
                    // argument is read; the string is read before the int to match the write
                    // order.
                    data.enforceInterface(descriptor);
                    String pkg1 = data.readString();
                    int userid1 = data.readInt();
                    this.onAppSwitchForeground(pkg1, userid1);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onAppSwitchBackground:
                    data.enforceInterface(descriptor);
                    String pkg2 = data.readString();
                    int userid2 = data.readInt();
                    this.onAppSwitchBackground(pkg2, userid2);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onAppLock:
                    data.enforceInterface(descriptor);
                    String pkg3 = data.readString();
                    int userid3 = data.readInt();
                    this.onAppLock(pkg3, userid3);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onAdsLaunch:
                    data.enforceInterface(descriptor);
                    String pkg4 = data.readString();
                    int userid4 = data.readInt();
                    // The extra string is read last, after the user id, just as Proxy2 writes it.
                    String data4 = data.readString();
                    this.onAdsLaunch(pkg4, userid4, data4);
                    reply.writeNoException();
                    return true;
            }
            // Codes not handled here go to the Binder default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy2 implements IAppMonitor {
            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void onAppSwitchForeground(String pkg, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(pkg);
                    data.writeInt(userId);
                    // Flag 0 makes this a blocking two-way call; readException then throws if the
                    // reply carries an exception rather than the no-exception marker written by
                    // onTransact.
                    remote.transact(Stub.TRANSACTION_onAppSwitchForeground, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels return to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onAppSwitchBackground(String pkg, int userid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(pkg);
                    data.writeInt(userid);
                    remote.transact(Stub.TRANSACTION_onAppSwitchBackground, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onAppLock(String pkg, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(pkg);
                    data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_onAppLock, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onAdsLaunch(String pkg, int userId, String data) throws RemoteException {
                // The String parameter is already named data, so the parcels use other names here.
                Parcel dataParcel = Parcel.obtain();
                Parcel replyParcel = Parcel.obtain();
                try {
                    dataParcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    dataParcel.writeString(pkg);
                    dataParcel.writeInt(userId);
                    dataParcel.writeString(data);
                    remote.transact(Stub.TRANSACTION_onAdsLaunch, dataParcel, replyParcel, 0);
                    replyParcel.readException();
                    return;
                } finally {
                    replyParcel.recycle();
                    dataParcel.recycle();
                }
            }
        }
    }
}
