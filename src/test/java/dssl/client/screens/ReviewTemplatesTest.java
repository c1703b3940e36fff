/*
 * Drives the app's review section and template editor through the real MainActivity under
 * Robolectric, as a user would. openReview launches the app and waits for a server with cameras.
 * The tap, drag and double-tap helpers dispatch MotionEvents to the window's decor view, then
 * advance the paused main looper so that handlers and animations run. Results are read from the
 * shown views, from Settings and from the template tables through SQL. The screen history is
 * static, so it is reset before each test.
 */
package dssl.client.screens;

import static dssl.client.StoredServerHarness.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import dssl.client.MainActivity;
import dssl.client.R;
import dssl.client.Start;
import dssl.client.StoredServerHarness;
import dssl.client.db.data.ServerStatistics;
import dssl.client.db.entity.ServerEntity;
import dssl.client.restful.DeviceFactory;
import dssl.client.restful.Server;
import dssl.client.restful.Settings;
import dssl.client.restful.Template;
import dssl.client.screens.cloudchannel.tariffs.ScreenChannelTariffChange;
import dssl.client.screens.editor.ScreenTemplateEditor;
import dssl.client.video.v2.videoview.VideoView2;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/**
 * The jobs of the review section ("Layouts") and the template editor, from the app's start; the
 * cameras are the video server replacement's "Entrance" and "Yard".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReviewTemplatesTest {
    /**
     * Replaced after recreate, since the recreated activity is a new object.
     */
    private MainActivity activity;

    /** The screen history outlives an activity (a static of MainActivity). */
    @Before
    public void forgetHistory() {
        // Without this reset, a template or full screen index chosen in an earlier test would
        // carry over into the next one.
        MainActivity.screen_history.reviewTemplateId = -1;
        MainActivity.screen_history.reviewFullscreenIndex = -1;
        MainActivity.screen_history.archiveStates.clear();
    }

    @Test
    public void withoutTemplatesThePanelShowsItsHintAndAddOpensANewTemplate() throws Exception {
        openReview();
        // With no templates, the hint is shown and there is nothing to edit.
        assertTrue(view(R.id.review_info_text).isShown());
        assertEquals(View.GONE, view(R.id.EditTemplateButton).getVisibility());

        tap(view(R.id.AddTemplateButton));
        assertTrue(screen() instanceof ScreenTemplateEditor);
        assertEquals(activity.getString(R.string.new_template), activity.getSupportActionBar().getTitle());
    }

    @Test
    public void theEditorPlacesCamerasAndSaveShowsTheGrid() throws Exception {
        openReview();
        tap(view(R.id.AddTemplateButton));
        typeName("Gate");
        tap(text(activity.getString(R.string.template_four)));
        // The camera list fills in later, so its entries are awaited before any tap.
        await("the cameras", () -> text("Entrance") != null && text("Yard") != null);

        // tap: the focus cell (1) takes the camera, the focus moves on to 2
        tap(text("Entrance"));
        assertCells("template_four", "Entrance", "", "", "");
        // long-press a camera and drop it onto cell 3
        drag(text("Yard"), cell("template_four_3"), true);
        assertCells("template_four", "Entrance", "", "Yard", "");
        // drag cell 4 onto a camera: the camera leaves cell 1 for 4
        drag(cell("template_four_4"), text("Entrance"), false);
        assertCells("template_four", "", "", "Yard", "Entrance");
        menu(R.id.action_item_clear_template_pattern);
        assertCells("template_four", "", "", "", "");

        // After clearing, the focus starts again at cell 1, so these two taps put Yard in cell 1
        // and Entrance in cell 2.
        tap(text("Yard"));
        tap(text("Entrance"));
        // Screenshots go to target for inspection; nothing is asserted on them.
        Start.saveWindow(activity, "target/editor.png");
        menu(R.id.action_item_save_template);
        assertTrue(screen() instanceof ScreenReview);
        assertEquals("Gate", activity.getSupportActionBar().getTitle());
        Template stored = settings().getTemplateByName("Gate");
        assertEquals("template_four", stored.getPattern());
        // Yard's channel id starts with channel-2 and Entrance's with channel-1, as the rows below
        // show.
        assertEquals("channel-2", stored.getChannels().get("template_four_1").channel);
        List<String> expected = List.of("Gate|template_four_1|channel-2", "Gate|template_four_2|channel-1", "Gate|template_four_3|", "Gate|template_four_4|");
        // Each cell, empty ones included, is a row; the database is written after save, so the
        // rows are awaited.
        await("the template in the database", () -> expected.equals(templateRows()));
        // the app's start puts the stored templates back into Settings
        settings().removeTemplate(stored.getLocalId());
        StoredServerHarness.app().getTemplateRepository().loadTemplates(settings());
        Template loaded = await("the template loaded at start", () -> settings().getTemplateByName("Gate"));
        // The reload keeps the template's local id, pattern and cells.
        assertEquals(stored.getLocalId(), loaded.getLocalId());
        assertEquals("template_four", loaded.getPattern());
        assertEquals(stored.getChannels().get("template_four_2"), loaded.getChannels().get("template_four_2"));

        // the grid: a video cell per camera, a blank cell per empty slot
        assertEquals(cellView("template_four_1"), text("Yard\nplaying").getParent());
        assertEquals(cellView("template_four_2"), text("Entrance\nplaying").getParent());
        // The exact class View, not a subclass, marks an empty slot.
        assertEquals(View.class, cellView("template_four_3").getClass());
        assertEquals(View.class, cellView("template_four_4").getClass());
        Start.saveWindow(activity, "target/review.png");
    }

    @Test
    public void saveIsRefusedForAnEmptyNameAndForAnotherTemplatesName() throws Exception {
        openReview();
        createTemplate("Gate", R.string.template_four, "Entrance");
        openPanel();
        tap(view(R.id.AddTemplateButton));

        menu(R.id.action_item_save_template);
        refused(R.string.hint_template_editor);
        typeName("Gate");
        menu(R.id.action_item_save_template);
        // A name already used by another template is refused in the same way.
        refused(R.string.hint_template_already_exists);

        // the editor still follows its preferences: the new name is taken
        typeName("Porch");
        menu(R.id.action_item_save_template);
        assertTrue(screen() instanceof ScreenReview);
        assertEquals("Porch", activity.getSupportActionBar().getTitle());
        // The first template is untouched by the second save.
        assertNotNull(settings().getTemplateByName("Gate"));
    }

    @Test
    public void editChangesAStoredTemplateAndDeleteRemovesIt() throws Exception {
        openReview();
        createTemplate("Gate", R.string.template_four, "Entrance");
        openPanel();
        tap(view(R.id.EditTemplateButton));
        assertEquals(activity.getString(R.string.edit_template), activity.getSupportActionBar().getTitle());
        await("the cameras", () -> text("Yard") != null);
        // The editor opens with the stored cells, with Entrance in cell 1.
        assertCells("template_four", "Entrance", "", "", "");
        typeName("Gate 2");
        // Yard lands in cell 2, as the rows below show.
        tap(text("Yard"));
        menu(R.id.action_item_save_template);
        assertEquals("Gate 2", activity.getSupportActionBar().getTitle());
        // Renaming replaces the stored template rather than adding a second one.
        assertNull(settings().getTemplateByName("Gate"));
        List<String> edited = List.of("Gate 2|template_four_1|channel-1", "Gate 2|template_four_2|channel-2", "Gate 2|template_four_3|", "Gate 2|template_four_4|");
        await("the edited template in the database", () -> edited.equals(templateRows()));

        // a local server no template uses goes with the delete
        ServerEntity unused = new ServerEntity(2, "unused-server", DeviceFactory.REGISTRATOR_TYPE, "old", "old", "127.0.0.1", 1, null,
                "u", "p", null, null, false, false, false, false, new ServerStatistics(0, 0.0));
        // The insert runs on the io scheduler and is waited for, so the row exists before the
        // delete.
        Completable.fromAction(() -> StoredServerHarness.app().getDatabase().getServersDao().insert(unused)).subscribeOn(Schedulers.io()).blockingAwait();
        openPanel();
        tap(view(R.id.EditTemplateButton));
        menu(R.id.action_item_remove_template);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_message_delete_template), message(confirm));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Half a second lets the dialog close and the review screen return.
        idleFor(500);
        assertTrue(screen() instanceof ScreenReview);
        assertNull(settings().getTemplateByName("Gate 2"));
        assertTrue(view(R.id.review_info_text).isShown());
        await("the template and the unused server gone from the database",
                () -> templateRows().isEmpty() && rows("SELECT server_guid FROM servers WHERE server_guid = 'unused-server'").isEmpty());
        // Only the harness's own server is left.
        assertEquals(1, rows("SELECT server_guid FROM servers").size());
    }

    @Test
    public void theReviewSelectsOpensFullscreenReturnsAndSwitchesTemplates() throws Exception {
        openReview();
        createTemplate("Hall", R.string.template_two, "Yard");
        openPanel();
        createTemplate("Gate", R.string.template_four, "Entrance", "Yard");
        // The four-cell template is now shown, with Entrance and Yard in cells 1 and 2.
        VideoView2 entrance = (VideoView2) cellView("template_four_1");
        VideoView2 yard = (VideoView2) cellView("template_four_2");

        tap(entrance);
        assertTrue(entrance.isSelected());
        tap(yard);
        // Selecting one cell clears the selection of the other.
        assertTrue(yard.isSelected() && !entrance.isSelected());

        // double tap: full screen; back returns to the grid
        doubleTap(entrance);
        assertFullscreen(entrance, true);
        activity.onBackPressed();
        // A full second of looper time lets the cell return to its place in the grid.
        idleFor(1000);
        assertFullscreen(entrance, false);
        assertTrue(screen() instanceof ScreenReview);

        // a vertical drag dismisses the full screen cell
        doubleTap(entrance);
        assertFullscreen(entrance, true);
        dragDown(entrance, MotionEvent.ACTION_UP);
        assertFullscreen(entrance, false);

        // another template from the panel replaces the grid
        openPanel();
        Start.saveWindow(activity, "target/review-panel.png");
        tap(text("Hall"));
        assertEquals("Hall", activity.getSupportActionBar().getTitle());
        assertTrue(cellView("template_two_1") instanceof VideoView2);
        // The four-cell template's Entrance video is gone from the screen.
        assertTrue(text("Entrance\nplaying") == null);
    }

    @Test
    public void removingAnotherTemplateKeepsTheShownOne() throws Exception {
        openReview();
        createTemplate("Hall", R.string.template_two, "Yard");
        openPanel();
        createTemplate("Gate", R.string.template_four, "Entrance");
        ((ScreenReview) screen()).onTemplateRemoved(settings().getTemplateByName("Hall").getLocalId());
        // Hall, the template that is not shown, was removed directly through the screen; half a
        // second lets that settle.
        idleFor(500);
        assertNull(settings().getTemplateByName("Hall"));
        assertEquals("Gate", activity.getSupportActionBar().getTitle());
        // Gate stays on screen with its video cell.
        assertTrue(cellView("template_four_1") instanceof VideoView2);
    }

    @Test
    public void aDismissDragTheSystemCancelsStillEnds() throws Exception {
        openReview();
        createTemplate("Gate", R.string.template_four, "Entrance");
        VideoView2 entrance = (VideoView2) cellView("template_four_1");
        doubleTap(entrance);
        // A cancel instead of an up must end the dismiss gesture too.
        dragDown(entrance, MotionEvent.ACTION_CANCEL);
        assertFullscreen(entrance, false);
    }

    @Test
    public void theTariffButtonOpensTheChannelsTariff() throws Exception {
        openReview();
        createTemplate("Solo", R.string.template_one, "Yard");
        tap(text("Tariff"));
        assertTrue(screen() instanceof ScreenChannelTariffChange);
        // The tariff screen's view is a single TextView naming the channel; Yard's id begins with
        // channel-2@.
        assertTrue(((TextView) screen().getView()).getText().toString().startsWith(activity.getString(R.string.channel_label, "channel-2@")));
    }

    @Test
    public void theEditorKeepsItsTemplateAcrossRecreationAndSwapsItsLayoutWithTheOrientation() throws Exception {
        openReview();
        createTemplate("Gate", R.string.template_four, "Entrance");
        openPanel();
        tap(view(R.id.EditTemplateButton));

        activity.recreate();
        idleFor(500);
        // recreate builds a new activity, and the static context now points to it.
        assertTrue(activity != MainActivity.context);
        activity = (MainActivity) MainActivity.context;
        assertTrue(screen() instanceof ScreenTemplateEditor);
        // The navigation keeps section 1 selected across recreation.
        assertEquals(1, activity.getNavigationRoot().getCurrentScreenSection());
        assertEquals(activity.getString(R.string.edit_template), activity.getSupportActionBar().getTitle());
        await("the cameras", () -> text("Yard") != null);
        assertCells("template_four", "Entrance", "", "", "");
        // The typed name survives as well as the cells.
        assertTrue(text("Gate") != null);

        // Robolectric keeps the activity's controller in a private field of its shadow;
        // configurationChange on it applies the new qualifiers as the platform would.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        idleFor(500);
        // In landscape, TemplatesFill lays out its children side by side; in portrait, one above
        // the other.
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) view(R.id.TemplatesFill)).getOrientation());
        await("the cameras", () -> text("Yard") != null);
        assertCells("template_four", "Entrance", "", "", "");
        Start.saveWindow(activity, "target/editor-landscape.png");
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        idleFor(500);
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) view(R.id.TemplatesFill)).getOrientation());
    }

    // The app, as a user reaches it

    private void openReview() throws Exception {
        activity = Start.launch();
        // The review needs cameras, so the wait ends only when some added server is online with a
        // non-empty channel list.
        await("the server's cameras", () -> {
            for (String id : settings().getServerIds()) {
                Server server = settings().getStrongAddedServerById(id);
                if (server != null && server.isOnline() && server.getServerChannels() != null && !server.getServerChannels().isEmpty()) {
                    return true;
                }
            }
            return false;
        });
        tap(view(R.id.section_review));
        assertTrue(screen() instanceof ScreenReview);
    }

    private static Settings settings() {
        return StoredServerHarness.app().getSettings();
    }

    private Fragment screen() {
        // The fragment in the container is the current screen.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private View view(int id) {
        View view = activity.findViewById(id);
        // Fails the test at once if the id is not in the current layout.
        assertNotNull(view);
        return view;
    }

    /** The shown view with this text, or null. */
    private TextView text(String text) {
        List<TextView> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), text, found);
        // When several views show the same text, the first match in depth-first tree order wins.
        return found.isEmpty() ? null : found.get(0);
    }

    private static void collect(View view, String text, List<TextView> found) {
        // isShown is false for a hidden view and its whole subtree, so the walk skips those.
        if (!view.isShown()) {
            return;
        }
        // contentEquals compares the characters of any CharSequence, so spanned text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    private View cell(String position) {
        // Each editor and grid cell has an id named after its position, such as template_four_3,
        // and it is looked up by that name here.
        return view(activity.getResources().getIdentifier(position, "id", activity.getPackageName()));
    }

    private View cellView(String position) {
        // The cell's content is its first child: a VideoView2 for a camera and a plain View for an
        // empty slot.
        return ((ViewGroup) cell(position)).getChildAt(0);
    }

    /** The editor's cells as the cameras' names (the camera list's digit tells the cell). */
    private void assertCells(String pattern, String... names) {
        // Each camera's row shows, as its first child, the number of the cell holding that camera,
        // or an empty text. For names "", "", "Yard", "Entrance", Yard must show 3 and Entrance 4.
        for (String camera : new String[]{"Entrance", "Yard"}) {
            int at = java.util.Arrays.asList(names).indexOf(camera);
            TextView digit = (TextView) ((ViewGroup) text(camera).getParent()).getChildAt(0);
            assertEquals(camera, at < 0 ? "" : String.valueOf(at + 1), digit.getText().toString());
        }
        // A cell is selected exactly when a camera fills it.
        for (int n = 1; n <= names.length; n++) {
            assertEquals(pattern + "_" + n, !names[n - 1].isEmpty(), cellView(pattern + "_" + n).isSelected());
        }
    }

    /** Each stored cell as "name|position|channel". */
    private static List<String> templateRows() {
        // The channel id is cut before its first @, so a stored channel-2@... reads as channel-2.
        return rows("SELECT t.name || '|' || c.position || '|' || substr(c.channel_id, 1, instr(c.channel_id, '@') - 1)"
                + " FROM templates t JOIN template_channels c ON c.template_id = t.id ORDER BY t.name, c.position");
    }

    private static List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        // try-with-resources closes the cursor; only the first column of each row is kept.
        try (android.database.Cursor c = StoredServerHarness.app().getDatabase().getOpenHelper().getReadableDatabase().query(sql)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0));
            }
        }
        return rows;
    }

    // Touches go to the window as the platform sends them (DragDropManager wraps its callback).

    private static int[] center(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // A view at window position (10, 20) sized 100 by 60 gives (60, 50).
        return new int[]{at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    private void touch(int action, View view, long down) {
        int[] at = center(view);
        touchAt(action, at[0], at[1], down);
    }

    private void touchAt(int action, float x, float y, long down) {
        // All events of one gesture share the down time the caller passes; the event time is taken
        // now.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        // Sent to the decor view so that parent views can intercept it, as with a real touch.
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        // recycle returns the event to MotionEvent's pool once it has been dispatched.
        event.recycle();
    }

    private void doubleTap(View view) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, view, down);
        // Two short presses 100 ms apart, each with its own down time, fall within the double-tap
        // window; the last idle lets the full screen change finish.
        idleFor(50);
        touch(MotionEvent.ACTION_UP, view, down);
        idleFor(100);
        down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, view, down);
        idleFor(50);
        touch(MotionEvent.ACTION_UP, view, down);
        idleFor(1000);
    }

    private void tap(View view) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, view, down);
        idleFor(50);
        touch(MotionEvent.ACTION_UP, view, down);
        // Half a second after release lets clicks, dialogs and screen changes complete.
        idleFor(500);
    }

    /** A press on from, moves to to, release; held for a long press first if asked. */
    private void drag(View from, View to, boolean longPress) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, from, down);
        // 800 ms is longer than the platform's long-press timeout, so the long press fires before
        // the first move; 50 ms stays a plain press.
        idleFor(longPress ? 800 : 50);
        // The first move stays on the start view, and the second reaches the target.
        touch(MotionEvent.ACTION_MOVE, from, down);
        idleFor(50);
        touch(MotionEvent.ACTION_MOVE, to, down);
        idleFor(50);
        touch(MotionEvent.ACTION_UP, to, down);
        idleFor(500);
    }

    private void menu(int item) {
        Toolbar bar = activity.findViewById(R.id.action_bar);
        View action = bar.findViewById(item);
        // An item shown on the toolbar is tapped; an item in the overflow is run through the menu
        // directly.
        if (action != null) {
            tap(action);
        } else {
            bar.getMenu().performIdentifierAction(item, 0);
            idleFor(500);
        }
    }

    /** Add, a name, a pattern, the cameras in turn, Save. */
    private void createTemplate(String name, int pattern, String... cameras) {
        tap(view(R.id.AddTemplateButton));
        typeName(name);
        tap(text(activity.getString(pattern)));
        // Waits for the camera list, then taps the cameras in order so they fill cells 1, 2 and
        // onward.
        await("the cameras", () -> text("Yard") != null);
        for (String camera : cameras) {
            tap(text(camera));
        }
        menu(R.id.action_item_save_template);
        // Ends on the review screen, titled with the new name.
        assertEquals(name, activity.getSupportActionBar().getTitle());
    }

    /** A tap on the closed panel's handle. */
    private void openPanel() {
        View panel = view(R.id.TemplatesPanelFrame);
        // A non-zero translation means the panel is closed; an open panel is left alone.
        if (panel.getTranslationY() != 0) {
            int[] at = new int[2];
            panel.getLocationInWindow(at);
            long down = SystemClock.uptimeMillis();
            // The touch lands at the horizontal centre, halfway down the top padding, where the
            // handle is.
            touchAt(MotionEvent.ACTION_DOWN, at[0] + panel.getWidth() / 2f, at[1] + panel.getPaddingTop() / 2f, down);
            touchAt(MotionEvent.ACTION_UP, at[0] + panel.getWidth() / 2f, at[1] + panel.getPaddingTop() / 2f, down);
            idleFor(500);
        }
        // Either way, the panel must end fully open.
        assertEquals(0f, panel.getTranslationY(), 0f);
    }

    private void refused(int message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The latest dialog must still be showing the expected message; its positive button closes
        // it, and the editor stays on screen.
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(message), message(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(500);
        assertTrue(screen() instanceof ScreenTemplateEditor);
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Drags the view 400 px down and ends the gesture with endAction. */
    private void dragDown(View view, int endAction) {
        long down = SystemClock.uptimeMillis();
        int[] at = center(view);
        // Eleven events, from dy 0 to 400 in steps of 40, about one frame apart.
        for (int dy = 0; dy <= 400; dy += 40) {
            touchAt(dy == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, at[0], at[1] + dy, down);
            idleFor(16);
        }
        touchAt(endAction, at[0], at[1] + 400, down);
        idleFor(1000);
    }

    private void assertFullscreen(VideoView2 video, boolean fullscreen) {
        View cell = (View) video.getParent();
        // Full screen means the cell fills its parent in both width and height.
        assertEquals(fullscreen, cell.getWidth() == ((View) cell.getParent()).getWidth() && cell.getHeight() == ((View) cell.getParent()).getHeight());
    }

    private void typeName(String name) {
        // The name row opens a dialog with an edit field; the name is set there and accepted with
        // the positive button.
        tap(text(activity.getString(R.string.template_name)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(500);
    }

    private static void idleFor(long ms) {
        // Under the paused looper, nothing runs on the main thread until this advances its clock
        // and runs the tasks that fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

}
