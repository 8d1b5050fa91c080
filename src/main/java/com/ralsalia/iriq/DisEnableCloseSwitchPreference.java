/*
 * A SwitchPreference variant that shows its switch as off whenever it is disabled, without
 * changing the stored value. It also keeps the preference keyed "adaptive_light" disabled unless
 * vivid mode is on. Each constructor loads the default SharedPreferences used for that vivid-mode
 * check. On a disabled bind, DListener replaces the switch listener and passes later user toggles
 * through callChangeListener before saving them.
 */
package com.ralsalia.iriq;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.ralsalia.iris.IrisEnhanceActivity;

public class DisEnableCloseSwitchPreference extends SwitchPreference {
    private final DListener mListener = new DListener();
    private SharedPreferences sp;

    public DisEnableCloseSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        sp = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public DisEnableCloseSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        sp = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public DisEnableCloseSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        sp = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public DisEnableCloseSwitchPreference(Context context) {
        super(context);
        sp = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Example: for key adaptive_light with vivid mode off, setEnabled(true) still leaves the
        // preference disabled; with vivid mode on, the request passes through unchanged. Any other
        // key always passes through.
        if (!getKey().equals("adaptive_light")) {
            super.setEnabled(enabled);
        } else {
            if (IrisEnhanceActivity.isVividMode(sp)) {
                super.setEnabled(enabled);
            } else {
                super.setEnabled(false);
            }
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Enabled views are left exactly as the superclass bound them, with its checked state and
        // listener.
        if (isEnabled()) return;
        Log.d("DisEnableCloseSwitchPre", "onBindView() isEnabled called with: view = [" + view + "]");
        final View switchView = view.findViewById(android.R.id.switch_widget);
        if (switchView != null && switchView instanceof Checkable) {
            final boolean isSwitch = (switchView instanceof Switch);
            // The listener is detached before the forced uncheck so that setChecked(false) changes
            // only the view and fires no change callback. mListener is then attached in its place.
            if (isSwitch) {
                ((Switch) switchView).setOnCheckedChangeListener(null);
            }
            ((Checkable) switchView).setChecked(false);
            if (isSwitch) {
                ((Switch) switchView).setOnCheckedChangeListener(mListener);
            }
        }
    }

    /**
     * Attached only to views bound while disabled; it does nothing until the preference becomes
     * enabled while that view is still shown.
     */
    private class DListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Avoid performing a listener callback of disabled preference.
            if (!isEnabled()) return;

            // Proxy this call to the preference listener. It will potentially do its' own
            // transformations to the new checked state, so we only call back to change the
            // preference if the preference agrees with the new checked state.
            if (!callChangeListener(isChecked)) {
                // Listener didn't like the change request.
                // Toggle the button back.
                buttonView.setChecked(!isChecked);
            } else {
                // setChecked updates and persists the preference's own state to match the toggled
                // switch.
                setChecked(isChecked);
            }
        }

    }

}
