/*
 * Hosts every screen in one container and wires three parts around it. RootNavigation places the
 * screens, and BottomBarDelegate switches sections through the same fragment manager and
 * container. The activity itself carries out the app bar requests that screens make through
 * NavigationBarDelegate. Static helpers give the rest of the app the shared context, the
 * foreground flag, a phone-or-tablet test and main or background thread runners. Back, up, user
 * interaction and rotation are passed to the screen now in the container. The current section
 * survives recreation through the saved state, and a connectivity receiver lives from onCreate to
 * onDestroy.
 */
package dssl.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.fragment.app.Fragment;

import dagger.android.AndroidInjector;
import dagger.android.HasAndroidInjector;
import dssl.client.cloud.AlertsDelegate;
import dssl.client.eventbus.Subscribe;
import dssl.client.events.SubscriptionWindow;
import dssl.client.extensions.ColorUtils;
import dssl.client.navigation.BottomBarDelegate;
import dssl.client.navigation.CoordinatorRoot;
import dssl.client.navigation.RootNavigation;
import dssl.client.navigationbar.NavigationBarDelegate;
import dssl.client.screens.Screen;
import dssl.client.screens.SwitchScreenHistory;
import dssl.client.screens.editor.ScreenTemplateEditor;

/**
 * The single activity: the screens of RootNavigation in its container, the bottom navigation of
 * the sections, and the app bar that the screens drive.
 */
public class MainActivity extends AppCompatActivity implements AlertsDelegate, NavigationBarDelegate, HasAndroidInjector {

    /**
     * The application context until the activity is created, then the activity.
     */
    public static Context context;

    /**
     * The process is started for a launch, so it counts as in the foreground until the activity
     * stops.
     */
    private static volatile boolean inForeground = true;

    /**
     * Static, so one history is shared by all callers and outlives an activity that is recreated.
     */
    public static final SwitchScreenHistory screen_history = new SwitchScreenHistory();

    /**
     * One receiver for the process: onCreate registers this same object and onDestroy unregisters
     * it, so a mask set through setType is kept when the activity is recreated.
     */
    public static final AvailabilityReceiver availabilityReceiver = new AvailabilityReceiver();

    /**
     * Bound to the main looper when the class loads, so anything posted through it runs on the
     * main thread, whichever thread posts it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Bundle key under which onSaveInstanceState stores the current section and onCreate reads it
     * back.
     */
    private static final String STATE_SECTION = "section";

    private RootNavigation navigationRoot;
    private BottomBarDelegate bottomBarDelegate;
    private DrawerArrowDrawable navigationIcon;

    /**
     * Sends connectivity changes on the connectivity subscription, for the network kinds its type
     * names: a mask of 1 Wi-Fi, 2 mobile and 4 any other network.
     */
    public static class AvailabilityReceiver extends BroadcastReceiver {
        /**
         * Starts with all three bits set, so every change is sent until setType narrows the mask;
         * a mask of 0 sends nothing.
         */
        private volatile int type = 7;

        public void setType(int type) {
            this.type = type;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            // Maps the change to one bit, and a broadcast without network info becomes 7, which
            // matches any nonzero mask. Example: with type 1, a mobile change gives kind 2, and 1
            // & 2 is 0, so it is dropped.
            int kind = info == null ? 7 : info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 4;
            if ((type & kind) != 0) {
                SubscriptionWindow.getConnectivitySubscription().send(info, Subscribe.Tags.Update);
            }
        }
    }

    /**
     * Phones have a smallest width under 600 dp.
     */
    public static boolean isPhoneDevice() {
        // Reads through the static context, so it works once the application has set it, before
        // any activity exists. A smallest width of exactly 600 dp counts as a tablet.
        return context.getResources().getConfiguration().smallestScreenWidthDp < 600;
    }

    public static boolean isTablet() {
        return !isPhoneDevice();
    }

