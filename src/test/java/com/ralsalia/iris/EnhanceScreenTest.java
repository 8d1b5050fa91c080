/*
 * Robolectric tests that start IrisEnhanceActivity through its real lifecycle and check its rows
 * by key, plus the views those rows bind. Each test seeds Settings.System, Settings.Secure or the
 * default shared preferences, starts the screen, and then asserts what it shows and saves. Some
 * tests change that state after start and then idle the main looper or pause and resume, so the
 * screen re-reads it. App.isQualcom is static state that chooses between the Qualcomm and MediaTek
 * row sets, and the @After hook returns it to false.
 */
package com.ralsalia.iris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.Switch;

import com.ralsalia.iriq.R;
import com.ralsalia.iris.readingmode.ReadingmodeActivity;
import com.ralsalia.iris.util.CmdFactory;
import com.ralsalia.iris.util.IrisCmdUtil;
import com.ralsalia.iris.util.MiravisionCmdUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The enhancement screen as the host starts it, with its rows and the reading-mode screen.
 */
@RunWith(RobolectricTestRunner.class)
public class EnhanceScreenTest {

    /**
     * Default shared preferences of the test application. Tests write here before start to seed
     * what the screen reads, and read it back to check what rows saved.
     */
    private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @After
    public void resetHardware() {
        // The flag is static, so without this reset one test's Qualcomm setting would carry into
        // later tests in the same JVM.
        App.isQualcom = false;
    }

    private static void setSystem(String key, int value) {
        // Goes through the app's content resolver into Robolectric's settings store, where the
        // activity reads it on start.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), key, value);
    }

    private static <T extends PreferenceActivity> T start(Class<T> activity) {
        // setup() drives create, start and resume, so rows are built and synced before any
        // assertion.
        return Robolectric.buildActivity(activity).setup().get();
    }

    /** The row's view, bound as the screen's list binds it. */
    private static View bind(PreferenceActivity activity, String key) {
        // A null convertView forces a fresh view, and the activity's ListView is the parent that
        // the list adapter would pass.
        return activity.findPreference(key).getView(null, activity.getListView());
    }

