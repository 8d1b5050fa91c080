/*
 * Robolectric tests that bind the enhancement services by intent action and call them with raw
 * Parcels, as a client in another process would. Results are checked against the Settings.System
 * keys the backend writes. Helpers bind and idle the main looper so the connection arrives, and
 * encode at most one argument per call. Within a test, preferences and settings carry over between
 * steps, so each assertion depends on the state the earlier steps left.
 */
package com.ralsalia.iriq;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.ralsalia.iris.util.IrisCmdUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The services as other apps reach them: bound through the host, called with Parcels and the
 * Stubs' transaction codes.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    /**
     * Interface descriptors, written as each call's first token. A Stub rejects a Parcel whose
     * token does not match.
     */
    private static final String CONTROL = "com.ralsalia.iriq.IIrisControlService";
    private static final String NEXTVISION = "com.ralsalia.iriq.INEXTVISIONController";

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * The -1 default tells a key never written apart from the backend's 0 and 1.
     */
    private int panel(String key) {
        return Settings.System.getInt(app.getContentResolver(), key, -1);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * onServiceConnected arrives through the main looper. Idling the looper before returning is
     * what fills bound[0]; without it the method would return null.
     */
    private IBinder bind(String action) {
        final IBinder[] bound = new IBinder[1];
        app.bindService(new Intent(action).setPackage(app.getPackageName()), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bound[0] = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        idle();
        return bound[0];
    }

    /** One call as a client makes it; arg is an Integer, a String, an IBinder or null. */
    private static int call(IBinder binder, String descriptor, int code, Object arg) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // A boolean argument is sent as Integer 1 or 0, which is how AIDL marshals booleans. A
            // null argument sends only the token.
            data.writeInterfaceToken(descriptor);
            if (arg instanceof Integer) {
                data.writeInt((Integer) arg);
            } else if (arg instanceof String) {
                data.writeString((String) arg);
            } else if (arg instanceof IBinder) {
                data.writeStrongBinder((IBinder) arg);
            }
            binder.transact(code, data, reply, 0);
            // An empty reply is returned as 0 without being parsed.
            if (reply.dataSize() == 0) {
                return 0;
            }
            reply.readException();
            // Booleans come back as an int 1 or 0. A reply holding only the no-exception header,
            // as from a void method, gives 0.
            return reply.dataAvail() > 0 ? reply.readInt() : 0;
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /** The panel's enhancement state once the activity's worker has set it, or after 5 s. */
    private int awaitEnhancement(int expected) throws InterruptedException {
        // The activity sets the panel from another thread, so this polls up to 500 times at 10 ms
        // intervals. The last read is returned so a timeout shows the actual value in the failure.
        for (int i = 0; i < 500 && panel(IrisCmdUtil.KEY_MULTIMEDIA_ENHANCEMENT) != expected; i++) {
            Thread.sleep(10);
        }
        return panel(IrisCmdUtil.KEY_MULTIMEDIA_ENHANCEMENT);
    }

    @Test
    public void setupActivityOpensEnhancementOnlyWhenPreferred() throws Exception {
        sp.edit().putBoolean("multimedia_enhancement", false).apply();
        // setup() runs create, start and resume.
        ActivityController<BaseCMDsetupActivity> controller = Robolectric.buildActivity(BaseCMDsetupActivity.class).setup();
        idle();
        // With the preference off no worker is started at all.
        assertEquals(-1, panel(IrisCmdUtil.KEY_MULTIMEDIA_ENHANCEMENT));
        controller.pause().stop();
        // Stopping the activity is expected to unbind its one service connection, which the shadow
        // records as unbound.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());

        sp.edit().putBoolean("multimedia_enhancement", true).apply();
        controller.restart().resume();
        idle();
        // Once the preference is on, the restart is expected to start the worker and open
        // enhancement.
        assertEquals(1, awaitEnhancement(1));

        // The platform reports the service dead: enhancement is closed through the backend.
        ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
        connection.onServiceDisconnected(new ComponentName(app, MiravisionEnhanceService.class));
        assertEquals(0, awaitEnhancement(0));
    }

    @Test
    public void controlServiceOpensClosesAndAppliesSdrToHdrOnlyWhileOn() throws Exception {
        IBinder control = bind("com.ralsalia.irsi.MIRACONTROL");
        // The open calls return 0 because the backend reads back what it just wrote. The 1 from
        // isIrisOpen is boolean true.
        assertEquals(0, call(control, CONTROL, IIrisControlService.TRANSACTION_openIrisResult, null));
        assertEquals(1, call(control, CONTROL, IIrisControlService.TRANSACTION_isIrisOpen, null));
        call(control, CONTROL, IIrisControlService.TRANSACTION_closeIris, null);
        assertEquals(0, call(control, CONTROL, IIrisControlService.TRANSACTION_isIrisOpen, null));
        call(control, CONTROL, IIrisControlService.TRANSACTION_openIris, null);
        assertEquals(1, panel(IrisCmdUtil.KEY_MULTIMEDIA_ENHANCEMENT));
        assertEquals(0, call(control, CONTROL, IIrisControlService.TRANSACTION_closeIrisResult, null));
        assertEquals(0, panel(IrisCmdUtil.KEY_MULTIMEDIA_ENHANCEMENT));

        // No sdr_to_hdr preference is saved yet, so the test expects this first update to pass.
        // After the preference is turned off, "idle" is dropped and "decoding" stays.
        call(control, CONTROL, IIrisControlService.TRANSACTION_updateSdrToHdrOnSwDecodeStatus, "decoding");
        sp.edit().putBoolean("sdr_to_hdr", false).apply();
        call(control, CONTROL, IIrisControlService.TRANSACTION_updateSdrToHdrOnSwDecodeStatus, "idle");
        assertEquals("decoding", Settings.System.getString(app.getContentResolver(), IrisCmdUtil.KEY_SDR_TO_HDR_SW_DECODE));
    }

    @Test
    public void controlServiceCalibratesAndAnswersModeAndNoticeOnce() throws Exception {
        // Any action other than NXTVISION gets the control binder, so this one is bound too.
        IBinder control = bind("com.ralsalia.irsi.CONTROL");
        // calibrationTest takes a boolean, so 7 arrives as true and is stored as 1.
        // calibrationTestV1 passes the 7 through unchanged.
        call(control, CONTROL, IIrisControlService.TRANSACTION_calibrationTest, 7);
        call(control, CONTROL, IIrisControlService.TRANSACTION_calibrationTestV1, 7);
        assertEquals(1, panel(IrisCmdUtil.KEY_CALIBRATION));
        assertEquals(7, panel(IrisCmdUtil.KEY_CALIBRATION_V1));

        // With nothing saved, vivid is expected to be true. Saving mode 2 makes it false and makes
        // getCurrentMode return 2.
        assertEquals(1, call(control, CONTROL, IIrisControlService.TRANSACTION_isVivid, null));
        sp.edit().putInt("new_vivid_pref", 2).apply();
        assertEquals(0, call(control, CONTROL, IIrisControlService.TRANSACTION_isVivid, null));
        assertEquals(2, call(control, CONTROL, IIrisControlService.TRANSACTION_getCurrentMode, null));

        assertEquals(1, call(control, CONTROL, IIrisControlService.TRANSACTION_isFirstOpenFullScreenImage, null));
        assertEquals(0, call(control, CONTROL, IIrisControlService.TRANSACTION_isFirstOpenFullScreenImage, null));
        // Both binders share one first-notice preference, so once the control binder has used it
        // up, NEXTVISION also answers 0.
        IBinder nextVision = bind("com.ralsalia.irsi.NXTVISION");
        assertEquals(0, call(nextVision, NEXTVISION, INEXTVISIONController.TRANSACTION_isFirstNoticeUser, null));
    }

    @Test
    public void nextVisionListenerHearsChangesUntilRemoved() throws Exception {
        final List<String> heard = new ArrayList<>();
        // Acts as the client's callback. It checks the descriptor and records code 1 as a status
        // change and any other code as an enable change, each with its int argument.
        Binder listener = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.ralsalia.iriq.INEXTVISIONControllerCallback");
                heard.add((code == 1 ? "status " : "enable ") + data.readInt());
                return true;
            }
        };
        IBinder nextVision = bind("com.ralsalia.irsi.NXTVISION");
        call(nextVision, NEXTVISION, INEXTVISIONController.TRANSACTION_addNexvisionStatusListener, listener);
        // 1 asks for an open. The listener then hears the panel's read-back state.
        assertEquals(0, call(nextVision, NEXTVISION, INEXTVISIONController.TRANSACTION_start_stop_MultiMediaEnhancement, 1));
        assertEquals(1, call(nextVision, NEXTVISION, INEXTVISIONController.TRANSACTION_getMultiMediaEnhancementStatus, null));
        assertEquals(1, call(nextVision, NEXTVISION, INEXTVISIONController.TRANSACTION_isNextVisionOn, null));
        // This preference write alone produces "enable 0". The expected list below records the
        // order: the open's status, this enable change, then the close's status.
        sp.edit().putBoolean("multimedia_enhancement", false).apply();
        assertEquals(0, call(nextVision, NEXTVISION, INEXTVISIONController.TRANSACTION_isNextVisionOn, null));
        assertEquals(0, call(nextVision, NEXTVISION, INEXTVISIONController.TRANSACTION_start_stop_MultiMediaEnhancement, 0));
        assertEquals(List.of("status 1", "enable 0", "status 0"), heard);

        call(nextVision, NEXTVISION, INEXTVISIONController.TRANSACTION_removeNexvisionStatusListener, listener);
        // After removal this open goes unheard, so three entries remain.
        call(nextVision, NEXTVISION, INEXTVISIONController.TRANSACTION_start_stop_MultiMediaEnhancement, 1);
        assertEquals(3, heard.size());
    }
}
