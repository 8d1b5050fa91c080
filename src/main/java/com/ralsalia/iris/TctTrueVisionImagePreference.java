package com.ralsalia.iris;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ralsalia.iriq.R;

/**
 * Demo picture: the enhanced or the plain one, as multimedia enhancement is on or off.
 */
public class TctTrueVisionImagePreference extends Preference {

    private ImageView mImage;

    public TctTrueVisionImagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_demo_image);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        mImage = view.findViewById(R.id.demo_image);
        mImage.setAlpha(isEnabled() ? 1f : 0.3f);
        onMultimediaEnhancementStatusChange(IrisEnhanceActivity.getMultimediaEnhancementSpValue(getSharedPreferences()));
    }

    public void onMultimediaEnhancementStatusChange(boolean on) {
        if (mImage != null) {
            mImage.setImageResource(on ? R.drawable.demo_enhanced : R.drawable.demo_plain);
        }
    }

    /**
     * Lets go of the bound view, so that later changes touch nothing.
     */
    public void onDetached() {
        mImage = null;
    }
}
