/*
 * Main display-enhancement settings screen. On creation it loads one of two preference layouts,
 * chosen by App.isQualcom, and starts listening to the default preference store. On each resume it
 * looks up the switches and reconciles stored values with live state: the sunshine system setting,
 * reading mode from the command backend, and, on non-Qualcomm devices, content-adaptive state from
 * MiravisionCmdUtil. Those writes, and any others to the store, come back through
 * onSharedPreferenceChanged, which updates switches, enables or disables dependent items and
 * notifies the demo preference. Static helpers fix each key's default and the colour-mode codes
 * that other classes read.
 */
package com.ralsalia.iris;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.provider.Settings;

import com.ralsalia.iriq.R;
import com.ralsalia.iris.multimediaenhancement.DeviderSwitchPreference;
import com.ralsalia.iris.readingmode.ReadingmodeActivity;
import com.ralsalia.iris.util.CmdFactory;
import com.ralsalia.iris.util.CmdInterface;
import com.ralsalia.iris.util.MiravisionCmdUtil;

public class IrisEnhanceActivity extends BaseActivity implements Preference.OnPreferenceChangeListener, SharedPreferences.OnSharedPreferenceChangeListener, DeviderSwitchPreference.onTitleClickListener {

    private SharedPreferences sp;
    private TctTrueVisionImagePreference mDemoPreference;
    private SwitchPreference mMultimediaEnhance;
    private SwitchPreference mSunshineDisplay;
    private DeviderSwitchPreference mReadingMode;
    private SwitchPreference mSdrtohdr;
    private SwitchPreference mContentAdaptive;
    private SwitchPreference mUltraDimming;
    private CmdInterface cmdUtil;

    /**
     * Fallback for a missing new_vivid_pref: vivid_pref (default true) maps to 1, otherwise 0. A
     * store holding only vivid_pref=false therefore reads as mode 0.
     */
    private static int getDefaultNewVividValue(SharedPreferences sp){
        boolean vividPref = sp.getBoolean("vivid_pref",true);
        return vividPref ? 1 : 0;
    }
    /**
     * Mode codes as used by the checks below: 0 standard, 1 vivid, 2 gentle.
     */
    public static int getCurrentMode(SharedPreferences sp){
        return sp.getInt("new_vivid_pref",getDefaultNewVividValue(sp));
    }
    public static boolean isVividMode(SharedPreferences sp){
        return getCurrentMode(sp)==1;
    }
    public static void setVividMode(SharedPreferences sp){
        sp.edit().putInt("new_vivid_pref",1).apply();
    }
    public static boolean isStandardMode(SharedPreferences sp){
        return getCurrentMode(sp)==0;
    }
    public static boolean isGentleMode(SharedPreferences sp){
        return getCurrentMode(sp)==2;
    }

    /**
     * Saves a mode under its own key. The getter below falls back to the current mode when nothing
     * was saved.
     */
    public static void saveScreenColorModeBeforeVisualEnhancementOpen(SharedPreferences sp, int mode){
        sp.edit().putInt("screen_color_mode_before_visual_enhancement_open",mode).apply();
    }

    public static int getScreenColorModeBeforeVisualEnhancementOpen(SharedPreferences sp){
        return sp.getInt("screen_color_mode_before_visual_enhancement_open",getCurrentMode(sp));
    }

    /**
     * Writes the passed mode into new_vivid_pref, the key that getCurrentMode reads.
     */
    public static void setToScreenColorModeBeforeVisualEnhancementOpen(SharedPreferences sp,int mode){
        sp.edit().putInt("new_vivid_pref",mode).apply();
    }

    public static void setSunshineDisplay(SharedPreferences sp, boolean on) {
        sp.edit().putBoolean("sunlight_display", on).apply();
    }

    private void initSunlightDisplay(){
        int sunshineSysEnable = Settings.System.getInt(this.getContentResolver(), "sunshine_enable_setting", 0);
        boolean sunshineSpEnable = getSunshineDisplaySpValue(sp);
        // Flips the preference only when the two sources disagree. System 0 with preference true
        // stores false, and system 1 with preference false stores true; any other system value
        // leaves the preference alone. The write reaches onSharedPreferenceChanged, which then
        // updates mSunshineDisplay.
        if((sunshineSysEnable==0&&sunshineSpEnable)||(sunshineSysEnable==1&&!sunshineSpEnable)){
            setSunshineDisplay(sp,!sunshineSpEnable);
        }
    }

