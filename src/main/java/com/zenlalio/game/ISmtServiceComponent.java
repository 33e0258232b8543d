/*
 * Binder interface with a single no-argument call, execute, in the shape of AIDL-generated code.
 * Stub is the receiving side: it answers the interface-descriptor query and, for transaction 1,
 * checks the token before running execute. asInterface returns the local object when the binder
 * lives in the same process and otherwise wraps it in Proxy. Proxy marshals the call to the other
 * side and rethrows any exception reported from there.
 */
package com.zenlalio.game;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISmtServiceComponent extends IInterface {
    public static abstract class Stub extends Binder implements ISmtServiceComponent {
        private static final String DESCRIPTOR = "com.torsarix.nui.ISmtServComp";
        static final int TRANSACTION_execute = 1;
        public Stub() {
            // Registers this object under DESCRIPTOR, so that queryLocalInterface finds it within
            // the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ISmtServiceComponent asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISmtServiceComponent) {
                return ((ISmtServiceComponent) iin);
            }
            return new ISmtServiceComponent.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_execute: {
                    // Throws SecurityException when the caller's interface token does not match
                    // DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    execute();
                    reply.writeNoException();
                    return true;
                }
            }
            // Any other code falls back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISmtServiceComponent {
            private IBinder remote;

            Proxy(IBinder r) {
                remote = r;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void execute() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a blocking two-way call, and readException rethrows a
                    // failure reported by the remote side.
                    remote.transact(TRANSACTION_execute, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    public void execute()
        throws RemoteException;
}
