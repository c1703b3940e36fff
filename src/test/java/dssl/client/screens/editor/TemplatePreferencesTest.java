/*
 * Checks the template resources and the TemplatePreferences screen under Robolectric. The first
 * test walks both pattern arrays and checks each pattern's drawable, layout, cell ids and channel
 * count, and that the default Template pattern is in one of them. The second test hosts the
 * fragment in a bare activity. A Recorder, whose methods are named after preference keys, logs
 * each call the screen makes: the one-argument calls when the screen attaches, and the
 * two-argument call when a value changes.
 */
package dssl.client.screens.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import dssl.client.R;
import dssl.client.restful.Template;
import dssl.client.screens.BasePreferenceScreen;
import dssl.client.widgets.preference.TabsPreference;

@RunWith(RobolectricTestRunner.class)
public class TemplatePreferencesTest {

    /**
     * Each pattern of a list names a layout with cells P_1..P_N (N = P_max_channels) and a
     * drawable; no two patterns of one list have the same N; the default pattern is one of them.
     */
    @Test
    public void everyPatternHasItsLayoutCellsCountAndIcon() {
        Context context = RuntimeEnvironment.getApplication();
        Resources res = context.getResources();
        String pkg = context.getPackageName();
        Set<String> all = new HashSet<>();
        // Every pattern of both lists goes into all, so the default-pattern check at the end
        // accepts a pattern from either list.
        for (int list : new int[]{R.array.templates_tablet, R.array.templates_phones}) {
            // counts is rebuilt for each list, so a channel count must be unique only within one
            // list; a tablet and a phone pattern may share one.
            Set<Integer> counts = new HashSet<>();
            for (String pattern : res.getStringArray(list)) {
                all.add(pattern);
                // getIdentifier returns 0 for a missing resource, and getInteger(0) throws, so a
                // pattern without its max_channels integer fails the test with an exception rather
                // than an assertion.
                int cells = res.getInteger(res.getIdentifier(pattern + "_max_channels", "integer", pkg));
                // Set.add returns false on a repeat, so two patterns of one list with, say, 4
                // cells each fail here with the second pattern's name as the message.
                assertTrue(pattern, counts.add(cells));
                assertNotEquals(pattern, 0, res.getIdentifier(pattern, "drawable", pkg));
                ConstraintLayout layout = (ConstraintLayout) View.inflate(context, res.getIdentifier(pattern, "layout", pkg), null);
                // The loop runs one past the count so that it also proves no extra cell exists:
                // with cells = 4 it requires P_1..P_4 to be LinearLayouts and P_5 to be absent.
                for (int n = 1; n <= cells + 1; n++) {
                    View cell = layout.findViewById(res.getIdentifier(pattern + "_" + n, "id", pkg));
                    if (n <= cells) {
                        assertTrue(pattern + "_" + n, cell instanceof LinearLayout);
                    } else {
                        assertNull(cell);
                    }
                }
            }
        }
        // A new Template's pattern is its default, and it must name a pattern from one of the two
        // lists.
        assertTrue(all.contains(new Template().getPattern()));
    }

    @Test
    public void preferencesReportToTheListenerByKey() {
        AppCompatActivity activity = Robolectric.buildActivity(Host.class).setup().get();
        TemplatePreferences preferences = new TemplatePreferences();
        Recorder recorder = new Recorder();
        // The listener is set on the field before the fragment is attached, so the calls made
        // during attach already reach the recorder.
        preferences.changeListener = recorder;
        // Container id 1 is the FrameLayout that Host creates, and commitNow attaches the fragment
        // before the next line runs.
        activity.getSupportFragmentManager().beginTransaction().replace(1, preferences).commitNow();
        // Work posted to the main looper during attach runs here, before the asserts.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Attach asks the listener once per key, name first and then pattern.
        assertEquals(List.of("template_name", "template_pattern"), recorder.calls);
        // The "Lobby" text comes from Recorder.template_name, which proves that the preference the
        // screen passes in is the live one.
        assertEquals("Lobby", ((EditTextPreference) preferences.findPreference("template_name")).getText());

        // setValue (the attach call) fired nothing; a picked tab asks the listener
        TextView tab = findText(preferences.getView(), res(activity).getString(R.string.template_four));
        assertNotNull(tab);
        tab.performClick();
        assertEquals(List.of("template_name", "template_pattern", "template_pattern=template_four"), recorder.calls);

        // with the listener detached, a change reaches no one
        preferences.setOnChangeListener(null);
        ((EditTextPreference) preferences.findPreference("template_name")).callChangeListener("Hall");
        // Only the three earlier calls remain; the detached change added nothing.
        assertEquals(3, recorder.calls.size());
    }

    private static Resources res(Context context) {
        return context.getResources();
    }

    /**
     * Depth-first, in child order; it returns the first view whose text matches exactly, or null
     * when the subtree has none. contentEquals compares any CharSequence, including styled text.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * setTheme must come before super.onCreate, because AppCompatActivity needs an AppCompat theme
     * when it is created. The FrameLayout with id 1 is the only container the fragment can be
     * placed in.
     */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
            FrameLayout content = new FrameLayout(this);
            content.setId(1);
            setContentView(content);
        }
    }

    /**
     * The one-argument methods run when the screen attaches and fill in the preference: the name
     * text, and the tabs from the tablet list with template_one selected. The two-argument method
     * receives a changed value and only records it.
     */
    public static class Recorder extends BasePreferenceScreen.InvokedChangeListener {
        final List<String> calls = new ArrayList<>();

        public void template_name(Preference preference) {
            calls.add("template_name");
            ((EditTextPreference) preference).setText("Lobby");
        }

        /**
         * Entry values are set before the value, so that template_one is one of the entries when
         * it is chosen.
         */
        public void template_pattern(Preference preference) {
            calls.add("template_pattern");
            ((TabsPreference) preference).setEntryValues(R.array.templates_tablet);
            ((TabsPreference) preference).setValue("template_one");
        }

        public void template_pattern(Preference preference, Object newValue) {
            calls.add("template_pattern=" + newValue);
        }
    }
}
