package com.ralsalia.iris.util;

/**
 * MediaTek display backend: the Qualcomm one's commands, plus content adaptive. Its panel state
 * is stood for by Settings.System keys too (see IrisCmdUtil).
 */
public class MiravisionCmdUtil extends IrisCmdUtil {

    public static final String KEY_CONTENT_ADAPTIVE = "iris_panel_content_adaptive";

    private static MiravisionCmdUtil sInstance;

    private MiravisionCmdUtil() {
    }

    public static synchronized MiravisionCmdUtil getInstance() {
        if (sInstance == null) {
            sInstance = new MiravisionCmdUtil();
        }
        return sInstance;
    }

    public boolean isOnContentAdaptive() {
        return read(KEY_CONTENT_ADAPTIVE) == 1;
    }
}
