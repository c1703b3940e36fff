/*
 * Drives MainActivity under Robolectric through its navigation root and checks what each state
 * shows. The checks cover the screen in the container, its section index, the action bar title,
 * the bottom navigation's selection, and whether the navigation icon is the home icon or the up
 * arrow. Every step that navigates or presses back is followed by idle, since the work it starts
 * runs as main-looper tasks. current and idle are shared with ScreenRulesTest.
 */
package dssl.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dssl.client.navigation.NavigationUtils;
import dssl.client.screens.Screen;
import dssl.client.screens.ScreenCloud;
import dssl.client.screens.ScreenReview;
import dssl.client.screens.ScreenSetup;
import dssl.client.screens.wall.Wall2;
import dssl.client.screens.wall.WallAdapter;

/**
 * The first section with its title and the bottom navigation; moving
 * between sections, back, and the home/up button; a screen added over another.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static Screen current(MainActivity activity) {
        // The shown screen is whatever fragment sits in the container, cast to Screen.
        return (Screen) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static void idle() {
        // Runs every task queued on the main looper, which Robolectric leaves waiting until told;
        // fragment transactions committed before this only take effect here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Toolbar appBar(MainActivity activity) {
        return activity.findViewById(R.id.action_bar);
    }

    /**
     * 0 is the home icon, 1 the up arrow.
     */
    private static float navigationIcon(MainActivity activity) {
        // The icon's progress only matters while home-as-up is on, so the helper fails if it is
        // off.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        return ((DrawerArrowDrawable) appBar(activity).getNavigationIcon()).getProgress();
    }

    private static void clickNavigationButton(MainActivity activity) {
        Toolbar bar = appBar(activity);
        // Toolbar has no getter for its navigation button, so this finds the child ImageButton
        // showing the same drawable and clicks it.
        for (int i = 0; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == bar.getNavigationIcon()) {
                child.performClick();
            }
        }
        idle();
    }

    private static void assertShown(MainActivity activity, Class<?> screen, int section, int item) {
        assertTrue(screen.isInstance(current(activity)));
        assertEquals(section, activity.getNavigationRoot().getCurrentScreenSection());
        assertEquals(current(activity).getScreenTitle(), activity.getSupportActionBar().getTitle());
        BottomNavigationView bottom = activity.findViewById(R.id.bottom_navigation);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals(item, bottom.getSelectedItemId());
    }

    @Test
    public void startsOnTheWallWithItsTitleAndTheBottomNavigation() throws Exception {
        MainActivity activity = Start.launch();

        assertShown(activity, Wall2.class, 0, R.id.section_wall);
        assertTrue(activity.getSupportActionBar().isShowing());
        // Three sections: wall, review and setup, at the indices 0, 1 and 2 that the other test
        // asserts.
        assertEquals(3, ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getMenu().size());
        assertEquals(0f, navigationIcon(activity), 0f);
    }

    @Test
    public void bottomNavigationSwitchesSectionsBackReturnsAndUpLeavesChildScreens() throws Exception {
        MainActivity activity = Start.launch();
        BottomNavigationView bottom = activity.findViewById(R.id.bottom_navigation);

        bottom.setSelectedItemId(R.id.section_review);
        idle();
        assertShown(activity, ScreenReview.class, 1, R.id.section_review);

        bottom.setSelectedItemId(R.id.section_setup);
        idle();
        assertShown(activity, ScreenSetup.class, 2, R.id.section_setup);
        assertEquals(0f, navigationIcon(activity), 0f);

        // A child screen of the section: the up arrow, and up returns to the section's root.
        activity.getNavigationRoot().navigateTo(NavigationUtils.Destination.CloudLogin.INSTANCE);
        idle();
        assertShown(activity, ScreenCloud.class, 2, R.id.section_setup);
        assertEquals(1f, navigationIcon(activity), 0f);
        clickNavigationButton(activity);
        assertShown(activity, ScreenSetup.class, 2, R.id.section_setup);
        assertEquals(0f, navigationIcon(activity), 0f);

        // The home icon of a root screen leads nowhere; back from a section's root leads to the wall.
        clickNavigationButton(activity);
        assertShown(activity, ScreenSetup.class, 2, R.id.section_setup);
        activity.onBackPressed();
        idle();
        assertShown(activity, Wall2.class, 0, R.id.section_wall);
        // Back from the wall itself, the first section's root, finishes the activity.
        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
    }

    /** The grouped wall, added over the wall as its params say. */
    private static void openGroupedWall(MainActivity activity) {
        Screen.NavigationParams params = new Screen.NavigationParams();
        // false adds the grouped wall over the wall instead of replacing it, which the last two
        // tests rely on.
        params.replaceScreen = false;
        activity.getNavigationRoot().navigateTo(new NavigationUtils.Destination.GroupedWall(new WallAdapter.Group("Yard"), 2, 3, params));
        idle();
    }

    @Test
    public void backFromAnAddedScreenGivesTheScreenBeneathItsOwnHomeButton() throws Exception {
        MainActivity activity = Start.launch();
        openGroupedWall(activity);
        // The added screen is not a section root, so it shows the up arrow.
        assertEquals(1f, navigationIcon(activity), 0f);

        activity.onBackPressed();
        idle();
        assertShown(activity, Wall2.class, 0, R.id.section_wall);
        assertEquals(0f, navigationIcon(activity), 0f);
        // The wall's icon behaves as a root's again: clicking it must not finish the activity.
        clickNavigationButton(activity);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aScreenAddedOverAnotherHidesItUntilBack() throws Exception {
        MainActivity activity = Start.launch();
        // The wall's view is taken before the grouped wall is added, so the same view can be
        // checked later.
        View wall = current(activity).requireView();
        openGroupedWall(activity);
        // Added, not replaced: the wall's view still exists but is no longer shown.
        assertFalse(wall.isShown());

        activity.onBackPressed();
        idle();
        // Back shows the very view captured earlier, so the wall kept its view under the added
        // screen.
        assertTrue(wall.isShown());
    }
}
