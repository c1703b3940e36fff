package dssl.client;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The single activity. Here only the static helpers the core uses; the start issue completes it.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The application context until the activity is created, then the activity.
     */
    public static Context context;

    /**
     * The process is started for a launch, so it counts as in the foreground until the activity
     * stops.
     */
    private static volatile boolean inForeground = true;

    private static final ScheduledExecutorService delayedExecutor = new ScheduledThreadPoolExecutor(1, runnable -> {
        Thread thread = new Thread(runnable, "Delayed");
        thread.setDaemon(true);
        return thread;
    });

    public static boolean isInForegroundApp() {
        return inForeground;
    }

    public static void runOnBackgroundThread(Runnable runnable, String threadName) {
        new Thread(runnable, threadName).start();
    }

    /**
     * Runs the task once, on a background thread, after the delay.
     */
    public static void runOnBackgroundThread(Runnable runnable, long delayMs) {
        delayedExecutor.schedule(() -> new Thread(runnable, "Background").start(), delayMs, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void onStart() {
        super.onStart();
        inForeground = true;
    }

    @Override
    protected void onStop() {
        inForeground = false;
        super.onStop();
    }
}
