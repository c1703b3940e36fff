/*
 * Each test opens a RuleScreen over the wall, with its fullscreen and rotation answers taken from
 * fields the test sets. It then reads what the activity applied: the action bar, window flags, the
 * bottom bar, the requested orientation and the button counters. Settings change through the app
 * component's Settings before a screen opens, so its onResume sees them.
 */
package dssl.client;

import static dssl.client.MainActivityTest.current;
import static dssl.client.MainActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import dssl.client.restful.Cloud;
import dssl.client.restful.Settings;
import dssl.client.screens.Screen;

/**
 * The rules every Screen follows, on screens opened over the first section.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenRulesTest {

    public static class RuleScreen extends Screen {
        boolean fullscreen;
        boolean rotates;
        /**
         * Bumped by the hide and show callbacks and read by the test thread while it sleeps or
         * polls; volatile makes each bump visible across threads.
         */
        volatile int hidden;
        volatile int shown;

        public RuleScreen() {
            setSectionId(R.layout.fragment_main);
        }

        @Override
        public boolean isFullscreen() {
            return fullscreen;
        }

        @Override
        protected boolean isSupportOrientationChanges() {
            return rotates;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Calling both on each resume is what puts the keep-screen-on and hide-buttons rules
            // to work on this screen.
            setKeepScreenOnIfEnabled(true);
            startHideButtonsTimer();
        }

        @Override
        protected void hideButtons() {
            super.hideButtons();
            hidden++;
        }

        @Override
        protected void showButtons() {
            super.showButtons();
            shown++;
        }
    }

    private static RuleScreen open(MainActivity activity, RuleScreen screen) {
        // Replaces the wall in the container and records the step, so back pops to the wall again;
        // idle runs the commit before the test looks.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, screen).addToBackStack(null).commit();
        idle();
        return screen;
    }

    private static Settings settings() {
        return TrassirApp.getInstance().appComponent.getSettings();
    }

    private static boolean windowFlag(MainActivity activity, int flag) {
        return (activity.getWindow().getAttributes().flags & flag) != 0;
    }

    private static int bottomBar(MainActivity activity) {
        return activity.findViewById(R.id.bottom_navigation).getVisibility();
    }

    @Test
    public void fullscreenHidesTheBarsAndNoBottomBarHidesTheBottomOne() throws Exception {
        MainActivity activity = Start.launch();

        RuleScreen fullscreen = new RuleScreen();
        fullscreen.fullscreen = true;
        open(activity, fullscreen);
        assertFalse(activity.getSupportActionBar().isShowing());
        assertTrue(windowFlag(activity, WindowManager.LayoutParams.FLAG_FULLSCREEN));
        // GONE rather than INVISIBLE, so the bottom bar takes no space.
        assertEquals(View.GONE, bottomBar(activity));

        activity.onBackPressed();
        idle();
        assertTrue(activity.getSupportActionBar().isShowing());
        assertFalse(windowFlag(activity, WindowManager.LayoutParams.FLAG_FULLSCREEN));
        assertEquals(View.VISIBLE, bottomBar(activity));

        RuleScreen noBottomBar = new RuleScreen();
        noBottomBar.addFlag(Screen.ScreenFlag.NO_BOTTOM_BAR);
        open(activity, noBottomBar);
        // NO_BOTTOM_BAR affects only the bottom bar; the action bar stays.
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(View.GONE, bottomBar(activity));
    }

    @Test
    public void phonesStayInPortraitUnlessTheScreenRotates() throws Exception {
        MainActivity activity = Start.launch();
        // In the default phone-sized configuration, a screen that does not rotate locks the
        // activity to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        RuleScreen rotating = new RuleScreen();
        rotating.rotates = true;
        open(activity, rotating);
        // A rotating screen hands the orientation back to the user's choice.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, activity.getRequestedOrientation());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletsKeepTheirOrientation() throws Exception {
        MainActivity activity = Start.launch();
        // A smallest width of 600 dp counts as a tablet, where the activity asks for no
        // orientation at all.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void theScreenStaysOnOnlyAsTheSettingSays() throws Exception {
        MainActivity activity = Start.launch();

        open(activity, new RuleScreen());
        assertFalse(windowFlag(activity, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        // No idle here: the idle in the next open runs this pop and the new transaction together.
        activity.onBackPressed();

        // The setting changes before the next screen resumes, which is when that screen applies
        // it.
        settings().app.keep_screen_on = true;
        open(activity, new RuleScreen());
        assertTrue(windowFlag(activity, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));

        // Leaving the screen for the wall stops it, which clears the flag.
        activity.onBackPressed();
        idle();
        assertFalse(windowFlag(activity, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
    }

    @Test
    public void buttonsHideAfterTheSetDelayAndAnyKeyBringsThemBack() throws Exception {
        MainActivity activity = Start.launch();

        RuleScreen never = open(activity, new RuleScreen());
        // With no timeout setting the buttons stay, so after 3.5 s nothing has been hidden.
        Thread.sleep(3500);
        assertEquals(0, never.hidden);

        settings().app.hide_buttons_timeout = "hide_buttons_3s";
        RuleScreen screen = open(activity, new RuleScreen());
        // Polls for up to 50 × 100 ms = 5 s, stopping as soon as the 3 s timer has fired.
        for (int i = 0; i < 50 && screen.hidden == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, screen.hidden);

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        // The key goes through the activity's dispatchKeyEvent to showButtons, which counts once.
        assertEquals(1, screen.shown);
    }

    @Test
    public void theCloudLoginIsSaved() throws Exception {
        MainActivity activity = Start.launch();
        Cloud cloud = Cloud.getInstance();
        cloud.user = "user@example.com";
        cloud.password = "secret";
        cloud.enable = true;

        // Writes the Cloud singleton's enable flag, account and password into the default shared
        // preferences under the keys read below.
        current(activity).saveCloudLogin();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        assertTrue(preferences.getBoolean("preference_key_cloud_enable", false));
        assertEquals("user@example.com", preferences.getString("preference_key_cloud_account", null));
        assertEquals("secret", preferences.getString("preference_key_cloud_password", null));
    }
}
