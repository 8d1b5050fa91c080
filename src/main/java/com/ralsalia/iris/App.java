/*
 * Sets up process-wide state before any screen runs. It creates the command backend and
 * initialises it, registers boot and package broadcast receivers, and seeds preferences and a
 * system setting on the first launch. It then reads debug flags from two secure settings, watches
 * one of them, and starts the notification and app-list managers. Static device flags derived from
 * Build values are exposed for other classes, and later dark-mode configuration changes are
 * forwarded to the same backend instance.
 */
package com.ralsalia.iris;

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
     * Device flags are computed once, when the class loads, from Build values. IS_OLED is true for
     * products whose name starts with either of two prefixes, and RadioGroupPreference uses it to
     * show its third option.
     */
    public static final boolean IS_OLED = Build.PRODUCT.startsWith("T799") || Build.PRODUCT.startsWith("T782");
    private static final boolean IS_T1_Q = Build.PRODUCT.startsWith("T780");
    private static final boolean IS_T1_LITE = Build.PRODUCT.startsWith("T770");
    private static final boolean IS_SEATTLE = Build.PRODUCT.startsWith("T790");
    public static final boolean IS_BOSTON = Build.DEVICE.contains("Boston");
    /**
     * Starts false and is raised by initDebug or the mDebug observer; the static flag gates the
     * debug logging in checkAppStatus.
     */
    public static boolean isDebug = false;
    /**
     * Selects which preference XML IrisEnhanceActivity loads and whether it syncs content-adaptive
     * state.
     */
    public static boolean isQualcom = Build.HARDWARE.equals("qcom");

    private SharedPreferences sp;
    private CmdInterface cmdUtil;
    @Override
    public void onCreate() {
        super.onCreate();

        // The backend must be initialised here, because onConfigurationChanged later calls
        // setOnDarkMode on this same instance.
        cmdUtil= CmdFactory.getCMDer();
        cmdUtil.init(this);

        sp= PreferenceManager.getDefaultSharedPreferences(this);

        // register boot receiver
        BootReceiver bootReceiver=new BootReceiver();
        // Receivers registered on the application context stay registered for the life of the
        // process rather than of any activity.
        IntentFilter bootIntentFilter=new IntentFilter();
        bootIntentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        registerReceiver(bootReceiver,bootIntentFilter);

        // register package receiver
        PackageReceiver packageReceiver=new PackageReceiver();
        IntentFilter packageIntentFilter=new IntentFilter();
        // The package data scheme is needed because package added and removed broadcasts carry a
        // package URI, and a filter without the scheme would not match them.
        packageIntentFilter.addDataScheme("package");
        packageIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageIntentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        registerReceiver(packageReceiver,packageIntentFilter);

        // checkAppStatus runs before initDebug, so its debug logs print only if isDebug was
        // already true at this point.
        checkAppStatus();
        initDebug();
        // Watches the same secure setting that initDebug reads. notifyForDescendants is false, so
        // only that exact URI triggers mDebug.
        getContentResolver().registerContentObserver(Settings.Secure.getUriFor("openisrisdebug_openisrisdebug"), false, mDebug);
        IrisNotificationManager.getInstance().init(this);

        IrisAppListManager.getInstance().initList(this);
    }

    /**
     * A missing setting throws SettingNotFoundException, which is swallowed. If the first key is
     * missing, the CCT key is never read and AutomaticCctController.DEBUG keeps its previous
     * value. isDebug is ORed, so a true value is not cleared here. Example: a debug setting of
     * 1024 and a CCT setting of 5 give isDebug true and CCT debug false.
     */
    private void initDebug(){
        try {
            int openDebug = Settings.Secure.getInt(getContentResolver(), "openisrisdebug_openisrisdebug");
            isDebug = isDebug || (openDebug == 1024);
            int openCCT = Settings.Secure.getInt(getContentResolver(), "iris_openauto_cct_debug");
            AutomaticCctController.DEBUG = isDebug && (openCCT == 1024);
        } catch (Settings.SettingNotFoundException e) {
        }
    }

    /**
     * Any change to the watched setting turns isDebug on, whatever its new value, and then
     * re-derives CCT debugging. A missing CCT key counts as 0, which leaves CCT debug false.
     */
    private final ContentObserver mDebug = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            Log.w("IRisApp", "iris : opendebug]!");
            App.isDebug = true;
            int openCCT = 0;
            try {
                openCCT = Settings.Secure.getInt(getContentResolver(), "iris_openauto_cct_debug");
            } catch (Settings.SettingNotFoundException e) {
            }
            AutomaticCctController.DEBUG = isDebug && (openCCT == 1024);
        }
    };

    /**
     * First-launch seeding, gated by first_open (default true). setStarted clears that flag first,
     * so this block runs once per preference store.
     */
    private void checkAppStatus(){
        if(isFirstStart()){
            if (isDebug) {
                Log.d("IRisApp", "on isFirstStart");
            }
            setStarted();
            initSunshineScreen();
            setNeedSyncIrisStatus();
            if(onRetailMode()){
                if (isDebug) {
                    Log.d("IRisApp", "onRetailMode  init");
                }
                initSpDefaultValue();
            }
        }
    }
    /**
     * True for any user other than the owner user.
     */
    private boolean onRetailMode(){
        return UserHandle.myUserId()!=UserHandle.USER_OWNER;
    }
    /**
     * Writes the system setting and the sunlight_display preference together, so
     * IrisEnhanceActivity.initSunlightDisplay later finds the two in agreement.
     */
    private void initSunshineScreen(){
        Settings.System.putInt(this.getContentResolver(), "sunshine_enable_setting", 1);  // 1 means  Sunshine on
        sp.edit().putBoolean("sunlight_display", true).apply();
    }

    /**
     * Called only after onRetailMode() has returned true, so each of the three keys is stored as
     * true. Each apply is a separate commit.
     */
    private void initSpDefaultValue(){
           sp.edit().putBoolean("multimedia_enhancement",onRetailMode()).apply();
           sp.edit().putBoolean("sdr_to_hdr",onRetailMode()).apply();
           sp.edit().putBoolean("ultra_dimming",onRetailMode()).apply();
    }

    private boolean isFirstStart(){
        return sp.getBoolean("first_open",true);
    }


    private void setStarted(){
        
        sp.edit().putBoolean("first_open",false).apply();
    }

    private void setNeedSyncIrisStatus(){
        sp.edit().putBoolean("sync_iris_state", true).apply();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps only the night bits of uiMode; both UI_MODE_NIGHT_NO and UNDEFINED count as off.
        boolean on = (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        cmdUtil.setOnDarkMode(on);
    }

    /**
     * Pairs a ResolveInfo with a mutable checked flag. getPackageInfo returns that ResolveInfo,
     * and this class sets none of the inherited PackageInfo fields.
     */
    public static class IrisResolveInfo extends PackageInfo{

        private boolean checked;
        private ResolveInfo mResolveInfo;
        public IrisResolveInfo(boolean checked, ResolveInfo mResolveInfo) {
            this.checked = checked;
            this.mResolveInfo = mResolveInfo;
        }
        public ResolveInfo getPackageInfo(){
            return mResolveInfo;
        }
        public boolean isChecked(){
            return checked;
        }
        public void setChecked(boolean checked){
            this.checked = checked;
        }
    }
}
