package com.ralsalia.iris.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralsalia.iris.IrisEnhanceActivity;

/**
 * After boot, pushes the saved multimedia enhancement choice to the panel while App asks for the
 * state to be synced.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) || !sp.getBoolean("sync_iris_state", false)) {
            return;
        }
        if (IrisEnhanceActivity.getMultimediaEnhancementSpValue(sp)) {
            CmdFactory.getCMDer().openMultimediaEnhancementInternal();
        } else {
            CmdFactory.getCMDer().closeMultimediaEnhancementInternal();
        }
    }
}
