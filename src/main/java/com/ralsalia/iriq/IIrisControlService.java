/*
 * Binder interface for controlling the iris display features. Stub receives incoming transactions,
 * checks the interface token, calls the matching abstract method and writes any result into the
 * reply. Callers must use the same descriptor string and transaction codes, and send booleans as
 * ints where 0 is false and any other value is true. Each code is a fixed offset from
 * FIRST_CALL_TRANSACTION, so changing an offset breaks callers that still send the old number.
 */
package com.ralsalia.iriq;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IIrisControlService extends IInterface {


    public static abstract class Stub extends Binder implements
            IIrisControlService {

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering this object under the descriptor makes queryLocalInterface with the same
            // string, in this process, return the stub itself.
            this.attachInterface(this, "com.ralsalia.iriq.IIrisControlService");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Each case first calls enforceInterface, which throws SecurityException when the
            // token the caller wrote does not match the descriptor.
            switch (code) {
                case TRANSACTION_openIris: {
                    data.enforceInterface("com.ralsalia.iriq.IIrisControlService");
                    this.openIris();
                    // The exception header is written before any result, because callers read the
                    // header first and then the value.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_closeIris: {
                    data.enforceInterface("com.ralsalia.iriq.IIrisControlService");
                    this.closeIris();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isIrisOpen: {
                    data.enforceInterface("com.ralsalia.iriq.IIrisControlService");
                    boolean result = this.isIrisOpen();
                    reply.writeNoException();
                    // Booleans go back as ints: 1 for true, 0 for false.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_updateSdrToHdrOnSwDecodeStatus: {
                    data.enforceInterface("com.ralsalia.iriq.IIrisControlService");
                    // Reads a single string; a null written by the caller arrives as null.
                    this.updateSdrToHdrOnSwDecodeStatus(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_calibrationTest: {
                    data.enforceInterface("com.ralsalia.iriq.IIrisControlService");
                    // Any nonzero int counts as true. Example: the caller writes 0, giving false;
                    // it writes 1 or -1, giving true.
                    this.calibrationTest(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_calibrationTestV1: {
                    data.enforceInterface("com.ralsalia.iriq.IIrisControlService");
                    // Unlike calibrationTest, the raw int is passed on unchanged.
                    this.calibrationTestV1(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isVivid: {
                    data.enforceInterface("com.ralsalia.iriq.IIrisControlService");
                    boolean result = this.isVivid();
                    reply.writeNoException();
                    reply.writeInt(result?1:0);
                    return true;
                }
                case TRANSACTION_getCurrentMode: {
                    data.enforceInterface("com.ralsalia.iriq.IIrisControlService");
                    int mode = this.getCurrentMode();
                    reply.writeNoException();
                    reply.writeInt(mode);
                    return true;
                }
                case TRANSACTION_openIrisResult: {
                    data.enforceInterface("com.ralsalia.iriq.IIrisControlService");
                    int result = this.openIrisResult();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_closeIrisResult: {
                    data.enforceInterface("com.ralsalia.iriq.IIrisControlService");
                    int result = this.closeIrisResult();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                // This code is dispatched to noticeUserOnFirstViewFullScreenImage; the link is
                // made only by the code number, not by the names.
                case TRANSACTION_isFirstOpenFullScreenImage: {
                    data.enforceInterface("com.ralsalia.iriq.IIrisControlService");
                    boolean result = this.noticeUserOnFirstViewFullScreenImage();
                    reply.writeNoException();
                    reply.writeInt(result?1:0);
                    return true;
                }
                // Interface queries get the descriptor back without a token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.ralsalia.iriq.IIrisControlService");
                    return true;
                }
            }
            // Unknown codes go to Binder.onTransact, which handles the platform's own codes and
            // returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

    }

    /**
     * FIRST_CALL_TRANSACTION is 1, so these codes run from 1 for openIris to 11 for
     * isFirstOpenFullScreenImage.
     */
    static final int TRANSACTION_openIris = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_closeIris = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_isIrisOpen = (IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_updateSdrToHdrOnSwDecodeStatus = (IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_calibrationTest = (IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_calibrationTestV1 = (IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_isVivid = (IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_getCurrentMode = (IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_openIrisResult = (IBinder.FIRST_CALL_TRANSACTION + 8);
    static final int TRANSACTION_closeIrisResult = (IBinder.FIRST_CALL_TRANSACTION + 9);
    static final int TRANSACTION_isFirstOpenFullScreenImage = (IBinder.FIRST_CALL_TRANSACTION + 10);

    public void openIris() throws RemoteException;

    public void closeIris() throws RemoteException;

    public boolean isIrisOpen() throws RemoteException;

    public void updateSdrToHdrOnSwDecodeStatus(String swDecodeStatus) throws RemoteException;

    public void calibrationTest(boolean shouldBeReCalibrated) throws RemoteException;

    public void calibrationTestV1(int on) throws RemoteException;

    public boolean isVivid() throws RemoteException;

    public int getCurrentMode() throws RemoteException;

    public int openIrisResult() throws RemoteException;

    public int closeIrisResult() throws RemoteException;

    /**
     * Answers the TRANSACTION_isFirstOpenFullScreenImage code.
     */
    public boolean noticeUserOnFirstViewFullScreenImage() throws RemoteException;
}
