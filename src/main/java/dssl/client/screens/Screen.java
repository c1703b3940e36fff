/*
 * Base Android fragment for the app's screens. It ties each screen to the hosting MainActivity's
 * navigation root, app bar, bottom bar and alert delegates, and pushes its state to them whenever
 * it resumes or is shown. onAttach caches the delegates. onCreateView logs an analytics event,
 * restores saved flags and inflates the layout named by the section id argument. onResume then
 * applies title, orientation, fullscreen and navigation state. A ScreenFlag set, merged with a
 * root-or-child flag taken from the back stack depth, decides the navigation button, bar style,
 * bottom bar and alerts. Subclasses change behaviour by overriding hooks such as isFullscreen,
 * getCustomTitleView and performInnerBackPressed.
 */
package dssl.client.screens;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.single.PermissionListener;

import dssl.client.MainActivity;
import dssl.client.R;
import dssl.client.TrassirApp;
import dssl.client.cloud.AlertsDelegate;
import dssl.client.extensions.ActivityUtils;
import dssl.client.extensions.ConfigurationUtils;
import dssl.client.navigation.BottomBarDelegate;
import dssl.client.navigation.CoordinatorRoot;
import dssl.client.navigation.RootNavigation;
import dssl.client.navigationbar.NavigationBarDelegate;
import dssl.client.restful.Cloud;
import dssl.client.restful.Settings;

