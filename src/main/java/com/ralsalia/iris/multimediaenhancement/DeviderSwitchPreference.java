/*
 * Adds a title-click hook to a SwitchPreference. Each bind gives the row's title view a click
 * handler that forwards to the listener set at that moment.
 */
package com.ralsalia.iris.multimediaenhancement;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;

/**
 * A switch row whose title opens a screen of its own; a tap elsewhere on the row still toggles it.
 */
public class DeviderSwitchPreference extends SwitchPreference {

    public interface onTitleClickListener {
        void onTitleClick();
    }

    private onTitleClickListener mTitleClickListener;

    public DeviderSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitleClickListener(onTitleClickListener listener) {
        mTitleClickListener = listener;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The handler is set on every bind, because each bind may supply a new view. The field is
        // read at click time, so a listener set after binding still works, and a null one makes
        // the tap do nothing.
        view.findViewById(android.R.id.title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTitleClickListener != null) {
                    mTitleClickListener.onTitleClick();
                }
            }
        });
    }
}
