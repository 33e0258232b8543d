package com.zenlalio.game;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface of SmtCntService, the counterpart that SmtServService binds.
 */
public interface ISmtCntComp extends IInterface {
    public static abstract class Stub extends Binder implements ISmtCntComp {
        private static final String DESCRIPTOR = "com.zenlalio.game.ISmtCntComp";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISmtCntComp asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ISmtCntComp) {
                return (ISmtCntComp) iin;
            }
            return new ISmtCntComp() {
                @Override
                public IBinder asBinder() {
                    return obj;
                }
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
