package com.ralsalia.iris.readingmode;

import android.os.Bundle;

import com.ralsalia.iriq.R;
import com.ralsalia.iris.BaseActivity;

/**
 * Reading mode's own screen; its switch shares the main screen's key.
 */
public class ReadingmodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.readingmode);
    }
}
