/*
 * Callback interface that controller listeners implement, with a Proxy that sends each callback to
 * a remote binder as a one-way transaction. asInterface returns a same-process object directly and
 * otherwise wraps the binder in a new Proxy. The status-change callback uses code
 * FIRST_CALL_TRANSACTION and the enable-state callback uses FIRST_CALL_TRANSACTION + 1. Each sends
 * the interface token and then the boolean as 1 or 0.
 */
package com.ralsalia.iriq;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INEXTVISIONControllerCallback extends IInterface {
    static abstract class Stub extends Binder implements INEXTVISIONControllerCallback {
        /**
         * Cast an IBinder object into an INEXTVISIONControllerCallback interface,
         * generating a proxy if needed.
         */
        public static INEXTVISIONControllerCallback asInterface(IBinder binder) {
            // A null binder gives a null listener, so the controller receives null when the caller
            // sent none.
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface("com.ralsalia.iriq.INEXTVISIONControllerCallback");
            // A local object registered under this descriptor is returned as is, so in-process
            // calls skip Parcel marshalling; otherwise each call creates a new Proxy around the
            // binder.
            return iin != null && iin instanceof INEXTVISIONControllerCallback ? (INEXTVISIONControllerCallback) iin : new Proxy(binder);
        }

        public static INEXTVISIONControllerCallback getDefaultImpl() {
            // Returns the fallback implementation, which is null unless sDefaultImpl has been
            // assigned.
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements INEXTVISIONControllerCallback {
            /**
             * Public and static, so a single fallback is shared by every Proxy.
             */
            public static INEXTVISIONControllerCallback sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder binder) {
                this.mRemote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onMultimediaEnhancementStatusChange(boolean on) throws RemoteException {
                // The Parcel comes from the platform pool and is recycled in finally, even when
                // transact throws.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.ralsalia.iriq.INEXTVISIONControllerCallback");
                    _data.writeInt(on?1:0);
                    // FLAG_ONEWAY: there is no reply Parcel and the call does not wait for the
                    // receiver.
                    if (!this.mRemote.transact(IBinder.FIRST_CALL_TRANSACTION, _data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        // The fallback runs only when transact returns false and a default
                        // implementation is set.
                        Stub.getDefaultImpl().onMultimediaEnhancementStatusChange(on);
                    }
                } finally {
                    // After recycle the Parcel belongs to the pool again and must not be used.
                    _data.recycle();
                }
            }

            @Override
            public void onNxtvisionEnableStateChange(boolean on) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.ralsalia.iriq.INEXTVISIONControllerCallback");
                    _data.writeInt(on?1:0);
                    // The receiver must use the same numbering.
                    if (!this.mRemote.transact(IBinder.FIRST_CALL_TRANSACTION + 1, _data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onNxtvisionEnableStateChange(on);
                    }
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Called when the multimedia enhancement status changes.
     */
    public void onMultimediaEnhancementStatusChange(boolean on) throws RemoteException;

    /**
     * Called when the NextVision enable state changes.
     */
    public void onNxtvisionEnableStateChange(boolean on) throws RemoteException;
}
