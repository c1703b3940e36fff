/*
 * Tests an account's cloud cameras against a CloudStub and a VideoServerStub serving the channel
 * porch-1. The camera's device is registered in the cloud stub under a login before launch. start
 * has to run first in each test: it starts both stubs, stores the cloud address and launches the
 * app. signIn goes through the cloud screen. connectedCamera waits until the device's channel is
 * usable. From there the tests check the device's connection details and database rows, use the
 * channel in a template, the review grid and the pager, then publish, relink, share and unpublish
 * it. They also check that a demo account's edits are refused, and that signing out removes the
 * device. tearDown disables the cloud before stopping both stubs.
 */
package dssl.client.screens.cloudchannel;

import static dssl.client.StoredServerHarness.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import dssl.client.MainActivity;
import dssl.client.R;
import dssl.client.Start;
import dssl.client.StoredServerHarness;
import dssl.client.auth.Authentication;
import dssl.client.navigation.NavigationUtils.Destination;
import dssl.client.restful.ChannelId;
import dssl.client.restful.Cloud;
import dssl.client.restful.CloudCamera;
import dssl.client.restful.Server;
import dssl.client.restful.Template;
import dssl.client.stubs.cloud.CloudStub;
import dssl.client.stubs.videoserver.VideoServerStub;

