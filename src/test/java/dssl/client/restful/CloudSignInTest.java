package dssl.client.restful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import dssl.client.TrassirApp;
import dssl.client.auth.Authentication;
import dssl.client.eventbus.Subscribe;
import dssl.client.eventbus.UiThread;
import dssl.client.events.SessionAvailableEvent;
import dssl.client.events.SubscriptionWindow;
import dssl.client.stubs.cloud.CloudStub;
import dssl.client.util.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Cloud's sign-in, through the app component's Cloud, against the cloud's replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSignInTest {

    private final CloudStub stub = new CloudStub("user@example.com", "secret");
    private final TrassirApp app = TrassirApp.getInstance();
    private final Cloud cloud = app.getAppComponent().getCloud();
    private final List<Subscribe.Tags> heard = Collections.synchronizedList(new ArrayList<>());
    private final Object listener = new Object() {
        @Subscribe(tagged = Subscribe.Tags.Running)
        @UiThread
        public void running(SessionAvailableEvent event) { heard.add(Subscribe.Tags.Running); }

        @Subscribe(tagged = Subscribe.Tags.Complete)
        @UiThread
        public void complete(SessionAvailableEvent event) { heard.add(Subscribe.Tags.Complete); }

        @Subscribe(tagged = Subscribe.Tags.Failed)
        @UiThread
        public void failed(SessionAvailableEvent event) { heard.add(Subscribe.Tags.Failed); }
    };

    @Before
    public void setUp() throws Exception {
        stub.start();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(Authentication.PREFERENCE_KEY_CLOUD_ADDRESS, stub.url()).commit();
        SubscriptionWindow.getCloudSubscription().subscribe(listener);
        heard.clear();
    }

    @After
    public void tearDown() {
        SubscriptionWindow.getCloudSubscription().unsubscribe(listener);
        cloud.disable();
        stub.stop();
    }

    @Test
    public void signInConnectsAndStoresTheUser() {
        signIn("user@example.com", "secret");
        waitUntil(() -> cloud.getAvailability() == Server.AvailabilityState.AVAILABLE && heard.contains(Subscribe.Tags.Complete));

        assertTrue(cloud.isOnline());
        assertFalse(cloud.getCurrentSid().isEmpty());
        assertEquals(Collections.singletonList("user@example.com"), stub.sessions());
        assertEquals(Subscribe.Tags.Running, heard.get(0));
        assertEquals("Connected", UiUtils.getLocalizedConnectionState(cloud, app.getResources()));
        waitUntil(() -> storedCloudUsers().contains("user@example.com"));
        // the core's steps after a login
        waitUntil(() -> stub.requestLog().containsAll(List.of("/version", "/settings/name")));
        waitUntil(() -> "user@example.com".equals(cloud.name));

        cloud.logout();
        waitUntil(() -> stub.sessions().isEmpty());
        assertFalse(cloud.isOnline());
        assertTrue(stub.requestLog().contains("/logout"));
    }

    @Test
    public void wrongPasswordShowsTheCloudsError() {
        signIn("user@example.com", "wrong");
        waitUntil(() -> cloud.getAvailability() == Server.AvailabilityState.INACTIVE_CONNECTION);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(cloud.isOnline());
        assertEquals("invalid username or password", cloud.last_error);
        assertEquals("Not connected: invalid username or password", UiUtils.getLocalizedConnectionState(cloud, app.getResources()));
        assertEquals(List.of(Subscribe.Tags.Running, Subscribe.Tags.Failed), heard);
        assertTrue(stub.sessions().isEmpty());
        assertTrue(storedCloudUsers().isEmpty());
    }

    /** What ScreenCloud does on sign-in. */
    private void signIn(String login, String password) {
        cloud.setCredentials(login, password);
        cloud.setAuthenticationMethod(Cloud.AuthenticationMethod.EMAIL);
        cloud.setSilentLogin(false);
        cloud.enable();
    }

    private List<String> storedCloudUsers() {
        List<String> users = new ArrayList<>();
        try (Cursor cursor = app.getAppComponent().getDatabase().getOpenHelper().getReadableDatabase()
                .query("SELECT username FROM cloud_users")) {
            while (cursor.moveToNext()) users.add(cursor.getString(0));
        }
        return users;
    }

    private static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }
}
