package com.ralsalia.iris.util;

import android.content.Context;

/**
 * Commands to the display panel's enhancement driver.
 */
public interface CmdInterface {

    void init(Context context);

    void setOnDarkMode(boolean on);

    boolean isOnReadingmode();

    /**
     * @return 0 when the panel reports enhancement open afterwards, -1 otherwise
     */
    int openMultimediaEnhancementInternal();

    /**
     * @return 0 when the panel reports enhancement closed afterwards, -1 otherwise
     */
    int closeMultimediaEnhancementInternal();

    boolean isMultimediaEnhancementOpen();

    void updateSdrToHdrOnSwDecodeStatus(String swDecodeStatus);

    void calibrationTest(boolean shouldBeReCalibrated);

    void calibrationTestV1(int on);
}