/**
 * An account's cloud cameras, and publishing a cloud channel, signed in to the cloud's
 * replacement through the cloud screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class CloudCamerasTest {
    /**
     * LOGIN and PASSWORD are the credentials the cloud stub accepts; DEVICE is the guid the camera
     * is registered under in the account.
     */
    private static final String LOGIN = "owner@example.com", PASSWORD = "secret", DEVICE = "device-1";

    private final CloudStub cloudStub = new CloudStub(LOGIN, PASSWORD);
    /**
     * Serves a single channel, porch-1, named Porch.
     */
    private final VideoServerStub camera = new VideoServerStub("unused", "unused", new VideoServerStub.Channel("porch-1", "Porch"));
    /**
     * The id the tests use to reach the channel in navigation and in channel_statistics.
     */
    private final ChannelId channelId = new ChannelId("porch-1@CCID-" + DEVICE);
    private MainActivity activity;

    /**
     * The order matters: both stubs run and the camera is in the account before the address is
     * stored, and the address is stored before the app launches.
     */
    private MainActivity start(String login) throws Exception {
        cloudStub.start();
        camera.start();
        // Registers the camera under the given login, which lets the demo test put it in the demo
        // account instead.
        cloudStub.addCamera(login, DEVICE, "Porch camera", camera);
        PreferenceManager.getDefaultSharedPreferences(StoredServerHarness.app().getContext()).edit()
                .putString(Authentication.PREFERENCE_KEY_CLOUD_ADDRESS, cloudStub.url()).commit();
        activity = Start.launch();
        return activity;
    }

    /** The setup section's cloud entry. */
    private void openCloudScreen() {
        activity.findViewById(R.id.section_setup).performClick();
        // The click's navigation may be posted, so each step waits for the next screen's view to
        // appear.
        await("the setup section", () -> activity.findViewById(R.id.setup_cloud_login) != null);
        activity.findViewById(R.id.setup_cloud_login).performClick();
        await("the cloud screen", () -> activity.findViewById(R.id.cloud_sign_button) != null);
    }

    /** Login and password, Done. */
    private void signIn(String login, String password) {
        openCloudScreen();
        ((TextInputLayout) activity.findViewById(R.id.cloud_editable_login)).getEditText().setText(login);
        EditText passwordField = ((TextInputLayout) activity.findViewById(R.id.cloud_editable_password)).getEditText();
        passwordField.setText(password);
        // Done on the password keyboard signs in, as on the cloud screen itself.
        passwordField.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private CloudCamera connectedCamera() {
        // The lambda yields null until the device exists, is online and porch-1's main stream is
        // available, and await then returns the device.
        return await("the cloud camera online", () -> {
            CloudCamera c = Cloud.getInstance().getCameraByDeviceGuid(DEVICE);
            return c != null && c.isOnline() && c.getServerChannels().get("porch-1").isMainStreamAvailable() ? c : null;
        });
    }

    @After
    public void tearDown() {
        // The cloud is disabled before the stubs stop, so the app is not left connected to them.
        Cloud.getInstance().disable();
        cloudStub.stop();
        camera.stop();
    }

    @Test
    public void theAccountsCamerasConnectThroughTheTubeAndTheirChannelsJoinTheApp() throws Exception {
        start(LOGIN);
        signIn(LOGIN, PASSWORD);
        CloudCamera device = connectedCamera();

        // Reached at the tunnel end the cloud named, logged in with the cloud's node session.
        assertEquals("http://", device.scheme);
        assertEquals(VideoServerStub.host(), device.address);
        assertEquals(camera.startTunnelEnd(), device.getSdkPort());
        assertEquals(1, camera.sessionCount());
        assertEquals(LOGIN, device.getUser());
        // The password is a session string with this prefix, not the account password.
        assertTrue(device.getPassword().startsWith("CLOUDPLAINSID "));
        // One placeholder row, read as guid|name|user joined in SQL.
        assertEquals(List.of("device-1|Porch camera|" + LOGIN), rows("SELECT guid || '|' || name || '|' || user FROM camera_placeholders"));
        // One channel row with origin 2, tied to the device's guid.
        assertEquals(List.of("porch-1|" + DEVICE), rows("SELECT guid || '|' || server_guid FROM channels WHERE origin = 2"));

        // The template editor lists the channel under the cloud; saved into the template, the
        // review grid shows it.
        Template template = new Template();
        template.setName("Cloud");
        activity.getNavigationRoot().navigateTo(new Destination.TemplateEditor(template, "New"));
        ListView list = await("the channel list", () -> {
            ListView l = activity.findViewById(R.id.ChannelPreviewList);
            return l != null && texts(l).contains("Porch") ? l : null;
        });
        // The channel is listed under an entry ending with the cloud's name.
        assertTrue(texts(list).stream().anyMatch(t -> t.endsWith(Cloud.getInstance().getName())));
        // Clicking the channel_1 view that shows Porch selects the channel for the template.
        find(list, v -> v.getId() == R.id.channel_1 && texts(v).contains("Porch")).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_item_save_template);
        // The editor is gone once its list view has left the window after the save.
        await("the editor closed", () -> activity.findViewById(R.id.ChannelPreviewList) == null);
        activity.findViewById(R.id.section_review).performClick();
        // The grid's texts include "Porch\nplaying", taken as the channel being shown and playing.
        await("the review grid", () -> texts(activity.findViewById(R.id.container)).contains("Porch\nplaying"));

        // A page of the pager shows the channel and counts a view of it.
        activity.getNavigationRoot().navigateTo(new Destination.VideoPager(new ChannelId[]{channelId}, 0, false, null));
        await("the pager page", () -> texts(activity.findViewById(R.id.video_pager)).contains("Porch\nplaying"));
        // The id is concatenated into the SQL, and the view count must reach exactly 1.
        await("the view counted", () -> rows("SELECT viewCount FROM channel_statistics WHERE guid = '" + channelId.getId() + "'").equals(List.of("1")));

        // Signed out, the cloud is disabled: its cameras and placeholders go.
        openCloudScreen();
        activity.findViewById(R.id.cloud_sign_button).performClick();
        // Sign-out clears the placeholders asynchronously. The device object then reports the
        // inactive cloud-camera state, and the cloud no longer returns it.
        await("placeholders cleared", () -> rows("SELECT guid FROM camera_placeholders").isEmpty());
        assertEquals(Server.AvailabilityState.INACTIVE_CLOUD_CAMERA, device.getAvailability());
        assertEquals(null, Cloud.getInstance().getCameraByDeviceGuid(DEVICE));
        assertTrue(rows("SELECT guid FROM channels WHERE origin = 2").isEmpty());
    }

    @Test
    public void aCloudChannelIsPublishedFromItsSetupEditedGivenANewLinkSharedAndUnpublished() throws Exception {
        start(LOGIN);
        signIn(LOGIN, PASSWORD);
        connectedCamera();
        activity.getNavigationRoot().navigateTo(new Destination.ChannelSetup(channelId, null));
        View entry = await("the publishing entry", () -> activity.findViewById(R.id.channel_setup_publish));
        entry.performClick();
        // The switch is only used once it is enabled, after the publishing description has loaded.
        SwitchCompat main = await("the description", () -> {
            SwitchCompat s = activity.findViewById(R.id.publish_camera_enable);
            return s != null && s.isEnabled() ? s : null;
        });
        // Unpublished at first, with the settings block hidden until the switch is on.
        assertFalse(main.isChecked());
        assertEquals(View.GONE, activity.findViewById(R.id.publish_camera_settings_ll).getVisibility());

        // Switched on, edited and saved: published, every edit stored.
        main.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.publish_camera_settings_ll).getVisibility());
        type(R.id.publish_camera_title, "Porch live");
        type(R.id.publish_camera_description, "The front door");
        type(R.id.publish_camera_additonal_text, "Open 9 to 5");
        type(R.id.publish_camera_additonal_link, "https://example.com/shop");
        activity.findViewById(R.id.publish_camera_window_size).performClick();
        ListView sizes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks the item at position 2 of the size dialog's list, which the screen shows as
        // 1024x768.
        sizes.performItemClick(sizes.getAdapter().getView(2, null, sizes), 2, 2);
        assertEquals("1024x768", ((TextView) activity.findViewById(R.id.publish_camera_window_size)).getText().toString());
        ((CheckBox) activity.findViewById(R.id.publish_camera_share_archive)).setChecked(true);
        activity.findViewById(R.id.save_changes_apply).performClick();
        awaitToast("Changes accepted");
        CloudStub.Publishing published = cloudStub.publishing("porch-1");
        assertTrue(published.active);
        // All the saved fields are compared as one joined string; the last two are archive sharing
        // (checked) and audio (never set).
        assertEquals("Porch live|The front door|Open 9 to 5|https://example.com/shop|1024x768|true|false",
                String.join("|", published.title, published.description, published.additionalText, published.additionalLink,
                        published.resX + "x" + published.resY, "" + published.allowArchive, "" + published.allowAudio));

        // A new link: the first goes straight through, the next one asks first.
        activity.findViewById(R.id.publish_apply_recreate).performClick();
        // Waits until the stub has a link guid and the shown link ends with it.
        String first = await("the public link", () -> linkGuidShown(published.linkGuid));
        activity.findViewById(R.id.publish_apply_recreate).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the stub's guid has changed from the first one and the shown link ends with
        // the new guid.
        String second = await("a new public link", () -> first.equals(published.linkGuid) ? null : linkGuidShown(published.linkGuid));
        // The expected link is the stub's host under https, with /tube/, the guid and ?lang=en.
        String link = "https://" + cloudStub.url().substring("http://".length()) + "/tube/" + second + "?lang=en";
        assertEquals(link, ((TextView) activity.findViewById(R.id.published_link)).getText().toString());
        // The embed code uses the /embed/ path and the chosen 1024x768 size.
        assertEquals("<iframe width=\"1024\" height=\"768\" src=\"" + link.replace("/tube/", "/embed/")
                + "\" frameborder=\"0\" allowfullscreen></iframe>", ((TextView) activity.findViewById(R.id.published_iframe_text)).getText().toString());
        Start.saveWindow(activity, "target/publish.png");

        // The link and the embed code are offered to share.
        activity.findViewById(R.id.published_link).performClick();
        assertEquals(link, sharedText());
        activity.findViewById(R.id.published_iframe_text).performClick();
        assertTrue(sharedText().startsWith("<iframe"));

        // Switched off and saved: no longer published.
        main.performClick();
        activity.findViewById(R.id.save_changes_apply).performClick();
        awaitToast("The channel is no longer published");
        assertFalse(published.active);
    }

    @Test
    public void aDemoAccountsEditsAreRefused() throws Exception {
        // The camera sits in the demo account, which the demo button signs in to.
        start(CloudStub.DEMO_USER);
        openCloudScreen();
        activity.findViewById(R.id.demo_button).performClick();
        connectedCamera();
        // Opens the channel setup straight on its publishing page.
        activity.getNavigationRoot().navigateTo(new Destination.ChannelSetup(channelId, ScreenChannelSetup.ChannelSettingsScreens.PUBLISH));
        SwitchCompat main = await("the description", () -> {
            SwitchCompat s = activity.findViewById(R.id.publish_camera_enable);
            return s != null && s.isEnabled() ? s : null;
        });
        main.performClick();
        type(R.id.publish_camera_title, "Mine now");
        activity.findViewById(R.id.save_changes_apply).performClick();
        awaitToast("The demo account cannot be changed");
        // The refusal happens in the app: no publish request reaches the stub and the title stays
        // empty.
        assertFalse(cloudStub.requestLog().contains("/publishing/publish"));
        assertEquals("", cloudStub.publishing("porch-1").title);
    }

    // ---- helpers ----

    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private void awaitToast(String text) {
        // Only the most recent toast is compared, so an earlier one can be missed if a later toast
        // follows it.
        await("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The guid, once the public link shown ends with it. */
    private String linkGuidShown(String guid) {
        String shown = ((TextView) activity.findViewById(R.id.published_link)).getText().toString();
        // Yields null for an empty guid, while the share block is hidden, or while the shown link
        // does not end with the guid.
        return !guid.isEmpty() && activity.findViewById(R.id.share_as_layout).isShown() && shown.endsWith("/tube/" + guid + "?lang=en") ? guid : null;
    }

    private String sharedText() {
        // Takes the next started activity, checks that it is a chooser, and reads the text of the
        // intent it wraps.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    private static List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        // Collects each row's first column as a string, in query order.
        try (Cursor c = StoredServerHarness.app().getDatabase().getOpenHelper().getReadableDatabase().query(sql)) {
            while (c.moveToNext()) rows.add(c.getString(0));
        }
        return rows;
    }

    /**
     * Collects the texts of a view tree depth first, a parent's text before its children's.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /**
     * Returns the first view in pre-order that matches, or null when none does.
     */
    static View find(View view, Predicate<View> which) {
        if (which.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), which);
                if (found != null) return found;
            }
        }
        return null;
    }
}