    private static int shownPicture(View demo) {
        // The shadow records the resource id the drawable was loaded from, so the picture is
        // compared by R.drawable id rather than by pixels.
        return shadowOf(((ImageView) demo.findViewById(R.id.demo_image)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void mediatekScreenSyncsFromSystemAndBackend() {
        setSystem("sunshine_enable_setting", 0);
        // The system value is 1 while the stored preference is false, and the switch ends up
        // checked, so the system setting wins over the saved one.
        setSystem(MiravisionCmdUtil.KEY_CONTENT_ADAPTIVE, 1);
        sp.edit().putBoolean("content_adaptive", false).apply();
        IrisEnhanceActivity activity = start(IrisEnhanceActivity.class);

        assertEquals(activity.getString(R.string.iris_name), activity.getActionBar().getTitle());
        // With isQualcom false the ultra-dimming row is removed.
        assertNull(activity.findPreference("ultra_dimming"));
        assertTrue(((SwitchPreference) activity.findPreference("content_adaptive")).isChecked());
        assertFalse(((SwitchPreference) activity.findPreference("sunlight_display")).isChecked());
        // No new_vivid_pref is stored, so vivid is the summary shown by default.
        assertEquals(activity.getString(R.string.iris_vivid), activity.findPreference("screen_color").getSummary());
    }

    @Test
    public void qualcommReadingModeDisablesEnhancementAndScreenColour() {
        App.isQualcom = true;
        // The command object from CmdFactory is initialised with the application before the
        // Qualcomm screen is built.
        CmdFactory.getCMDer().init(RuntimeEnvironment.getApplication());
        setSystem(IrisCmdUtil.KEY_READING_MODE, 1);
        IrisEnhanceActivity activity = start(IrisEnhanceActivity.class);

        assertNull(activity.findPreference("content_adaptive"));
        assertNotNull(activity.findPreference("ultra_dimming"));
        assertTrue(((SwitchPreference) activity.findPreference("reading_mode_always_enable")).isChecked());
        Preference enhancement = activity.findPreference("multimedia_enhancement");
        assertFalse(enhancement.isEnabled());
        assertFalse(activity.findPreference("screen_color").isEnabled());
        // A disabled row refuses the change.
        assertFalse(activity.onPreferenceChange(enhancement, false));

        // The screen has already started, yet the row re-enables straight after this preference
        // write, with no restart or looper idle.
        IrisEnhanceActivity.setReadingMode(sp, false);
        assertTrue(enhancement.isEnabled());
        assertTrue(activity.onPreferenceChange(enhancement, false));
    }

    @Test
    public void nightDisplayLocksRowsAndDemo() {
        PreferenceActivity activity = start(IrisEnhanceActivity.class);
        // Writing the secure setting alone does not change the screen, and idling the main looper
        // delivers the change before the checks.
        Settings.Secure.putInt(activity.getContentResolver(), "night_display_activated", 1);
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceScreen screen = activity.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            // The key is the failure message, so a failing assert names the row that stayed
            // enabled.
            assertFalse(screen.getPreference(i).getKey(), screen.getPreference(i).isEnabled());
        }
        // The bound demo view is disabled as well, not just its preference.
        assertFalse(bind(activity, "display_demo").isEnabled());

        Settings.Secure.putInt(activity.getContentResolver(), "night_display_activated", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findPreference("display_demo").isEnabled());
        assertTrue(activity.findPreference("multimedia_enhancement").isEnabled());
    }

    @Test
    public void screenColourIsSavedAndRestrictedByEnhancement() {
        // Enhancement starts off so all three radio buttons can be clicked and saved.
        sp.edit().putBoolean("multimedia_enhancement", false).apply();
        PreferenceActivity activity = start(IrisEnhanceActivity.class);
        PreferenceScreen screenColor = (PreferenceScreen) activity.findPreference("screen_color");
        // screen_color is a nested screen, and its first child is the radio-group row.
        View radio = screenColor.getPreference(0).getView(null, activity.getListView());
        assertTrue(((Checkable) radio.findViewById(R.id.preference_radiobutton_vivid)).isChecked());
        // Gentle is for OLED products only.
        assertEquals(View.GONE, radio.findViewById(R.id.preference_radiobutton_gentle).getVisibility());

        radio.findViewById(R.id.preference_radiobutton_standard).performClick();
        assertEquals(0, sp.getInt("new_vivid_pref", -1));
        assertEquals(activity.getString(R.string.iris_standard), screenColor.getSummary());
        // Gentle is GONE, but performClick still runs its handler and saves 2. Standard saves 0
        // and vivid saves 1.
        radio.findViewById(R.id.preference_radiobutton_gentle).performClick();
        assertEquals(2, sp.getInt("new_vivid_pref", -1));
        assertEquals(activity.getString(R.string.iris_gentle), screenColor.getSummary());
        radio.findViewById(R.id.preference_radiobutton_vivid).performClick();
        assertEquals(1, sp.getInt("new_vivid_pref", -1));

        sp.edit().putBoolean("multimedia_enhancement", true).apply();
        // The old view is passed back as convertView, so the rebind applies the new enhancement
        // state to the same widgets.
        radio = screenColor.getPreference(0).getView(radio, activity.getListView());
        assertFalse(radio.findViewById(R.id.preference_radiobutton_standard).isEnabled());
        assertFalse(radio.findViewById(R.id.preference_radiobutton_gentle).isEnabled());
        assertTrue(radio.findViewById(R.id.preference_radiobutton_vivid).isEnabled());

        // Built in code rather than from the screen's XML.
        RadioGroupPreference built = new RadioGroupPreference(activity);
        built.setKey("new_vivid_pref");
        screenColor.addPreference(built);
        // A row made in code under the same key also disables standard, so the restriction does
        // not come from XML attributes.
        assertFalse(built.getView(null, activity.getListView()).findViewById(R.id.preference_radiobutton_standard).isEnabled());
    }

    @Test
    public void adaptiveLightOnlyInVividAndShowsOffWhileDisabled() {
        // Stored mode 0 is standard, and adaptive light is stored on.
        sp.edit().putInt("new_vivid_pref", 0).putBoolean("adaptive_light", true).apply();
        ActivityController<IrisEnhanceActivity> controller = Robolectric.buildActivity(IrisEnhanceActivity.class).setup();
        PreferenceActivity activity = controller.get();
        SwitchPreference adaptive = (SwitchPreference) activity.findPreference("adaptive_light");
        assertFalse(adaptive.isEnabled());
        Switch shown = (Switch) bind(activity, "adaptive_light").findViewById(android.R.id.switch_widget);
        // The row is disabled, so its switch shows off even though the stored value is true.
        assertFalse(shown.isChecked());
        shown.setChecked(true);
        assertTrue(adaptive.isChecked());
        shown.setChecked(false);
        // While disabled, turning the shown switch off leaves the stored value true.
        assertTrue(sp.getBoolean("adaptive_light", false));

        IrisEnhanceActivity.setVividMode(sp);
        // setVividMode stores vivid, and pause then resume makes the screen re-read it, so the row
        // enables and shows its stored on state.
        controller.pause().resume();
        assertTrue(adaptive.isEnabled());
        assertTrue(((Checkable) bind(activity, "adaptive_light").findViewById(android.R.id.switch_widget)).isChecked());
    }

    @Test
    public void readingModeTitleOpensItsOwnScreen() {
        setSystem(IrisCmdUtil.KEY_READING_MODE, 1);
        PreferenceActivity activity = start(IrisEnhanceActivity.class);
        // Only the title is clicked, not the switch. The started intent is recorded by Robolectric
        // rather than launched.
        bind(activity, "reading_mode_always_enable").findViewById(android.R.id.title).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadingmodeActivity.class.getName(), opened.getComponent().getClassName());

        // The reading-mode screen is built from the captured intent while the first screen is
        // still alive.
        PreferenceActivity readingMode = Robolectric.buildActivity(ReadingmodeActivity.class, opened).setup().get();
        SwitchPreference sw = (SwitchPreference) readingMode.findPreference("reading_mode_always_enable");
        assertTrue(sw.isChecked());
        sw.setChecked(false);
        // Turning the switch off on the second screen unchecks the same-keyed row on the first.
        assertFalse(((SwitchPreference) activity.findPreference("reading_mode_always_enable")).isChecked());
    }

    @Test
    public void demoFollowsEnhancementUntilDetached() {
        ActivityController<IrisEnhanceActivity> controller = Robolectric.buildActivity(IrisEnhanceActivity.class).setup();
        // The view is bound once and reused, so the later checks see the live image.
        View demo = bind(controller.get(), "display_demo");
        // Enhancement is on by default, so the enhanced picture shows.
        assertEquals(R.drawable.demo_enhanced, shownPicture(demo));
        ((SwitchPreference) controller.get().findPreference("multimedia_enhancement")).setChecked(false);
        assertEquals(R.drawable.demo_plain, shownPicture(demo));

        // After destroy, neither the stored change nor a direct status callback updates the
        // detached demo, so it keeps the plain picture.
        controller.pause().stop().destroy();
        sp.edit().putBoolean("multimedia_enhancement", true).apply();
        ((TctTrueVisionImagePreference) controller.get().findPreference("display_demo")).onMultimediaEnhancementStatusChange(true);
        assertEquals(R.drawable.demo_plain, shownPicture(demo));
    }
}
