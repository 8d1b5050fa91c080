/*
 * Base preference screen that disables every top-level preference while the platform Night Light
 * setting is active and enables them when it is off. The state is applied on each resume. It is
 * also applied through a secure-settings observer, registered in onCreate and removed in
 * onDestroy, whenever that setting changes while the activity exists. Subclasses that add
 * preferences in onCreate have them in place before the first pass.
 */
package com.ralsalia.iris;

import android.app.ActionBar;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.provider.Settings;

import com.ralsalia.iriq.R;

public class BaseActivity extends PreferenceActivity {

    private ContentObserver mNightObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNightObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                // uri may be null. Only a change whose last path segment is the Night Light key
                // triggers the refresh.
                String name = uri == null ? null : uri.getLastPathSegment();
                if (name != null && name.equals(Settings.Secure.NIGHT_DISPLAY_ACTIVATED)) {
                    resetAllPreference(!isNightModeActivated());
                }
            }
        };
        getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor(Settings.Secure.NIGHT_DISPLAY_ACTIVATED), false, mNightObserver);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back_settings);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs before a subclass's own onResume body, so a subclass can disable further items
        // after this pass has enabled them.
        resetAllPreference(!isNightModeActivated());
        if (getListView() != null) {
            getListView().setDivider(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(mNightObserver);
    }

    /**
     * Reads the setting for the current user; a missing value leaves the result false.
     */
    public boolean isNightModeActivated() {
        boolean activated = false;
        try {
            activated = Settings.Secure.getIntForUser(
                    getContentResolver(), Settings.Secure.NIGHT_DISPLAY_ACTIVATED, 0)
                    == 1;
        } catch (Settings.SettingNotFoundException ignored) {
        }
        return activated;
    }

    /**
     * Changes only the screen's direct children, and does nothing if no preference screen has been
     * set.
     */
    protected void resetAllPreference(boolean enable) {
        if (getPreferenceScreen() != null) {
            int pCount = getPreferenceScreen().getPreferenceCount();
            for (int i = 0; i < pCount; i++) {
                getPreferenceScreen().getPreference(i).setEnabled(enable);
            }
        }
    }

}