    public static void setReadingMode(SharedPreferences sp, boolean on) {
        sp.edit().putBoolean("reading_mode_always_enable", on).apply();
    }

    private void initReadingModeSpValue(){
        boolean rmSysEnable = cmdUtil.isOnReadingmode();
        boolean rmSpEnable = getReadingModeSpValue(sp);
        // Skipped under Night Light. For example, with the backend on, the preference false and
        // Night Light active, the preference stays false.
        if(!isNightModeActivated()&&(rmSpEnable!=rmSysEnable)){
            setReadingMode(sp,rmSysEnable);
        }
    }

    public static void setContentAdaptive(SharedPreferences sp, boolean on) {
        sp.edit().putBoolean("content_adaptive", on).apply();
    }

    private void initContentAdaptiveDisplay(){
        boolean contentAdaptiveSysEnable = MiravisionCmdUtil.getInstance().isOnContentAdaptive();
        boolean contentAdaptiveSpEnable = getContentAdaptiveSpValue(sp);
        if(contentAdaptiveSpEnable!=contentAdaptiveSysEnable){
            setContentAdaptive(sp,contentAdaptiveSysEnable);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The two layouts differ by platform. The content_adaptive and ultra_dimming switches are
        // null-checked later.
        if (App.isQualcom) {
            addPreferencesFromResource(R.xml.iris_enhance);
        } else {
            addPreferencesFromResource(R.xml.iris_enhance_mtk);
        }

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.iris_name);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        sp= PreferenceManager.getDefaultSharedPreferences(this);
        // Registered for the activity's whole life and removed in onDestroy.
        sp.registerOnSharedPreferenceChangeListener(this);

    }

