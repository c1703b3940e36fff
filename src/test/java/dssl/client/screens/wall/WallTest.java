/*
 * Drives the wall section under Robolectric with native graphics. It waits for the stored server's
 * two channel tiles, sets a tariff on the second, then after a round trip through the review
 * section checks the names, the tariff line and the two-column row, and saves a screenshot. It
 * then opens the pager from a tile, checks that the pager survives another round trip, and checks
 * that back returns to the wall and clears the static pager state. Last it connects a second
 * server and waits for that server's tile. Each click or section switch is followed by draining
 * the main looper, so that what it posted has run before the checks.
 */
package dssl.client.screens.wall;

import static dssl.client.StoredServerHarness.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import dssl.client.MainActivity;
import dssl.client.R;
import dssl.client.Start;
import dssl.client.StoredServerHarness;
import dssl.client.stubs.videoserver.VideoServerStub;
import dssl.client.screens.ScreenVideoPager;
import dssl.client.widgets.FlowChannelPreview;

/**
 * The wall from the app's start: a tile per channel of the stored server (the replacement's
 * "Entrance" and "Yard"); a tile opens the video pager at its channel, kept across sections until
 * back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WallTest {

    @Test
    public void tilesPerChannelAndATileOpensThePagerKeptAcrossSectionsUntilBack() throws Exception {
        // The pager state is kept in a static field, so it is cleared first; otherwise the launch
        // could open on a pager kept from an earlier run instead of the wall.
        MainActivity.screen_history.wallVideoPagerState = null;
        MainActivity activity = Start.launch();
        // The tiles are filled in after launch, so the supplier returns null until both channels'
        // tiles are in the grid, and await then hands back that grid.
        GridLayout tiles = await("the tiles", () -> {
            GridLayout grid = activity.findViewById(R.id.wall_tiles);
            return grid.getChildCount() == 2 ? grid : null;
        });
        // Nothing here gives a channel a tariff (the cloud does): the test sets one, and the wall built
        // after it shows the line.
        ((FlowChannelPreview) tiles.getChildAt(1)).getChannel().tariff = "Cloud 7 days";
        // Leaving and re-entering the section builds the wall again, so the tariff set above is
        // read when the tiles are made.
        switchSections(activity);
        // The grid is looked up again because the switch built a new wall, and the earlier
        // reference belongs to the wall shown before it.
        tiles = activity.findViewById(R.id.wall_tiles);
        assertEquals(2, tiles.getColumnCount());
        assertTile(tiles.getChildAt(0), "Entrance", null);
        // The expected line is the app's own format string filled with the tariff, so the check
        // follows the resource text.
        assertTile(tiles.getChildAt(1), "Yard", activity.getString(R.string.cloud_camera_tariff, "Cloud 7 days"));
        // Same top and a left edge at or past the first tile's right edge means both tiles sit
        // side by side in one row, as the two columns require.
        assertEquals(tiles.getChildAt(0).getTop(), tiles.getChildAt(1).getTop());
        assertTrue(tiles.getChildAt(1).getLeft() >= tiles.getChildAt(0).getRight());
        // Native graphics mode makes this a real rendered image, written under the build's target
        // folder.
        Start.saveWindow(activity, "target/wall.png");

        // The tile at index 1 is Yard, and the pager is expected at item 1, so a tile's index is
        // the pager's page index.
        tiles.getChildAt(1).performClick();
        idle();
        assertPagerAt(activity, 1, "Yard");
        // A section switch with the pager open must bring back the same pager, page and title, not
        // the wall.
        switchSections(activity);
        assertPagerAt(activity, 1, "Yard");

        // Back from the pager must show the wall with its two tiles and leave no pager state for
        // the next entry to the section.
        activity.onBackPressed();
        idle();
        assertTrue(current(activity) instanceof Wall2);
        assertEquals(2, ((GridLayout) activity.findViewById(R.id.wall_tiles)).getChildCount());
        assertNull(MainActivity.screen_history.wallVideoPagerState);

        // At the app's start the channels come after the wall is built: a server connected while it
        // shows adds its channel's tile.
        StoredServerHarness other = new StoredServerHarness(new VideoServerStub.Channel("channel-9", "Gate"));
        other.connected();
        // A new local is used because tiles is reassigned above and so cannot be captured by the
        // lambda below.
        GridLayout shown = activity.findViewById(R.id.wall_tiles);
        await("the new channel's tile", () -> shown.getChildCount() == 3);
        // The Gate tile is expected second, between Entrance and Yard, in a grid that is now three
        // tiles long.
        assertTile(shown.getChildAt(1), "Gate", null);
        other.close();
    }

    /**
     * isShown is true only when the line and all its ancestors are visible, so a null tariff
     * passes whether the line or a parent is hidden.
     */
    private static void assertTile(View tile, String name, String tariff) {
        assertEquals(name, ((TextView) tile.findViewById(R.id.channel_info)).getText().toString());
        TextView line = tile.findViewById(R.id.channel_info_tariff);
        assertEquals(tariff != null, line.isShown());
        if (tariff != null) {
            assertEquals(tariff, line.getText().toString());
        }
    }

    private static void assertPagerAt(MainActivity activity, int item, String channel) {
        assertTrue(current(activity) instanceof ScreenVideoPager);
        assertEquals(item, ((ViewPager2) activity.findViewById(R.id.video_pager)).getCurrentItem());
        // The title is the channel's name, which tells the page apart even where the item index
        // alone would match.
        assertEquals(channel, activity.getSupportActionBar().getTitle());
    }

    /**
     * Idling after each selection lets the review screen land before the wall is chosen again, so
     * the wall really is left and re-entered.
     */
    private static void switchSections(MainActivity activity) {
        BottomNavigationView bottom = activity.findViewById(R.id.bottom_navigation);
        bottom.setSelectedItemId(R.id.section_review);
        idle();
        bottom.setSelectedItemId(R.id.section_wall);
        idle();
    }

    private static Object current(MainActivity activity) {
        // null when no fragment is in the container; the callers then fail their instanceof
        // checks.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