import java.util.EnumSet;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class Screen extends Fragment implements TransitionAnimation, IScreen {

    /**
     * Options for opening a screen: by default it replaces the current one, is not exclusive, has
     * no tag and uses 0 for every animation resource.
     */
    public static class NavigationParams {
        public String tag = null;
        public boolean replaceScreen = true;
        public boolean exclusive = false;
        public int enterAnimation = 0;
        public int exitAnimation = 0;
        public int popEnterAnimation = 0;
        public int popExitAnimation = 0;

    }

    /**
     * Flags that shape the navigation chrome; addFlag keeps ROOT_SCREEN and CHILD_SCREEN apart,
     * and getScreenFlags starts from whichever one the back stack depth implies.
     */
    public enum ScreenFlag {
        ROOT_SCREEN,
        CHILD_SCREEN,
        NO_BOTTOM_BAR,
        NO_APP_BAR_NAVIGATION,
        TRANSPARENT_NAVIGATION_BAR,
        HOME_BUTTON_ONLY,
        PARENT_DRIVEN,
        FORCED_TOP_LEVEL_ALERTS;

        /**
         * Returns a new mutable set each call, so getScreenFlags can add to it without touching
         * screenFlags.
         */
        public static EnumSet<ScreenFlag> getInitialSet(boolean isRoot) {
            if (isRoot) {
                return EnumSet.of(ROOT_SCREEN);
            }
            return EnumSet.of(CHILD_SCREEN);
        }
    }

    /**
     * Bundle key under which onSaveInstanceState stores the merged flag set and onCreateView reads
     * it back.
     */
    private static final String KEY_SCREEN_FLAGS = "screen_flags";

    /**
     * Argument key for the layout resource id: setSectionId writes it and onCreateView reads it.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    public RootNavigation navRoot;
    protected AlertsDelegate alertsDelegate;
    protected NavigationBarDelegate navigationBarDelegate;
    protected BottomBarDelegate bottomBarDelegate;
    protected CoordinatorRoot coordinatorRoot;
    protected FirebaseAnalytics analytics;
    protected FragmentManager fragmentManager = null;

    protected LayoutInflater dsslInflater = null;
    /**
     * fragment_main doubles as the placeholder; onCreateView labels it as an unknown resource.
     */
    protected int dsslSectionId = R.layout.fragment_main;
    /**
     * When a subclass keeps its built view here, onCreateView returns it instead of inflating
     * again.
     */
    protected View dsslScreenContentView = null;
    protected ViewGroup dsslScreenLayout = null;
    /**
     * Copied from the navigation root in onViewCreated.
     */
    protected int screenSection;

    protected FirebaseRemoteConfig remoteConfig = TrassirApp.getInstance().remoteConfig;

    private boolean buttonsVisible = true;
    private boolean useTransitionAnimations = false;
    /**
     * Non-null only while an auto-hide countdown is armed; anyKey restarts the countdown only in
     * that case.
     */
    private Timer hide_buttons_timer = null;
    /**
     * True when onCreateView received saved state, meaning the fragment was recreated.
     */
    protected boolean recreated = false;
    /**
     * Flags set through addFlag or restored from state; the root/child flag implied by the back
     * stack is merged in by getScreenFlags.
     */
    private EnumSet<ScreenFlag> screenFlags = EnumSet.noneOf(ScreenFlag.class);

    private PermissionListener permissionListener = null;
    private Settings settings = TrassirApp.getInstance().appComponent.getSettings();

    public Screen() {
        Timber.d(this.getClass().getSimpleName(), "construct");
    }

    /**
     * Stores the id in the arguments so it survives fragment recreation; onCreateView reads the
     * argument, so call this before the screen is shown.
     */
    public final void setSectionId(int section_id) {
        Bundle args = getArguments();
        if (args == null)
            args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, section_id);
        setArguments(args);
        dsslSectionId = section_id;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Timber.i("Attach screen %s", getClass().getSimpleName());
        // The host must be a MainActivity that also implements AlertsDelegate and
        // NavigationBarDelegate; these casts and those in setupNavigation throw otherwise.
        alertsDelegate = (AlertsDelegate) requireActivity();
        setupNavigation();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Retries the delegate lookup if any delegate is still null. navRoot must be set before
        // the next line reads from it.
        if (isNavigationSetupNeeded()) {
            setupNavigation();
        }
        screenSection = navRoot.getCurrentScreenSection();
    }

    /**
     * Caches all four references from the activity. isNavigationSetupNeeded checks only three of
     * them, not navRoot.
     */
    private void setupNavigation() {
        navRoot = ((MainActivity) requireActivity()).getNavigationRoot();
        navigationBarDelegate = (NavigationBarDelegate) requireActivity();
        bottomBarDelegate = ((MainActivity) requireActivity()).getBottomBarDelegate();
        coordinatorRoot = ((MainActivity) requireActivity()).getCoordinatorRoot();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A SELECT_CONTENT event keyed by the class name is logged each time the view is built,
        // including after recreation.
        analytics = FirebaseAnalytics.getInstance(requireContext());
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id_" + getClass().getSimpleName());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, getClass().getSimpleName());
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        // Restored flags replace any set before recreation. They include the root/child flag that
        // was derived when the state was saved.
        recreated = (savedInstanceState != null);
        if (recreated) {
            screenFlags = (EnumSet<ScreenFlag>) savedInstanceState.getSerializable(KEY_SCREEN_FLAGS);
        }


        fragmentManager = ((MainActivity) MainActivity.context).getSupportFragmentManager();

        // A missing key yields 0, so arguments should come from setSectionId.
        dsslSectionId = getArguments().getInt(ARG_SECTION_NUMBER);

        Timber.d(this.getClass().getSimpleName(), "section number " + dsslSectionId);

        dsslInflater = inflater;
        dsslScreenLayout = container;

        // Reuse a previously built content view by detaching it from its old parent
        if (dsslScreenContentView != null) {
            ViewGroup p = (ViewGroup) dsslScreenContentView.getParent();
            Timber.d("content view are present " + (p == null ? "without parent" : "with parent"));
            // Only a view that still has a parent is reused. A parentless one falls through and a
            // new layout is inflated.
            if (p != null) {
                p.removeView(dsslScreenContentView);
                return dsslScreenContentView;
            }
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(dsslSectionId, container, false);

        Timber.d(this.getClass().getSimpleName(), "inflate view");

        if (dsslSectionId == R.layout.fragment_main) {
            TextView mainText = rootView.findViewById(R.id.section_label);
            mainText.setText("Unknown resource id: " + String.valueOf(dsslSectionId));
        }

        return rootView;
    }

    /**
     * Example: with {ROOT_SCREEN, NO_BOTTOM_BAR}, adding CHILD_SCREEN gives {NO_BOTTOM_BAR,
     * CHILD_SCREEN}. getScreenFlags can still add ROOT_SCREEN back when the back stack is empty.
     */
    public final void addFlag(ScreenFlag flag) {
        if (flag == ScreenFlag.CHILD_SCREEN) {
            screenFlags.remove(ScreenFlag.ROOT_SCREEN);
        } else if (flag == ScreenFlag.ROOT_SCREEN) {
            screenFlags.remove(ScreenFlag.CHILD_SCREEN);
        }
        screenFlags.add(flag);
    }

    public final void removeFlag(ScreenFlag flag) {
        screenFlags.remove(flag);
    }

    public boolean isActiveScreen() {
        return isAdded() && !isDetached() && !isRemoving();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Delegates are set up before the orientation, fullscreen and navigation updates that call
        // them. onFragmentReady is told only after all state has been pushed.
        if (!isManualTitleUpdate()) {
            updateScreenTitle();
        }
        if (isNavigationSetupNeeded()) {
            setupNavigation();
        }
        updateOrientationChangesState();
        updateFullscreenState();
        updateNavigationState();

        ((MainActivity) requireActivity()).onFragmentReady();
    }

    /**
     * Shown again when the screen added over it goes: it does not resume, so it sets its own title
     * and navigation here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (!isManualTitleUpdate()) updateScreenTitle();
            updateNavigationState();
        }
    }

    /**
     * True while any of the three delegates is unset; navRoot is not checked.
     */
    private boolean isNavigationSetupNeeded() {
        return navigationBarDelegate == null || bottomBarDelegate == null || coordinatorRoot == null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Gives subclasses a saveState hook on every pause.
        saveState();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping cancels any pending auto-hide and clears keep-screen-on, but the latter only
        // when that setting is enabled.
        stopHideButtonsTimer();
        setKeepScreenOnIfEnabled(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation or other configuration change can alter fullscreen and bar layout, so both
        // are reapplied.
        updateFullscreenState();
        updateNavigationState();
    }

    @Override
    public void enableTransitions() {
        useTransitionAnimations = true;
    }

    @Override
    public void disableTransitions() {
        useTransitionAnimations = false;
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // When transitions are disabled, a zero-duration animator replaces the default so the
        // change happens at once.
        if (useTransitionAnimations) {
            return super.onCreateAnimator(transit, enter, nextAnim);
        } else {
            // Zero-length animator effectively disables the transition
            ObjectAnimator animator = new ObjectAnimator().setDuration(0);
            animator.setIntValues(0, 1);
            return animator;
        }
    }

    /**
     * False for fullscreen screens and for those flagged NO_BOTTOM_BAR.
     */
    public boolean isBottomNavigationRequired() {
        return !isFullscreen() && !getScreenFlags().contains(ScreenFlag.NO_BOTTOM_BAR);
    }

    protected void updateNavigationState() {
        EnumSet<ScreenFlag> flags = getScreenFlags();
        // Screens hidden from the user or driven by a parent leave the shared chrome alone.
        if (!getUserVisibleHint() || flags.contains(ScreenFlag.PARENT_DRIVEN)) {
            return;
        }

        // NO_APP_BAR_NAVIGATION wins first, then HOME_BUTTON_ONLY or ROOT_SCREEN, then
        // CHILD_SCREEN. For example, {CHILD_SCREEN, HOME_BUTTON_ONLY} gets the home button.
        if (flags.contains(ScreenFlag.NO_APP_BAR_NAVIGATION)) {
            navigationBarDelegate.hideActionBarNavigationButton();
        } else if (flags.contains(ScreenFlag.HOME_BUTTON_ONLY) || flags.contains(ScreenFlag.ROOT_SCREEN)) {
            setNavigationButtonAsHome();
        } else if (flags.contains(ScreenFlag.CHILD_SCREEN)) {
            setNavigationButtonAsUp();
        }

        // Style 1 is used for the transparent bar and 0 otherwise.
        if (flags.contains(ScreenFlag.TRANSPARENT_NAVIGATION_BAR)) {
            navigationBarDelegate.setNavigationBarStyle(1);
        } else {
            navigationBarDelegate.setNavigationBarStyle(0);
        }

        bottomBarDelegate.updateBottomNavigationVisibility();

        alertsDelegate.forceTopLevelAlerts(flags.contains(ScreenFlag.FORCED_TOP_LEVEL_ALERTS));
    }

    protected void setNavigationButtonAsHome() {
        navigationBarDelegate.setNavigationButtonAsHome();
    }

    protected void setNavigationButtonAsUp() {
        navigationBarDelegate.setNavigationButtonAsUp();
    }

    protected void setNavigationProgress(float progress) {
        navigationBarDelegate.setNavigationProgress(progress);
    }


    /**
     * Example: back stack count 2 with stored {NO_BOTTOM_BAR} returns {CHILD_SCREEN,
     * NO_BOTTOM_BAR}.
     */
    protected EnumSet<ScreenFlag> getScreenFlags() {
        EnumSet<ScreenFlag> flags = ScreenFlag.getInitialSet(isRootScreen());
        flags.addAll(screenFlags);
        return flags;
    }

    /**
     * A screen with no activity counts as root, as does one shown over an empty back stack.
     */
    protected boolean isRootScreen() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        return activity == null || activity.getSupportFragmentManager().getBackStackEntryCount() == 0;
    }

    protected boolean isSupportOrientationChanges() {
        return false;
    }

    /**
     * Only the screen visible to the user sets orientation. Both helpers act only on phones.
     */
    protected void updateOrientationChangesState() {
        if (!getUserVisibleHint())
            return;
        if (isSupportOrientationChanges()) {
            allowOrientationChanges();
        } else {
            forbidLandscapeOrientation();
        }
    }

    /**
     * Sent only from the visible screen, so hidden screens don't override the activity's mode.
     */
    protected void updateFullscreenState() {
        if (getUserVisibleHint()) {
            ((MainActivity) requireActivity()).setFullscreenMode(isFullscreen());
        }
    }

    public boolean isFullscreen() {
        return false;
    }

    /**
     * Subclasses returning true skip the automatic title update in onResume and onHiddenChanged.
     */
    protected boolean isManualTitleUpdate() {
        return false;
    }

    /**
     * The throwaway parent lets the layout's root take layout params from the XML without being
     * attached. dsslInflater is set in onCreateView, so call these helpers after it.
     */
    protected LinearLayout inflateLinearLayout(int layoutId) {
        LinearLayout empty = new LinearLayout(MainActivity.context);
        return (LinearLayout) dsslInflater.inflate(layoutId, empty, false);
    }

    protected ConstraintLayout inflateConstraintLayout(int layoutId) {
        LinearLayout empty = new LinearLayout(MainActivity.context);
        return (ConstraintLayout) dsslInflater.inflate(layoutId, empty, false);
    }

    protected RelativeLayout inflateRelativeLayout(int layoutId) {
        RelativeLayout empty = new RelativeLayout(MainActivity.context);
        return (RelativeLayout) dsslInflater.inflate(layoutId, empty, false);
    }

    /**
     * Copies the Cloud singleton's enable flag, account and password into default shared
     * preferences. commit writes synchronously.
     */
    public void saveCloudLogin() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.context);
        Cloud cloud = Cloud.getInstance();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("preference_key_cloud_enable", cloud.enable);
        edit.putString("preference_key_cloud_account", cloud.user);
        edit.putString("preference_key_cloud_password", cloud.password);

        edit.commit();
    }

    /**
     * Ignored unless the screen is visible to the user, so background screens can't overwrite the
     * title.
     */
    public void setScreenTitle(String title) {
        if (getUserVisibleHint()) {
            navigationBarDelegate.setTitle(title);
        }
    }

    public View getCustomTitleView() {
        return null;
    }

    public void setCustomTitleView(View customView) {
        if (getUserVisibleHint()) {
            navigationBarDelegate.setCustomTitleView(customView);
        }
    }

    @Override
    public String getScreenTitle() {
        return getClass().getSimpleName();
    }

    public void updateScreenTitle() {
        // Reads only the stored flags: parent-driven or transparent-bar screens leave the title to
        // others.
        if (screenFlags.contains(ScreenFlag.PARENT_DRIVEN) || screenFlags.contains(ScreenFlag.TRANSPARENT_NAVIGATION_BAR))
            return;

        if (!isAdded()) {
            return;
        }
        // A custom title view takes precedence over the text title. Errors from subclass hooks are
        // logged rather than thrown.
        try {
            View customTitle = getCustomTitleView();
            if (customTitle == null) {
                setScreenTitle(getScreenTitle());
            } else {
                setCustomTitleView(customTitle);
            }
        } catch (Exception e) {
            Timber.e("Failed to update screen title", e);
        }
    }


    /**
     * Any key reveals hidden buttons. The countdown is restarted only if one was armed, so screens
     * that never started it are unaffected.
     */
    public void anyKey() {
        if (!buttonsVisible) {
            showButtons();
        }
        if (hide_buttons_timer != null) {
            startHideButtonsTimer();
        }
    }

    public void hideSoftKeyboard() {
        if (!isAdded())
            return;
        ActivityUtils.hideKeyboard(requireActivity());
    }

    protected void showButtons() {
        buttonsVisible = true;
    }

    protected void hideButtons() {
        buttonsVisible = false;
    }

    /**
     * Cancels and purges the timer, then clears the field so anyKey won't rearm it.
     */
    protected void stopHideButtonsTimer() {
        if (hide_buttons_timer != null) {
            hide_buttons_timer.cancel();
            hide_buttons_timer.purge();
            hide_buttons_timer = null;
        }
    }

    /**
     * Needs an attached view and resources. If the configured name matches no integer resource,
     * the id is 0 and no timer starts.
     */
    protected void startHideButtonsTimer() {
        stopHideButtonsTimer();

        if (getView() == null) {
            return;
        }

        Resources res = safeGetResources();
        if (res == null) {
            return;
        }

        // The timeout setting names an integer resource holding the delay
        int resId = res.getIdentifier(settings.app.hide_buttons_timeout, "integer", MainActivity.context.getPackageName());
        if (resId <= 0) {
            return;
        }

        // The delay is that resource's value in milliseconds; hideButtons runs on the Timer's own
        // background thread.
        hide_buttons_timer = new Timer("AutoHideButtons");
        hide_buttons_timer.schedule(new TimerTask() {
            @Override
            public void run() {
                hideButtons();
            }
        }, res.getInteger(resId));
    }

    /**
     * Only phones are locked to portrait; other devices keep their orientation.
     */
    protected void forbidLandscapeOrientation() {
        if (MainActivity.isPhoneDevice()) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * SCREEN_ORIENTATION_USER lets the phone follow the user's rotation setting.
     */
    protected void allowOrientationChanges() {
        if (MainActivity.isPhoneDevice()) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }
        }
    }

    /**
     * Empty hooks for subclasses; resetState runs on every back navigation before leaving the
     * screen.
     */
    public void reassign() {
    }

    public void resetState() {
    }

    public void saveState() {
    }

    /**
     * Does nothing unless the keep-screen-on setting is on; it acts on the window of
     * MainActivity.context.
     */
    protected void setKeepScreenOnIfEnabled(boolean keepScreenOn) {
        if (settings.app.keep_screen_on) {
            if (keepScreenOn) {
                ((Activity) MainActivity.context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                ((Activity) MainActivity.context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    protected boolean isLandscapeOrientation() {
        Resources res = safeGetResources();
        // Reports portrait when the fragment is not added.
        return res != null && ConfigurationUtils.isLandscape(res.getConfiguration());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        // Saves the merged set, so the root/child flag derived now becomes a stored flag after
        // restore.
        savedInstanceState.putSerializable(KEY_SCREEN_FLAGS, getScreenFlags());
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Clears screen state, then asks the navigation root to go back; without a root it only logs.
     */
    public final void performNavigateBack() {
        Timber.i("%s.navigateBack", getClass().getSimpleName());
        resetState();
        if (navRoot != null) {
            navRoot.navigateBack();
        } else {
            Timber.e("Navigation root is missing. Screen %s state is %s", getClass().getSimpleName(), isAdded() ? "added" : "not added");
        }
    }

    public boolean performInnerBackPressed() {
        return false;
    }

    /**
     * A subclass returns true from performInnerBackPressed to consume back, such as for closing an
     * inner panel, and leaves navigation untouched.
     */
    public final void onBackPressed() {
        if (!performInnerBackPressed()) {
            performNavigateBack();
        }
    }

    /**
     * Keeps the listener in a field and runs a Dexter check against the host activity, which
     * reports the result to it.
     */
    public void checkPermission(String permission, @NonNull PermissionListener readPermissionListener) {
        permissionListener = readPermissionListener;
        Dexter
                .withActivity(this.getActivity())
                .withPermission(permission)
                .withListener(readPermissionListener)
                .check();
    }

    /**
     * getResources throws when the fragment is not added, so callers get null instead.
     */
    private Resources safeGetResources() {
        if (!isAdded()) {
            return null;
        }
        return getResources();
    }

}
