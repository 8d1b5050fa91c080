package com.ralsalia.iris.util;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

/**
 * Qualcomm display backend. The panel's driver is a device that can't be had here: its registers
 * are stood for by the Settings.System keys below. Each command writes its key, and each state is
 * read back from its key, so a read gives what was last sent or set by the system.
 */
public class IrisCmdUtil implements CmdInterface {

    public static final String KEY_DARK_MODE = "iris_panel_dark_mode";
    public static final String KEY_READING_MODE = "iris_panel_reading_mode";
    public static final String KEY_MULTIMEDIA_ENHANCEMENT = "iris_panel_multimedia_enhancement";
    public static final String KEY_SDR_TO_HDR_SW_DECODE = "iris_panel_sdr_to_hdr_sw_decode";
    public static final String KEY_CALIBRATION = "iris_panel_calibration";
    public static final String KEY_CALIBRATION_V1 = "iris_panel_calibration_v1";

    private static IrisCmdUtil sInstance;
    private ContentResolver mResolver;

    IrisCmdUtil() {
    }

    public static synchronized IrisCmdUtil getInstance() {
        if (sInstance == null) {
            sInstance = new IrisCmdUtil();
        }
        return sInstance;
    }

    @Override
    public void init(Context context) {
        mResolver = context.getContentResolver();
    }

    @Override
    public void setOnDarkMode(boolean on) {
        send(KEY_DARK_MODE, on ? 1 : 0);
    }

    @Override
    public boolean isOnReadingmode() {
        return read(KEY_READING_MODE) == 1;
    }

    @Override
    public int openMultimediaEnhancementInternal() {
        return setMultimediaEnhancement(true);
    }

    @Override
    public int closeMultimediaEnhancementInternal() {
        return setMultimediaEnhancement(false);
    }

    @Override
    public boolean isMultimediaEnhancementOpen() {
        return read(KEY_MULTIMEDIA_ENHANCEMENT) == 1;
    }

    @Override
    public void updateSdrToHdrOnSwDecodeStatus(String swDecodeStatus) {
        Settings.System.putString(mResolver, KEY_SDR_TO_HDR_SW_DECODE, swDecodeStatus);
    }

    @Override
    public void calibrationTest(boolean shouldBeReCalibrated) {
        send(KEY_CALIBRATION, shouldBeReCalibrated ? 1 : 0);
    }

    @Override
    public void calibrationTestV1(int on) {
        send(KEY_CALIBRATION_V1, on);
    }

    private int setMultimediaEnhancement(boolean on) {
        send(KEY_MULTIMEDIA_ENHANCEMENT, on ? 1 : 0);
        return isMultimediaEnhancementOpen() == on ? 0 : -1;
    }

    private void send(String key, int value) {
        Settings.System.putInt(mResolver, key, value);
    }

    protected int read(String key) {
        return Settings.System.getInt(mResolver, key, 0);
    }
}
