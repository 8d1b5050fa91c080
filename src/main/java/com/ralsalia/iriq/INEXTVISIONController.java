/*
 * Binder interface for controlling multimedia enhancement and for tracking its status through
 * listener callbacks. Stub checks the token of each of its six codes and dispatches it to an
 * abstract method. Two of the codes register and unregister INEXTVISIONControllerCallback binders,
 * which are wrapped through that interface's asInterface. The listener cases write nothing to the
 * reply, while the other four write an exception header and then an int.
 */
package com.ralsalia.iriq;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INEXTVISIONController extends IInterface {


    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements
            com.ralsalia.iriq.INEXTVISIONController {

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Uses its own descriptor, which each case below enforces.
            this.attachInterface(this, "com.ralsalia.iriq.INEXTVISIONController");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case TRANSACTION_start_stop_MultiMediaEnhancement: {
                    data.enforceInterface("com.ralsalia.iriq.INEXTVISIONController");
                    // The start flag arrives as an int; any nonzero value starts the enhancement
                    // and 0 stops it.
                    boolean start = data.readInt() != 0;
                    // The int returned by the implementation is written back unchanged.
                    int result = this.controlMultimediaEnhancement(start);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getMultiMediaEnhancementStatus: {
                    data.enforceInterface("com.ralsalia.iriq.INEXTVISIONController");
                    boolean result = this.isMultimediaEnhancementOpen();
                    reply.writeNoException();
                    reply.writeInt(result?1:0);
                    return true;
                }
                case TRANSACTION_addNexvisionStatusListener: {
                    data.enforceInterface("com.ralsalia.iriq.INEXTVISIONController");
                    // asInterface gives null when the caller sent a null binder, the local object
                    // when the callback lives in this process, and otherwise a new Proxy. Nothing
                    // is written to the reply for this code.
                    this.addNexvisionStatusListener(INEXTVISIONControllerCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }
                case TRANSACTION_removeNexvisionStatusListener: {
                    data.enforceInterface("com.ralsalia.iriq.INEXTVISIONController");
                    // For a remote binder, asInterface builds a fresh Proxy on each call, so the
                    // object passed here is not the one passed at registration; an implementation
                    // matching listeners has to compare their asBinder() results.
                    this.removeStatusListener(INEXTVISIONControllerCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }
                case TRANSACTION_isNextVisionOn: {
                    data.enforceInterface("com.ralsalia.iriq.INEXTVISIONController");
                    // The enable state goes back as a raw int, not as a 1/0 boolean.
                    int result = this.isNxtvisionEnable();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_isFirstNoticeUser: {
                    data.enforceInterface("com.ralsalia.iriq.INEXTVISIONController");
                    boolean result = this.noticeUserOnFirstViewFullScreenImage();
                    reply.writeNoException();
                    reply.writeInt(result?1:0);
                    return true;
                }
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.ralsalia.iriq.INEXTVISIONController");
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

    }

    /**
     * These numbers must match the codes that callers send, from 1 for start/stop to 6 for the
     * first-notice query.
     */
    static final int TRANSACTION_start_stop_MultiMediaEnhancement = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_getMultiMediaEnhancementStatus = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_addNexvisionStatusListener = (IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_removeNexvisionStatusListener= (IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_isNextVisionOn = (IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_isFirstNoticeUser=(IBinder.FIRST_CALL_TRANSACTION + 5);

    /**
     *
     * @param start true to open multimedia enhancement, false to close it
     */
    public int controlMultimediaEnhancement(boolean start) throws RemoteException;

    /**
     *
     * @return true if MultiMedia Enhancement is running , false elsewise.
     */
    public boolean isMultimediaEnhancementOpen() throws RemoteException;

    /**
     * @param listener {@code INEXTVISIONControllerCallback } receiving status changes.
     * @throws RemoteException
     */
    public void addNexvisionStatusListener(INEXTVISIONControllerCallback listener) throws RemoteException;

    /**
     * remove your callback
     * @param listener {@code INEXTVISIONControllerCallback }
     * @throws RemoteException
     */
    public void removeStatusListener(INEXTVISIONControllerCallback listener) throws RemoteException;

    public int isNxtvisionEnable() throws RemoteException;

    public boolean noticeUserOnFirstViewFullScreenImage() throws RemoteException;

}