    public static boolean isMainThread() {
        // myLooper is null on a thread without a looper, and null never equals the main looper, so
        // such threads report false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Posts the task, even from the main thread.
     */
    public static void runOnMainThread(Runnable runnable) {
        // Always queues, so the task runs after the main-thread work in progress rather than
        // inline.
        mainHandler.post(runnable);
    }

    public static boolean isInForegroundApp() {
        // The flag is volatile, so a background thread sees the latest value written by onStart or
        // onStop.
        return inForeground;
    }

    public static void runOnBackgroundThread(Runnable runnable, String threadName) {
        // Starts a new, unpooled thread on every call; the name only labels the thread.
        new Thread(runnable, threadName).start();
    }

    /**
     * Runs the task once, on a background thread, after the delay. The delay is timed by the main
     * looper (uptime), so a paused looper's clock (Robolectric) decides when it runs.
     */
    public static void runOnBackgroundThread(Runnable runnable, long delayMs) {
        // The main looper only times the delay and starts the thread; the task itself never runs
        // on the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(() -> new Thread(runnable, "Background").start(), delayMs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Screens read the context in their constructors, also those restored by super.onCreate.
        context = this;
        super.onCreate(savedInstanceState);
        // RootNavigation and BottomBarDelegate get the same container id, so screen navigation and
        // bottom bar section switches replace the same fragment.
        setContentView(R.layout.activity_main);
        navigationRoot = new RootNavigation(this, R.id.container);
        bottomBarDelegate = new BottomBarDelegate(findViewById(R.id.bottom_navigation), navigationRoot, getSupportFragmentManager(), R.id.container);
        // Takes the app bar's themed context so the icon matches the bar. Its progress, 0 for the
        // home icon and 1 for the up arrow, is what onSupportNavigateUp checks.
        navigationIcon = new DrawerArrowDrawable(getSupportActionBar().getThemedContext());
        getSupportActionBar().setHomeAsUpIndicator(navigationIcon);
        // Paired with the unregister call in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(availabilityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // A fresh start opens the first section. After recreation the section saved in
        // onSaveInstanceState is restored instead, while the fragments themselves come back
        // through super.onCreate.
        if (savedInstanceState == null) {
            navigationRoot.navigateTo(RootNavigation.SECTIONS.get(0));
        } else {
            navigationRoot.restoreSection(savedInstanceState.getInt(STATE_SECTION));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this back when the activity is recreated.
        outState.putInt(STATE_SECTION, navigationRoot.getCurrentScreenSection());
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration from onCreate; the receiver object stays, because it is static.
        unregisterReceiver(availabilityReceiver);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        inForeground = true;
    }

    @Override
    protected void onStop() {
        // Cleared before super.onStop, so code that runs during the stop already sees the app as
        // in the background.
        inForeground = false;
        super.onStop();
    }

    public RootNavigation getNavigationRoot() {
        return navigationRoot;
    }

    public BottomBarDelegate getBottomBarDelegate() {
        return bottomBarDelegate;
    }

    /**
     * Returns the same RootNavigation object, typed as its CoordinatorRoot.
     */
    public CoordinatorRoot getCoordinatorRoot() {
        return navigationRoot;
    }

    /**
     * Called at the end of each screen's onResume; the screen has set the bars by then.
     */
    public void onFragmentReady() {
    }

    /**
     * Fullscreen hides the app bar and the status bar; the bottom bar follows the screen.
     */
    public void setFullscreenMode(boolean fullscreen) {
        if (fullscreen) {
            getSupportActionBar().hide();
            // The window flag hides the status bar; hiding the action bar alone would leave the
            // status bar visible.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getSupportActionBar().show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Rotation comes here (configChanges); the template editor swaps its layout itself.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getCurrentScreen() instanceof ScreenTemplateEditor) {
            ((ScreenTemplateEditor) getCurrentScreen()).onUpdateConfiguration(newConfig);
        }
    }

    private Screen getCurrentScreen() {
        // Looks up whatever fragment the container holds now. A fragment that is not a Screen, or
        // no fragment, gives null, and callers treat null as no screen.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        return current instanceof Screen ? (Screen) current : null;
    }

    @Override
    public void onBackPressed() {
        // While a screen is shown, back belongs to it alone and the activity's default back
        // handling does not run. Only with no screen does the system default apply.
        Screen screen = getCurrentScreen();
        if (screen != null) {
            screen.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The up arrow goes back; the home icon leads nowhere else.
     */
    @Override
    public boolean onSupportNavigateUp() {
        // Goes back only while the icon is fully the up arrow (progress 1). At 0 or mid-animation
        // the tap is swallowed, and returning true always marks the press as handled.
        if (navigationIcon.getProgress() == 1f) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onUserInteraction() {
        // Every touch or key event reaches the current screen's anyKey, after the default
        // handling.
        super.onUserInteraction();
        Screen screen = getCurrentScreen();
        if (screen != null) {
            screen.anyKey();
        }
    }

    /**
     * The activity shows no alerts above the screens, so there is nothing to force.
     */
    @Override
    public void forceTopLevelAlerts(boolean force) {
    }

    @Override
    public void setTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        // Turns the custom view off first, so a view set through setCustomTitleView does not stay
        // beside the text title.
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(title);
    }

    @Override
    public void setCustomTitleView(View view) {
        ActionBar actionBar = getSupportActionBar();
        // The view is set before custom display is switched on, and the text title is hidden, so
        // only one of the two shows.
        actionBar.setCustomView(view);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
    }

    @Override
    public void hideActionBarNavigationButton() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public void setNavigationButtonAsHome() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Progress 0 draws the home icon, so onSupportNavigateUp ignores taps on it.
        navigationIcon.setProgress(0f);
    }

    @Override
    public void setNavigationButtonAsUp() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Progress 1 draws the up arrow, the only state in which onSupportNavigateUp goes back.
        navigationIcon.setProgress(1f);
    }

    @Override
    public void setNavigationProgress(float progress) {
        // Values between 0 and 1 draw a shape between home and arrow; taps do nothing until 1 is
        // reached.
        navigationIcon.setProgress(progress);
    }

    @Override
    public void setNavigationBarStyle(int style) {
        // Style 1 makes the bar transparent. Any other value uses the theme's colorPrimary, looked
        // up with the container view.
        int color = style == 1 ? Color.TRANSPARENT : ColorUtils.getColor(findViewById(R.id.container), R.attr.colorPrimary);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
    }

    @Override
    public AndroidInjector<Object> androidInjector() {
        // Every injector request goes to the application's component, so TrassirApp.onCreate must
        // have built it first, which Android does before any activity is created.
        return TrassirApp.getInstance().appComponent.getAndroidInjector();
    }
}
