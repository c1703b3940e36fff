/*
 * Drives the cloud sign-in screen under Robolectric, from the app's launch. Each test starts a
 * CloudStub, commits its address into the cloud-address preference, launches MainActivity, and
 * reaches ScreenCloud through the bottom navigation's setup section. Tests type into the fields,
 * click buttons or return picker results, then check four things: the connection-state text, the
 * Cloud singleton, the shared preferences, and the stub's sessions together with the cloud_users
 * table. The main looper only runs queued work when idle() is called, so every UI step is followed
 * by it. Results produced on other threads are waited for with await. Cloud, the remote-config
 * defaults and MainActivity.screen_history are app-wide, which is why tearDown resets them in a
 * fixed order.
 */
package dssl.client.screens;

import static dssl.client.StoredServerHarness.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import dssl.client.MainActivity;
import dssl.client.R;
import dssl.client.Start;
import dssl.client.TrassirApp;
import dssl.client.auth.Authentication;
import dssl.client.featuretoggle.FeatureToggleRegistry;
import dssl.client.restful.ChannelId;
import dssl.client.restful.Cloud;
import dssl.client.screens.archive.ScreenArchive;
import dssl.client.screens.cloud.ScreenCloudRegistrationForms;
import dssl.client.stubs.cloud.CloudStub;