    /**
     * While reading mode is on, multimedia enhancement and screen colour are disabled, and
     * otherwise enabled. Under Night Light this is skipped, so BaseActivity's blanket disable
     * stands.
     */
    public void initReadingmode() {
        if (!isNightModeActivated()) {
            boolean onReadingMode = cmdUtil.isOnReadingmode();
            findPreference("multimedia_enhancement").setEnabled(!onReadingMode);
            findPreference("screen_color").setEnabled(!onReadingMode);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Must be set before initIrisPreference and initReadingmode, which both query the backend.
        cmdUtil=CmdFactory.getCMDer();
        // initIrisPreference must run first, because it assigns mDemoPreference, which
        // initNightModeNotice uses.
        initIrisPreference();
        initNightModeNotice();
        initReadingmode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sp.unregisterOnSharedPreferenceChangeListener(this);
        mDemoPreference.onDetached();
    }

    /**
     * Each switch field is assigned before the init step whose preference write reaches
     * onSharedPreferenceChanged and reads that field.
     */
    private void initIrisPreference(){

        mMultimediaEnhance = (SwitchPreference) findPreference("multimedia_enhancement");
        mMultimediaEnhance.setOnPreferenceChangeListener(this);
        mDemoPreference= (TctTrueVisionImagePreference) findPreference("display_demo");
        mSdrtohdr = (SwitchPreference) findPreference("sdr_to_hdr");
        initScreenColorSummary();
        mSunshineDisplay = (SwitchPreference) findPreference("sunlight_display");
        initSunlightDisplay();
        mReadingMode = (DeviderSwitchPreference) findPreference("reading_mode_always_enable");
        mReadingMode.setTitleClickListener(this);
        initReadingModeSpValue();
        mContentAdaptive = (SwitchPreference) findPreference("content_adaptive");
        mUltraDimming = (SwitchPreference) findPreference("ultra_dimming");
        // Content-adaptive state is queried only through MiravisionCmdUtil, on non-Qualcomm
        // devices.
        if(!App.isQualcom){
            initContentAdaptiveDisplay();
        }
    }

    /**
     * Handles the demo preference separately from BaseActivity's top-level pass.
     */
    public void initNightModeNotice() {
        boolean onNightMode = isNightModeActivated();
        mDemoPreference.setEnabled(!onNightMode);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only mMultimediaEnhance registers this listener here. Returning false rejects the
        // toggle, so the stored value stays unchanged while the switch is disabled.
        if(preference.isEnabled()){
            return true;
        }
        return false;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Expects onResume to have run, so the switch fields are set. Each branch compares first
        // and touches a switch only when it differs from the stored value.
        if(key.equals("sdr_to_hdr")){
            boolean sdrToHDR=getSdrtohdrSpValue(sharedPreferences);
            if(mSdrtohdr.isChecked()!=sdrToHDR){
                mSdrtohdr.setChecked(sdrToHDR);
            }
        }else if(key.equals("multimedia_enhancement")){
            boolean enabled=getMultimediaEnhancementSpValue(sharedPreferences);
            if(mMultimediaEnhance.isChecked()!=enabled){
                mMultimediaEnhance.setChecked(enabled);
            }
            // The demo preference is notified on every change to this key, even when the switch
            // already matched.
            onMultimediaEnhancementStatusChange(enabled);
        }else if ("new_vivid_pref".equals(key)) {
            initScreenColorSummary();
        }else if (key.equals("sunlight_display")) {
            boolean enable = getSunshineDisplaySpValue(sharedPreferences);
            if (mSunshineDisplay.isChecked() != enable) {
                mSunshineDisplay.setChecked(enable);
            }
        }else if (key.equals("reading_mode_always_enable")) {
            boolean enable = getReadingModeSpValue(sharedPreferences);
            if (mReadingMode.isChecked() != enable) {
                mReadingMode.setChecked(enable);
            }
            // Unlike initReadingmode, this runs even under Night Light, so reading mode on keeps
            // both items disabled.
            findPreference("multimedia_enhancement").setEnabled(!enable);
            findPreference("screen_color").setEnabled(!enable);
        }else if (key.equals("content_adaptive")) {
            boolean enable = getContentAdaptiveSpValue(sharedPreferences);
            // These two switches are null-checked, unlike the others.
            if (mContentAdaptive != null && mContentAdaptive.isChecked() != enable) {
                mContentAdaptive.setChecked(enable);
            }
        }else if (key.equals("ultra_dimming")) {
            boolean enable = getUltraDimmingSpValue(sharedPreferences);
            if (mUltraDimming != null && mUltraDimming.isChecked() != enable) {
                mUltraDimming.setChecked(enable);
            }
        }

    }

    /**
     * A mode outside 0–2 leaves the summary unchanged.
     */
    private void initScreenColorSummary(){
        if(isVividMode(sp)){
            findPreference("screen_color").setSummary(getString(R.string.iris_vivid));
        }else if(isGentleMode(sp)){
            findPreference("screen_color").setSummary(getString(R.string.iris_gentle));
        }else if(isStandardMode(sp)){
            findPreference("screen_color").setSummary(getString(R.string.iris_standard));
        }
    }

    @Override
    public void onTitleClick() {
        startActivity(new Intent(this,ReadingmodeActivity.class));
    }

    /**
     * Defaults when a key is absent: reading mode false, and sunlight, multimedia enhancement, SDR
     * to HDR, content adaptive and ultra dimming all true.
     */
    public static boolean getSunshineDisplaySpValue(SharedPreferences sp) {
        return sp.getBoolean("sunlight_display", true);
    }

    public static boolean getReadingModeSpValue(SharedPreferences sp) {
        return sp.getBoolean("reading_mode_always_enable", false);
    }

    public static boolean getMultimediaEnhancementSpValue(SharedPreferences sp) {
        return sp.getBoolean("multimedia_enhancement", true);
    }

    public static boolean getSdrtohdrSpValue(SharedPreferences sp) {
        return sp.getBoolean("sdr_to_hdr", true);
    }

    public void onMultimediaEnhancementStatusChange(boolean on){
        mDemoPreference.onMultimediaEnhancementStatusChange(on);
    }

    public static boolean getContentAdaptiveSpValue(SharedPreferences sp) {
        return sp.getBoolean("content_adaptive", true);
    }

    public static boolean getUltraDimmingSpValue(SharedPreferences sp) {
        return sp.getBoolean("ultra_dimming", true);
    }
}
