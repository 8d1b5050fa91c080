package com.ralsalia.iris.util;

import com.ralsalia.iris.App;

/**
 * Hands out the display backend of this hardware: Qualcomm or MediaTek.
 */
public class CmdFactory {

    public static CmdInterface getCMDer() {
        return App.isQualcom ? IrisCmdUtil.getInstance() : MiravisionCmdUtil.getInstance();
    }
}
