/*
 * Preference row with three radio buttons mapped to codes 0, 1 and 2, stored as an int under the
 * preference's key. The gentle button is shown only when App.IS_OLED is true. Each getView reloads
 * the stored code, wires the click handlers and checks the matching button. A click stores the new
 * code, rebinds the view and forwards the code to any change listener. The standard and gentle
 * buttons follow the multimedia enhancement flag, and onMultimediaEnhanceSpValueChange reapplies
 * it to the last bound buttons.
 */
package com.ralsalia.iris;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.ralsalia.iriq.R;

public class RadioGroupPreference extends Preference implements View.OnClickListener{

    private RadioButton mRadioButtonStandard;
    private RadioButton mRadioButtonGentle;
    /**
     * Selected code, 0 to 2, refreshed from storage on every getView.
     */
    private int checkTag;
    private SharedPreferences sp;
    public RadioGroupPreference(Context context) {
        super(context);
        initPreferenceLayout();
        // sp is the default store and is used only for the multimedia enhancement flag; the
        // selection goes through the preference manager's store.
        sp= PreferenceManager.getDefaultSharedPreferences(context);
    }
    public RadioGroupPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPreferenceLayout();
        sp= PreferenceManager.getDefaultSharedPreferences(context);
    }

    private void initPreferenceLayout(){
        setLayoutResource(R.layout.preference_radiogroup);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        View view = super.getView(convertView, parent);

        // Reloads before binding, so the buttons reflect values written since the last bind.
        initCheck();

        RadioButton radioButtonVivid = view.findViewById(R.id.preference_radiobutton_vivid);
        mRadioButtonStandard = view.findViewById(R.id.preference_radiobutton_standard);
        mRadioButtonGentle=view.findViewById(R.id.preference_radiobutton_gentle);
        // A hidden gentle button still gets a click listener but cannot be tapped.
        mRadioButtonGentle.setVisibility(App.IS_OLED ? View.VISIBLE : View.GONE);

        mRadioButtonStandard.setOnClickListener(this);
        radioButtonVivid.setOnClickListener(this);
        mRadioButtonGentle.setOnClickListener(this);

        initRadioButtonEnableStatus();

        // A stored code outside 0–2 checks no button here.
        switch (checkTag){
            case 0:
                mRadioButtonStandard.setChecked(true);
                break;
            case 1:
                radioButtonVivid.setChecked(true);
                break;
            case 2:
                mRadioButtonGentle.setChecked(true);
                break;
        }

        return view;
    }

    public void onMultimediaEnhanceSpValueChange(){
        initRadioButtonEnableStatus();
    }

    /**
     * Standard and gentle are disabled while multimedia enhancement is on (default true); vivid is
     * never disabled. Before the first getView the button fields are null and this does nothing.
     */
    private void initRadioButtonEnableStatus(){
        boolean enable=IrisEnhanceActivity.getMultimediaEnhancementSpValue(sp);
        if(mRadioButtonStandard!=null&&mRadioButtonGentle!=null){
            mRadioButtonStandard.setEnabled(!enable);
            mRadioButtonGentle.setEnabled(!enable);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.preference_radiobutton_standard:
                setChecked(0);
                break;
            case R.id.preference_radiobutton_vivid:
                setChecked(1);
                break;
            case R.id.preference_radiobutton_gentle:
                setChecked(2);
                break;
        }
    }

    private void initCheck(){
        // Defaults to 1 when the key is absent, matching the vivid default in IrisEnhanceActivity.
        checkTag = getPreferenceManager().getSharedPreferences().getInt(getKey(), 1);
    }

    /**
     * Selecting the current code does nothing. Otherwise the code is saved before the listener
     * runs, so the listener's return value cannot undo it. notifyChanged makes the list rebind,
     * which calls getView again. The listener receives the code as an Integer.
     */
    private void setChecked(int value) {
        if (checkTag != value) {
            checkTag = value;
            getPreferenceManager().getSharedPreferences().edit().putInt(getKey(), value).apply();
            notifyChanged();
            if(getOnPreferenceChangeListener()!=null){
                getOnPreferenceChangeListener().onPreferenceChange(this,value);
            }
        }
    }
}
