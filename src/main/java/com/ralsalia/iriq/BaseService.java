/*
 * Serves other apps' requests to open or close multimedia enhancement on the backend that
 * CmdFactory picks, and reports changes to registered callbacks. onBind hands out one of two
 * shared binder objects, chosen by intent action. Both binders send opens and closes through
 * control(), which runs the command and then broadcasts the panel's read-back state. A preference
 * listener, added in onCreate and removed in onDestroy, broadcasts the saved enable choice
 * whenever it changes. The same preferences answer the mode, vivid and first-notice queries.
 */
package com.ralsalia.iriq;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.ralsalia.iris.IrisEnhanceActivity;
import com.ralsalia.iris.util.CmdFactory;
import com.ralsalia.iris.util.CmdInterface;

/**
 * Opens and closes multimedia enhancement for other apps, through IIrisControlService or, for the
 * action com.ralsalia.irsi.NXTVISION, INEXTVISIONController, and tells that controller's listeners.
 */
public class BaseService extends Service {

    /**
     * Holds callbacks from NEXTVISION clients. RemoteCallbackList drops a callback whose process
     * dies, and kill() in onDestroy unregisters the rest.
     */
    private final RemoteCallbackList<INEXTVISIONControllerCallback> mListeners = new RemoteCallbackList<>();
    private final BaseIrisControlImpl mIrisControl = new BaseIrisControlImpl();
    private final NextVisionControllerImpl mNextVisionController = new NextVisionControllerImpl();
    private SharedPreferences sp;

    /**
     * Fires on any write to the default preferences, but only the enable key leads to a broadcast.
     * That broadcast is an enable-state change carrying the newly saved value, not the panel's
     * state.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mEnableListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    if ("multimedia_enhancement".equals(key)) {
                        tellListeners(true, IrisEnhanceActivity.getMultimediaEnhancementSpValue(sharedPreferences));
                    }
                }
            };

    @Override
    public void onCreate() {
        super.onCreate();
        // The listener is kept in a field because SharedPreferences holds registered listeners
        // only weakly. An anonymous local listener could be collected and then stop firing.
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.registerOnSharedPreferenceChangeListener(mEnableListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sp.unregisterOnSharedPreferenceChangeListener(mEnableListener);
        mListeners.kill();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Any other action, including a null one, gets the IIrisControlService binder.
        if ("com.ralsalia.irsi.NXTVISION".equals(intent.getAction())) {
            return mNextVisionController;
        }
        return mIrisControl;
    }

    public int openMultimediaEnhancement() {
        return control(true);
    }

    public int closeMultimediaEnhancement() {
        return control(false);
    }

    /**
     * Both binders' open and close calls end here, so listeners hear of changes made through
     * either. The broadcast carries the panel state read back after the command, not the requested
     * one. The result passes through unchanged: for example, 0 when the backend reads back what
     * was asked, and -1 when it does not.
     */
    private int control(boolean start) {
        CmdInterface cmdUtil = CmdFactory.getCMDer();
        int result = start ? cmdUtil.openMultimediaEnhancementInternal() : cmdUtil.closeMultimediaEnhancementInternal();
        tellListeners(false, cmdUtil.isMultimediaEnhancementOpen());
        return result;
    }

    /**
     * Broadcasts are serialised, as the preference listener runs on the main thread and the
     * commands may run on a worker.
     */
    private void tellListeners(boolean enableStateChange, boolean on) {
        // beginBroadcast cannot be nested. The lock makes a second broadcast wait until
        // finishBroadcast has run.
        synchronized (mListeners) {
            int n = mListeners.beginBroadcast();
            for (int i = 0; i < n; i++) {
                // A callback that throws is skipped so the later ones still hear the change.
                try {
                    INEXTVISIONControllerCallback listener = mListeners.getBroadcastItem(i);
                    if (enableStateChange) {
                        listener.onNxtvisionEnableStateChange(on);
                    } else {
                        listener.onMultimediaEnhancementStatusChange(on);
                    }
                } catch (RemoteException ignored) {
                }
            }
            // finishBroadcast must follow every beginBroadcast, even when n is 0, or the next
            // beginBroadcast fails.
            mListeners.finishBroadcast();
        }
    }

    /**
     * True the first time any client asks, false after.
     */
    private synchronized boolean noticeUserOnFirstViewFullScreenImage() {
        // The flag defaults to true when absent. Method synchronization stops two clients from
        // both seeing true. apply() updates the in-memory value at once, so the next read sees
        // false before the disk write ends. Both binders share this one flag.
        boolean first = sp.getBoolean("first_view_full_screen_image", true);
        if (first) {
            sp.edit().putBoolean("first_view_full_screen_image", false).apply();
        }
        return first;
    }

    public class BaseIrisControlImpl extends IIrisControlService.Stub {

        public BaseService getIrisService() {
            return BaseService.this;
        }

        @Override
        public void openIris() {
            openMultimediaEnhancement();
        }

        @Override
        public void closeIris() {
            closeMultimediaEnhancement();
        }

        @Override
        public boolean isIrisOpen() {
            return CmdFactory.getCMDer().isMultimediaEnhancementOpen();
        }

        /**
         * The status reaches the backend only while the SDR-to-HDR preference is on. Otherwise the
         * call is dropped and the backend keeps the last status it was given.
         */
        @Override
        public void updateSdrToHdrOnSwDecodeStatus(String swDecodeStatus) {
            if (IrisEnhanceActivity.getSdrtohdrSpValue(sp)) {
                CmdFactory.getCMDer().updateSdrToHdrOnSwDecodeStatus(swDecodeStatus);
            }
        }

        @Override
        public void calibrationTest(boolean shouldBeReCalibrated) {
            CmdFactory.getCMDer().calibrationTest(shouldBeReCalibrated);
        }

        @Override
        public void calibrationTestV1(int on) {
            CmdFactory.getCMDer().calibrationTestV1(on);
        }

        @Override
        public boolean isVivid() {
            return IrisEnhanceActivity.isVividMode(sp);
        }

        @Override
        public int getCurrentMode() {
            return IrisEnhanceActivity.getCurrentMode(sp);
        }

        @Override
        public int openIrisResult() {
            return openMultimediaEnhancement();
        }

        @Override
        public int closeIrisResult() {
            return closeMultimediaEnhancement();
        }

        @Override
        public boolean noticeUserOnFirstViewFullScreenImage() {
            return BaseService.this.noticeUserOnFirstViewFullScreenImage();
        }
    }

    private class NextVisionControllerImpl extends INEXTVISIONController.Stub {

        @Override
        public int controlMultimediaEnhancement(boolean start) {
            return control(start);
        }

        @Override
        public boolean isMultimediaEnhancementOpen() {
            return CmdFactory.getCMDer().isMultimediaEnhancementOpen();
        }

        @Override
        public void addNexvisionStatusListener(INEXTVISIONControllerCallback listener) {
            // Registering the same callback twice keeps a single entry, and removing one that was
            // never added does nothing.
            mListeners.register(listener);
        }

        @Override
        public void removeStatusListener(INEXTVISIONControllerCallback listener) {
            mListeners.unregister(listener);
        }

        @Override
        public int isNxtvisionEnable() {
            // Reports the saved preference as 1 or 0. This can differ from the panel state that
            // isMultimediaEnhancementOpen reads.
            return IrisEnhanceActivity.getMultimediaEnhancementSpValue(sp) ? 1 : 0;
        }

        @Override
        public boolean noticeUserOnFirstViewFullScreenImage() {
            return BaseService.this.noticeUserOnFirstViewFullScreenImage();
        }
    }
}
