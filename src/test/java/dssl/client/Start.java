/*
 * The start test and the other Robolectric tests share launch, taking its MainActivity once a
 * stored video server is connected. launch builds the stub once and keeps it in the static field.
 * It stores the row and connects again on every call, since Robolectric sets the app up anew for
 * each test. The start test adds a cloud stub and reports the first screen: collectTexts gathers
 * its texts and saveWindow draws it.
 */
package dssl.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import dssl.client.auth.Authentication;
import dssl.client.db.data.ServerStatistics;
import dssl.client.db.entity.ServerEntity;
import dssl.client.di.AppComponent;
import dssl.client.restful.DeviceFactory;
import dssl.client.stubs.cloud.CloudStub;
import dssl.client.stubs.videoserver.VideoServerStub;

/**
 * The program's start under Robolectric, the Android host here (README):
 * {@code mvn -B -ntp test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false}.
 * It starts the video server's replacement on the loopback address, stores it as the app's
 * server, starts the cloud's replacement with one account and points the cloud address setting
 * at it, builds MainActivity to resumed, prints both addresses, the cloud's account, the title and
 * the texts on the screen, and saves the window as target/start.png. The default test run leaves
 * it out (pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    static final String USER = "admin";
    static final String PASSWORD = "admin";
    static final String CLOUD_USER = "user@example.com";
    static final String CLOUD_PASSWORD = "secret";

    private static VideoServerStub server;

    /**
     * The host's part, also for the tests: the server runs once per JVM on a port it chooses, and
     * each app gets it stored as a server the user added.
     */
    public static MainActivity launch() throws IOException, InterruptedException {
        // The first launch in the JVM builds and starts the stub with two channels; later launches
        // reuse it and its port.
        if (server == null) {
            server = new VideoServerStub(USER, PASSWORD,
                    new VideoServerStub.Channel("channel-1", "Entrance"), new VideoServerStub.Channel("channel-2", "Yard"));
            server.start();
        }
        AppComponent component = TrassirApp.getInstance().appComponent;
        // Row id 1 with the stub's own GUID, name, host and port and the admin login, built anew
        // for each launch.
        ServerEntity entity = new ServerEntity(1, server.guid(), DeviceFactory.REGISTRATOR_TYPE, server.name(), server.name(),
                VideoServerStub.host(), server.port(), null, USER, PASSWORD, null, null, false, false, true, true,
                new ServerStatistics(0, 0.0));
        // Room refuses the main thread.
        Thread store = new Thread(() -> component.getDatabase().getServersDao().insert(entity));
        store.start();
        // join waits until the row is stored, so connectStoredServers below finds it.
        store.join();
        // The app connects its stored servers when it starts, which was before the server was stored.
        component.getCloudConnectionManager().connectStoredServers();
        // setup runs create, start and resume and makes the window visible; idle then runs what
        // those steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The server that launch() stores (null before the first launch). */
    public static VideoServerStub server() {
        return server;
    }

    @Test
    public void start() throws Exception {
        CloudStub cloud = new CloudStub(CLOUD_USER, CLOUD_PASSWORD);
        cloud.start();
        // commit writes at once, so the cloud address is in place before the activity starts.
        PreferenceManager.getDefaultSharedPreferences(TrassirApp.getInstance()).edit()
                .putString(Authentication.PREFERENCE_KEY_CLOUD_ADDRESS, cloud.url()).commit();
        MainActivity activity = launch();
        // LinkedHashSet keeps texts in the order they are first met and drops repeats.
        Set<String> screen = new LinkedHashSet<>();
        Set<String> bottom = new LinkedHashSet<>();
        collectTexts(activity.findViewById(R.id.container), screen);
        collectTexts(activity.findViewById(R.id.bottom_navigation), bottom);
        System.out.println("Server: " + VideoServerStub.host() + ":" + server.port());
        System.out.println("Cloud: " + cloud.url() + ", account " + CLOUD_USER + ", password " + CLOUD_PASSWORD);
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        System.out.println("Screen: " + screen);
        System.out.println("Bottom navigation: " + bottom);

        saveWindow(activity, "target/start.png");
        System.out.println("Window: target/start.png");
    }

    /**
     * Draws the activity's window into a PNG file.
     */
    public static void saveWindow(Activity activity, String path) throws IOException {
        View window = activity.getWindow().getDecorView();
        // The decor view's size after layout; with the w360dp-h640dp-xhdpi qualifiers (density 2),
        // the screen is 720 × 1280 px.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // The class's NATIVE graphics mode is what makes this draw real pixels.
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectTexts(View view, Set<String> texts) {
        // A hidden view and everything under it are skipped, so only visible texts count.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth first, in child order.
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
