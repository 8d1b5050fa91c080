/*
 * Starts the app as the launcher would: it resolves the launch intent to an activity class through
 * the package manager, builds that class with the intent, prints one line per top-level preference
 * row, and draws the window to a PNG. The casts assume the launcher activity is a
 * PreferenceActivity.
 */
package com.ralsalia.iris;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: the host launches the app's launcher activity, as Android does, prints the rows of
 * the screen that opened and draws it to target/screen.png. Run alone: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Built from the manifest's launcher entry. The package manager returns null when there is
        // none.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(launch, 0);
        // asSubclass throws ClassCastException if the resolved class is not an Activity.
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();

        System.out.println("Started " + info.activityInfo.name + ": " + activity.getActionBar().getTitle());
        PreferenceScreen screen = ((PreferenceActivity) activity).getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference row = screen.getPreference(i);
            // Two-state rows print on or off, and other rows print a dash.
            String state = row instanceof TwoStatePreference ? (((TwoStatePreference) row).isChecked() ? "on" : "off") : "-";
            // The widths are minimums, so longer values push the columns right instead of being
            // cut.
            System.out.println(String.format("  %-24s %-22s summary=%-10s %-3s %s", row.getKey(), row.getTitle(),
                    row.getSummary(), state, row.isEnabled() ? "enabled" : "disabled"));
        }

        View root = activity.getWindow().getDecorView();
        // The decor view has its size from the layout pass in setup, and NATIVE graphics mode
        // makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }
}