/**
 * The cloud sign-in's jobs, from the app's start: the setup section, its cloud entry, then as a
 * user would, against the cloud's replacement.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreenCloudTest {
    /**
     * The only credentials the stub accepts; any other password is rejected with the error text
     * checked in the wrong-password test.
     */
    private static final String USER = "user@example.com", PASSWORD = "secret";

    /**
     * JUnit builds a new instance per test, so every test gets its own stub with no earlier
     * sessions or request log.
     */
    private final CloudStub stub = new CloudStub(USER, PASSWORD);
    /**
     * Read directly in assertions with the raw key strings, so a renamed key in the app breaks
     * these checks.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TrassirApp.getInstance());
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The stub must be running before its url() is stored, and the address is committed
        // synchronously so it is in place before the app launches.
        stub.start();
        prefs.edit().putString(Authentication.PREFERENCE_KEY_CLOUD_ADDRESS, stub.url()).commit();
        activity = Start.launch();
    }

    @After
    public void tearDown() {
        // One test turns the registration toggle on, so it is reset to off for the tests that
        // follow.
        FirebaseRemoteConfig.getInstance().setDefaults(Map.of(FeatureToggleRegistry.REGISTRATION_ENABLED, false));
        // The screen leaves the app-wide cloud subscription when it goes.
        activity.getNavigationRoot().navigateBackToRoot();
        // Runs the queued back-navigation before the cloud is disabled, and the cloud is disabled
        // before the stub stops, so nothing is still talking to a stopped stub.
        idle();
        cloud().disable();
        stub.stop();
    }

    @Test
    public void signInWithLoginAndPasswordConnectsReturnsToRootAndSaves() throws Exception {
        openCloud();
        assertEquals(View.GONE, view(R.id.google_sign_in_button).getVisibility()); // no account picker on the host
        // Attached before any typing so every state text the screen shows during sign-in is
        // captured in order.
        List<String> states = record(view(R.id.cloud_connection_state));
        // The login is padded with spaces, yet the saved preference and the stub's session hold
        // the bare address, so the spaces must be dropped before sign-in.
        type(R.id.cloud_editable_login, " " + USER + " ");
        type(R.id.cloud_editable_password, PASSWORD);
        // Done on the password keyboard starts sign-in without the button.
        field(R.id.cloud_editable_password).getEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Checked before any idling: the connecting text is set synchronously by the editor
        // action.
        assertEquals("Connecting…", text(R.id.cloud_connection_state));

        // Returning to ScreenSetup is the sign-of success on the password path, unlike the Google
        // path, which stays on the screen.
        await("the root screen", () -> current() instanceof ScreenSetup);
        assertTrue(cloud().isOnline());
        // The cloud's own Running state comes from another thread, so only its end is certain.
        assertEquals("Connected", states.get(states.size() - 1));
        assertTrue(states.contains("Connecting…"));
        assertTrue(prefs.getBoolean("preference_key_cloud_enable", false));
        assertEquals(USER, prefs.getString("preference_key_cloud_account", null));
        assertEquals(PASSWORD, prefs.getString("preference_key_cloud_password", null));
        // Exactly one session: a single sign-in, with no retry.
        assertEquals(List.of(USER), stub.sessions());
        // The user row is written asynchronously after sign-in, so it is waited for rather than
        // read at once.
        await("the stored cloud user", () -> cloudUsers().equals(List.of(USER)));

        // The entry again: the signed-in screen.
        openCloud();
        // Reopened while online, the screen shows the signed-in state: the button reads Sign out,
        // the login is locked and the demo button is hidden but keeps its space.
        assertEquals("Connected", text(R.id.cloud_connection_state));
        assertEquals("Sign out", text(R.id.cloud_sign_button));
        assertFalse(field(R.id.cloud_editable_login).getEditText().isEnabled());
        assertEquals(View.INVISIBLE, view(R.id.demo_button).getVisibility());
        Start.saveWindow(activity, "target/cloud-signed-in.png");
    }

    @Test
    public void wrongPasswordShowsTheCloudsErrorAndAnEmptyLoginDisables() throws Exception {
        openCloud();
        type(R.id.cloud_editable_login, USER);
        type(R.id.cloud_editable_password, "wrong");
        view(R.id.cloud_sign_button).performClick();

        // The stub's rejection reaches the state text behind a "Not connected: " prefix, and the
        // screen does not navigate away.
        await("the error", () -> text(R.id.cloud_connection_state).equals("Not connected: invalid username or password"));
        assertTrue(current() instanceof ScreenCloud);
        assertEquals("Sign in", text(R.id.cloud_sign_button));
        assertTrue(stub.sessions().isEmpty());
        assertTrue(cloudUsers().isEmpty());

        // Login requests are counted before the empty-login click, so it can be shown that no new
        // /login request follows.
        int logins = logins();
        type(R.id.cloud_editable_login, "");
        view(R.id.cloud_sign_button).performClick();
        idle();
        // An empty login turns the cloud off and stores that, instead of attempting a sign-in.
        assertFalse(cloud().enable);
        assertTrue(cloud().isDisabledConnection());
        assertFalse(prefs.getBoolean("preference_key_cloud_enable", true));
        assertEquals(logins, logins());
        assertEquals("Sign in", text(R.id.cloud_sign_button));
    }

    @Test
    public void signOutDisablesTheCloudClearsTheWallAndShowsTheHint() throws Exception {
        // Signs in through Cloud directly, then opens the screen already connected.
        signedIn();
        openCloud();
        // Seeds a wall pager state and an archive state so that sign-out clearing them can be
        // observed.
        MainActivity.screen_history.wallVideoPagerState = new ScreenVideoPager.State(new ChannelId("channel-1", "server-1"));
        MainActivity.screen_history.archiveStates.put(0, new ScreenArchive.State());
        view(R.id.cloud_sign_button).performClick();
        idle();

        assertFalse(cloud().enable);
        assertTrue(cloud().isDisabledConnection());
        assertEquals(Cloud.AuthenticationMethod.NONE, cloud().getAuthenticationMethod());
        assertNull(MainActivity.screen_history.wallVideoPagerState);
        assertNull(MainActivity.screen_history.archiveStates.get(0));
        // After sign-out the state text is the sign-out hint, not "Not connected".
        assertEquals(activity.getString(R.string.hint_cloud_signout), text(R.id.cloud_connection_state));
        assertEquals("Sign in", text(R.id.cloud_sign_button));
        assertTrue(field(R.id.cloud_editable_login).getEditText().isEnabled());
        assertFalse(prefs.getBoolean("preference_key_cloud_enable", true));
    }

    @Test
    public void demoAccountFillsTheFieldsSignsInAndBlanksThePassword() throws Exception {
        openCloud();
        // The demo button fills the login with the demo_user string, leaves the password empty and
        // signs in on its own.
        view(R.id.demo_button).performClick();
        assertEquals(activity.getString(R.string.demo_user), text(R.id.cloud_editable_login));
        assertEquals("", text(R.id.cloud_editable_password));

        await("the root screen", () -> current() instanceof ScreenSetup);
        assertTrue(cloud().isOnline());
        assertTrue(cloud().isDemoAccount());
        assertEquals(List.of(activity.getString(R.string.demo_user)), stub.sessions());
    }

    @Test
    public void googleSignInPutsTheHostsAccountInTheLoginAndSignsIn() throws Exception {
        // Registers an activity that answers GoogleSignIn.ACTION_SIGN_IN with the default
        // category. Once the intent resolves, the Google button is shown; in the other tests it
        // stays GONE.
        ComponentName picker = new ComponentName("host.accounts", "host.accounts.Picker");
        IntentFilter filter = new IntentFilter(GoogleSignIn.ACTION_SIGN_IN);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(picker);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(picker, filter);
        // The stub accepts token-1 for this address, so the later OK result can open a session.
        stub.addGoogleAccount("someone@example.org", "token-1");
        openCloud();
        type(R.id.cloud_editable_login, USER);

        // Cancelled in the picker: the fields stay, the button is back.
        view(R.id.google_sign_in_button).performClick();
        // The picker state text is set at the click, before any result arrives.
        assertEquals("Choosing a Google account…", text(R.id.cloud_connection_state));
        // A cancelled result changes nothing: the typed login stays and the cloud is not enabled.
        pickerReturns(Activity.RESULT_CANCELED, null);
        assertEquals(USER, text(R.id.cloud_editable_login));
        assertTrue(view(R.id.google_sign_in_button).isEnabled());
        assertFalse(cloud().enable);

        view(R.id.google_sign_in_button).performClick();
        // An OK result carries the chosen email and id token as extras; the email replaces the
        // typed login.
        pickerReturns(Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, "someone@example.org")
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "token-1"));
        assertEquals("someone@example.org", text(R.id.cloud_editable_login));
        await("the Google session", () -> text(R.id.cloud_connection_state).equals("Connected"));
        assertEquals(List.of("someone@example.org"), stub.sessions());
        assertEquals(Cloud.AuthenticationMethod.GOOGLE, cloud().getAuthenticationMethod());
        // Not a sign-in of the password path: the screen stays, with no password field.
        assertTrue(current() instanceof ScreenCloud);
        // A Google session hides both the password field and the Google button.
        assertEquals(View.GONE, view(R.id.cloud_editable_password).getVisibility());
        assertEquals(View.GONE, view(R.id.google_sign_in_button).getVisibility());
    }

    @Test
    public void registrationShowsWithTheToggleWhileNotConnectedAndOpensTheForms() throws Exception {
        openCloud();
        // With the toggle off (the tearDown default), registration is hidden.
        assertEquals(View.GONE, view(R.id.cloud_register_button).getVisibility());
        back();

        FirebaseRemoteConfig.getInstance().setDefaults(Map.of(FeatureToggleRegistry.REGISTRATION_ENABLED, true));
        // With the toggle on but connected, registration is still hidden; it only shows once the
        // cloud is disabled.
        signedIn();
        openCloud();
        assertEquals(View.GONE, view(R.id.cloud_register_button).getVisibility());
        back();

        cloud().disable();
        openCloud();
        assertEquals(View.VISIBLE, view(R.id.cloud_register_button).getVisibility());
        view(R.id.cloud_register_button).performClick();
        idle();
        assertTrue(current() instanceof ScreenCloudRegistrationForms);
        // The forms screen sets its own title in the action bar.
        assertEquals(activity.getString(R.string.title_cloud_registration_forms), activity.getSupportActionBar().getTitle());
    }

    // ---- the user's steps ----

    /** The setup section through the bottom navigation, then its cloud entry. */
    private void openCloud() {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.section_setup);
        // Lets the section switch run before the setup screen's cloud entry is looked up in it.
        idle();
        current().requireView().findViewById(R.id.setup_cloud_login).performClick();
        idle();
        // Every caller relies on this: after openCloud the current fragment is ScreenCloud.
        assertTrue(current() instanceof ScreenCloud);
    }

    private void back() {
        activity.onBackPressed();
        idle();
    }

    private void type(int layout, String text) {
        // Sets the text through the layout's EditText so its text watchers fire as for real input.
        field(layout).getEditText().setText(text);
    }

    private void pickerReturns(int resultCode, Intent data) {
        // Takes the activity most recently started for a result, checks it was the sign-in
        // request, and hands it the result the picker would return.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, started.intent.getAction());
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        idle();
    }

    /** A cloud the user signed in to before this screen opened. */
    private void signedIn() {
        // Goes through Cloud without the screen; the await returns only once the session is
        // online.
        cloud().setCredentials(USER, PASSWORD);
        cloud().setAuthenticationMethod(Cloud.AuthenticationMethod.EMAIL);
        cloud().enable();
        await("the cloud session", () -> cloud().isOnline());
    }

    // ---- what the screen shows ----

    private Screen current() {
        // The screen is whatever fragment currently fills the activity's container.
        return (Screen) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private <T extends View> T view(int id) {
        // The generic return type is unchecked: asking for the wrong view type fails with a
        // ClassCastException at the caller.
        return current().requireView().findViewById(id);
    }

    private TextInputLayout field(int id) {
        return view(id);
    }

    private String text(int id) {
        View v = view(id);
        // For a TextInputLayout the text is read from its EditText; any other view must be a
        // TextView.
        return String.valueOf(v instanceof TextInputLayout ? ((TextInputLayout) v).getEditText().getText() : ((TextView) v).getText());
    }

    /**
     * Keeps each new text only when it differs from the last one kept. For example, "Connecting…",
     * "Connecting…", "Connected" is stored as ["Connecting…", "Connected"].
     */
    private static List<String> record(TextView view) {
        List<String> texts = new ArrayList<>();
        view.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) {
                if (texts.isEmpty() || !texts.get(texts.size() - 1).equals(s.toString())) texts.add(s.toString());
            }
        });
        return texts;
    }

    private int logins() {
        // Counts the stub's logged paths equal to "/login".
        return (int) stub.requestLog().stream().filter("/login"::equals).count();
    }

    private static Cloud cloud() {
        return Cloud.getInstance();
    }

    private static List<String> cloudUsers() {
        List<String> users = new ArrayList<>();
        // Reads cloud_users with raw SQL, one username per row, in the order the query returns
        // them.
        try (Cursor cursor = TrassirApp.getInstance().getAppComponent().getDatabase().getOpenHelper().getReadableDatabase()
                .query("SELECT username FROM cloud_users")) {
            while (cursor.moveToNext()) users.add(cursor.getString(0));
        }
        return users;
    }

    private static void idle() {
        // Runs the main looper's tasks that are due now, without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
