/*
 * Base PreferenceActivity that disables its top-level preferences while the secure
 * night_display_activated setting is 1 and enables them otherwise. The state is applied on every
 * resume and again whenever that setting changes. The observer is registered in onCreate and
 * unregistered in onDestroy. Subclasses can override resetAllPreference to change what gets
 * toggled.
 */
package com.ralsalia.iriq;

import android.app.ActionBar;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.provider.Settings;

public class BaseActivity extends PreferenceActivity {

    private ContentObserver mNightObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNightObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                // Checking the last path segment ignores notifications that arrive with any other
                // URI or with a null one.
                String lastPathSegment = uri == null ? null : uri.getLastPathSegment();
                if (lastPathSegment != null && lastPathSegment.equals("night_display_activated")) {
                    resetAllPreference(!isNightModeActivated());
                }
            }
        };
        getContentResolver().registerContentObserver(Settings.Secure.getUriFor("night_display_activated"), false, mNightObserver);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back_settings);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resetAllPreference(!isNightModeActivated());
        if (getListView() != null) {
            getListView().setDivider(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onCreate; without it the resolver would keep the
        // observer, and through it this activity, referenced.
        getContentResolver().unregisterContentObserver(mNightObserver);
    }

    public boolean isNightModeActivated() {
        try {
            // Only a value of exactly 1 counts as active; any other value, or a missing setting
            // caught below, gives false.
            if (Settings.Secure.getIntForUser(getContentResolver(), "night_display_activated", 0) == 1) {
                return true;
            }
        } catch (Settings.SettingNotFoundException ignored) {
        }
        return false;
    }

    protected void resetAllPreference(boolean enable) {
        // Only direct children of the screen are toggled. Preferences nested inside a category are
        // not set one by one.
        if (getPreferenceScreen() != null) {
            int count = getPreferenceScreen().getPreferenceCount();
            for (int i = 0; i < count; i++) {
                getPreferenceScreen().getPreference(i).setEnabled(enable);
            }
        }
    }
}
