/*
 * Robolectric tests of the App class as the runner starts it. They check what start-up and
 * configuration changes write to preferences, settings and the backend, and what the boot and
 * package receivers do. The runner calls onCreate before each test, so a test begins from
 * first-start state. Tests that need another start call onCreate again after setting up
 * preferences, user or settings.
 */
package com.ralsalia.iris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.os.UserHandle;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.ralsalia.iris.util.AutomaticCctController;
import com.ralsalia.iris.util.IrisAppListManager;
import com.ralsalia.iris.util.IrisCmdUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.util.Collections;

/**
 * The app as the host starts it: first-start defaults, dark mode, debug switch and receivers.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final App app = (App) RuntimeEnvironment.getApplication();
    private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * isDebug and the CCT flag are statics that tests set directly, so both are reset after each
     * test.
     */
    @After
    public void resetStatics() {
        App.isDebug = false;
        AutomaticCctController.DEBUG = false;
    }

    /**
     * Returns null when the package has no launcher activity in the last built list.
     */
    private App.IrisResolveInfo listed(String packageName) {
        for (App.IrisResolveInfo info : IrisAppListManager.getInstance().getList()) {
            if (info.getPackageInfo().activityInfo.packageName.equals(packageName)) {
                return info;
            }
        }
        return null;
    }

    /**
     * The -1 default marks a key that was never written.
     */
    private int panel(String key) {
        return Settings.System.getInt(app.getContentResolver(), key, -1);
    }

    @Test
    public void firstStartWritesDefaultsChannelAndAppList() {
        // These are the values the first start is expected to write.
        assertEquals(1, panel("sunshine_enable_setting"));
        assertTrue(sp.getBoolean("sunlight_display", false));
        assertTrue(sp.getBoolean("sync_iris_state", false));
        assertFalse(sp.getBoolean("first_open", true));
        // The owner user is not in retail mode.
        assertFalse(sp.contains("multimedia_enhancement"));
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("iris"));
        assertFalse(listed(app.getPackageName()).isChecked());

        // A later start writes nothing again.
        sp.edit().putBoolean("sunlight_display", false).apply();
        // first_open is now false, so a second onCreate must leave sunlight_display as the test
        // just set it.
        app.onCreate();
        assertFalse(sp.getBoolean("sunlight_display", true));
    }

    @Test
    public void firstStartOfAnotherUserWritesRetailDefaults() {
        // Clearing the preferences removes first_open, so onCreate takes the first-start path
        // again. getUid(10, 10001) gives 10 × 100000 + 10001 = 1010001, a uid under user 10 rather
        // than the owner.
        sp.edit().clear().putStringSet("iris_app_list", Collections.singleton(app.getPackageName())).apply();
        ShadowProcess.setUid(UserHandle.getUid(10, 10001));
        app.onCreate();
        assertTrue(sp.getBoolean("multimedia_enhancement", false));
        assertTrue(sp.getBoolean("sdr_to_hdr", false));
        assertTrue(sp.getBoolean("ultra_dimming", false));
        // The saved set decides the check mark when the list is rebuilt for this start.
        assertTrue(listed(app.getPackageName()).isChecked());
    }

    @Test
    public void darkModeReachesBackend() {
        Configuration config = new Configuration(app.getResources().getConfiguration());
        // Night mode yes is expected to reach the backend's dark-mode key as 1, and night mode no
        // as 0.
        config.uiMode = Configuration.UI_MODE_TYPE_NORMAL | Configuration.UI_MODE_NIGHT_YES;
        app.onConfigurationChanged(config);
        assertEquals(1, panel(IrisCmdUtil.KEY_DARK_MODE));
        config.uiMode = Configuration.UI_MODE_TYPE_NORMAL | Configuration.UI_MODE_NIGHT_NO;
        app.onConfigurationChanged(config);
        assertEquals(0, panel(IrisCmdUtil.KEY_DARK_MODE));
    }

    @Test
    public void debugOnlyAt1024OnStartAndOnAnyLaterChange() {
        // Only the CCT setting is 1024 here; the other setting is 7. The test expects this start
        // to leave isDebug off.
        Settings.Secure.putInt(app.getContentResolver(), "iris_openauto_cct_debug", 1024);
        Settings.Secure.putInt(app.getContentResolver(), "openisrisdebug_openisrisdebug", 7);
        App.isDebug = false;
        app.onCreate();
        assertFalse(App.isDebug);

        // With both settings at 1024, the start is expected to turn on isDebug and the CCT flag.
        Settings.Secure.putInt(app.getContentResolver(), "openisrisdebug_openisrisdebug", 1024);
        App.isDebug = false;
        app.onCreate();
        assertTrue(App.isDebug);
        assertTrue(AutomaticCctController.DEBUG);

        // Any later change turns it on; a CCT setting other than 1024 turns CCT debug off.
        App.isDebug = false;
        Settings.Secure.putInt(app.getContentResolver(), "iris_openauto_cct_debug", 0);
        Settings.Secure.putInt(app.getContentResolver(), "openisrisdebug_openisrisdebug", 3);
        // Idling the main looper lets the app handle the two setting changes written above.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(App.isDebug);
        assertFalse(AutomaticCctController.DEBUG);
    }

    @Test
    public void bootPushesSavedChoiceOnlyWhileSyncIsSet() {
        // sync_iris_state was set true by the first start, so boot pushes whichever choice is
        // saved.
        sp.edit().putBoolean("multimedia_enhancement", true).apply();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, panel(IrisCmdUtil.KEY_MULTIMEDIA_ENHANCEMENT));

        sp.edit().putBoolean("multimedia_enhancement", false).apply();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, panel(IrisCmdUtil.KEY_MULTIMEDIA_ENHANCEMENT));

        // With sync cleared, the boot leaves the panel at 0 even though true is saved.
        sp.edit().putBoolean("sync_iris_state", false).putBoolean("multimedia_enhancement", true).apply();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, panel(IrisCmdUtil.KEY_MULTIMEDIA_ENHANCEMENT));
    }

    @Test
    public void addedPackageShowsInAppListAndRemovedLeavesIt() {
        String pkg = "com.example.gallery";
        // The package is saved as checked before it is installed. The list is not rebuilt until
        // the broadcast, so at first it lacks the package.
        sp.edit().putStringSet("iris_app_list", Collections.singleton(pkg)).apply();
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        assertNull(listed(pkg));

        // The receiver rebuilds the list, picking up the launcher filter added to the shadow
        // PackageManager and the saved check.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(listed(pkg).isChecked());

        // The rebuild queries the package manager afresh, so the activity is removed there before
        // the broadcast.
        shadowOf(app.getPackageManager()).removeActivity(main);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(listed(pkg));
    }
}
