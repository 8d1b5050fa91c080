/*
 * Sets up process-wide state when the application starts. It prepares the command helper from
 * CmdFactory, registers runtime receivers for boot completion and for package add and remove, and
 * runs first-launch setup that writes default preferences and one system setting. Debug flags are
 * read from two secure settings at startup and again whenever the debug setting changes (through
 * mDebug), and are kept in static fields that other classes read. Configuration changes pass the
 * night-mode state to the same command helper, so cmdUtil has to be set in onCreate before any
 * configuration callback can use it. IrisResolveInfo pairs a ResolveInfo with a mutable checked
 * flag.
 */
package com.ralsalia.iriq;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.ralsalia.iris.notification.IrisNotificationManager;
import com.ralsalia.iris.util.AutomaticCctController;
import com.ralsalia.iris.util.BootReceiver;
import com.ralsalia.iris.util.CmdFactory;
import com.ralsalia.iris.util.CmdInterface;
import com.ralsalia.iris.util.IrisAppListManager;
import com.ralsalia.iris.util.PackageReceiver;

public class App extends Application {
    /**
     * Device flags are computed once, when the class loads, from Build fields; only IS_OLED,
     * IS_BOSTON and isQualcom are visible outside this class, and isQualcom is not final, so it
     * can be reassigned.
     */
    public final static boolean IS_OLED = (Build.PRODUCT.startsWith("T799") || Build.PRODUCT.startsWith("T782"));
    private final static boolean IS_T1_Q = (Build.PRODUCT.startsWith("T780"));
    private final static boolean IS_T1_LITE = (Build.PRODUCT.startsWith("T770"));
    private final static boolean IS_SEATTLE = (Build.PRODUCT.startsWith("T790"));
    public final static boolean IS_BOSTON = Build.DEVICE.contains("Boston");
    public static boolean isQualcom = (Build.HARDWARE.equals("qcom"));

    /**
     * Within this class isDebug is only ever switched on: initDebug ORs the setting into it and
     * mDebug sets it to true, and nothing here sets it back to false.
     */
    public static boolean isDebug;
    private CmdInterface cmdUtil;
    private SharedPreferences sp;

    @Override
    public void onCreate() {
        super.onCreate();
        cmdUtil = CmdFactory.getCMDer();
        // The helper is initialised with the Application context before any other use;
        // onConfigurationChanged calls it without a null check.
        cmdUtil.init(this);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        BootReceiver bootReceiver = new BootReceiver();
        IntentFilter bootIntentFilter = new IntentFilter();
        bootIntentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        registerReceiver(bootReceiver, bootIntentFilter);

        PackageReceiver packageReceiver = new PackageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The package scheme is needed because package add and remove broadcasts carry a package:
        // data URI, and a filter with actions but no matching scheme would not match them.
        intentFilter.addDataScheme("package");
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        registerReceiver(packageReceiver, intentFilter);
        // checkAppStatus runs before initDebug, so its debug logs appear only if isDebug was
        // already true from an earlier run in this process.
        checkAppStatus();
        initDebug();
        // notifyForDescendants is false, so only changes to this exact setting URI reach mDebug.
        getContentResolver().registerContentObserver(Settings.Secure.getUriFor("openisrisdebug_openisrisdebug"), false, mDebug);
        IrisNotificationManager.getInstance().init(App.this);
        IrisAppListManager.getInstance().initList(App.this);
    }

    private void initDebug() {
        try {
            // getInt without a default throws SettingNotFoundException when the setting is absent.
            // If the first setting is missing, both flags keep their values; if only the second is
            // missing, isDebug is updated but AutomaticCctController.DEBUG is not.
            int debug = Settings.Secure.getInt(getContentResolver(), "openisrisdebug_openisrisdebug");
            isDebug = isDebug || debug == 1024;
            int autoCctDebug = Settings.Secure.getInt(getContentResolver(), "iris_openauto_cct_debug");
            AutomaticCctController.DEBUG = isDebug && autoCctDebug == 1024;
        } catch (Settings.SettingNotFoundException ignored) {
        }
    }

    private void checkAppStatus() {
        if (isFirstStart()) {
            if (isDebug) {
                Log.d("IRisApp", "on isFirstStart");
            }
            // The first-start flag is cleared before the other steps run, so these steps run at
            // most once per preference store, even if a later step throws.
            setStarted();
            initSunshineScreen();
            setNeedSyncIrisStatus();
            if (onRetailMode()) {
                if (isDebug) {
                    Log.d("IRisApp", "onRetailMode  init");
                }
                initSpDefaultValue();
            }
        }
    }

    private boolean onRetailMode() {
        // Any user other than the owner counts as retail mode here.
        return UserHandle.myUserId() != UserHandle.USER_OWNER;
    }

    private void initSunshineScreen() {
        Settings.System.putInt(getContentResolver(), "sunshine_enable_setting", 1);
        sp.edit().putBoolean("sunlight_display", true).apply();
    }

    private void initSpDefaultValue() {
        // initSpDefaultValue is only reached when onRetailMode() is true, so in practice each of
        // these three keys is written as true.
        sp.edit().putBoolean("multimedia_enhancement", onRetailMode()).apply();
        sp.edit().putBoolean("sdr_to_hdr", onRetailMode()).apply();
        sp.edit().putBoolean("ultra_dimming", onRetailMode()).apply();
    }

    private boolean isFirstStart() {
        // A missing key defaults to true, so a fresh install or cleared app data counts as a first
        // start.
        return sp.getBoolean("first_open", true);
    }

    private void setStarted() {
        sp.edit().putBoolean("first_open", false).apply();
    }

    private void setNeedSyncIrisStatus() {
        sp.edit().putBoolean("sync_iris_state", true).apply();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The mask keeps only the night bits of uiMode; only UI_MODE_NIGHT_YES gives true, while
        // NIGHT_NO and NIGHT_UNDEFINED both give false.
        final boolean isDarkMode = (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        cmdUtil.setOnDarkMode(isDarkMode);
    }


    /**
     * The handler is bound to the main looper, so onChange runs on the main thread. Any change to
     * the debug setting turns isDebug on, including a change to a value other than 1024.
     */
    private final ContentObserver mDebug = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            Log.w("IRisApp", "iris : opendebug]!");
            isDebug = true;
            int autoCctDebug = 0;
            try {
                // If the setting is missing, autoCctDebug stays 0, so AutomaticCctController.DEBUG
                // becomes false.
                autoCctDebug = Settings.Secure.getInt(getContentResolver(), "iris_openauto_cct_debug");
            } catch (Settings.SettingNotFoundException ignored) {
            }
            AutomaticCctController.DEBUG = isDebug && autoCctDebug == 1024;
        }
    };


    /**
     * Extends PackageInfo but keeps its own ResolveInfo; getPackageInfo returns that ResolveInfo,
     * not any PackageInfo field.
     */
    public static class IrisResolveInfo extends PackageInfo {
        private ResolveInfo mResolveInfo;

        public IrisResolveInfo(boolean checked, ResolveInfo mResolveInfo) {
            this.checked = checked;
            this.mResolveInfo = mResolveInfo;
        }

        public ResolveInfo getPackageInfo() {
            return mResolveInfo;
        }

        private boolean checked;

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

    }
}
