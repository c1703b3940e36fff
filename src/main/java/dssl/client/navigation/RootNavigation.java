/*
 * Drives the activity's top-level navigation over one container. navigateTo decides from the
 * destination whether to start a section, which clears the back stack, or to stack a child screen,
 * and it tracks the section number that BottomBarDelegate reads to check its item. navigateBack
 * walks the back stack first, then falls back to the first section, then finishes the activity.
 * The section number is plain state, so after recreation restoreSection must bring it back in line
 * with the restored screens.
 */
package dssl.client.navigation;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Arrays;
import java.util.List;

import dssl.client.MainActivity;
import dssl.client.screens.Screen;

/**
 * The activity's screens: one section at a time, its root screen with an empty back stack and
 * the child screens on the back stack under their tag (the class name unless the params name
 * one). Transactions are only committed, so navigating from inside another transaction is safe.
 */
public class RootNavigation implements CoordinatorRoot {

    /**
     * The sections of the bottom navigation, by section number.
     */
    public static final List<NavigationUtils.Destination> SECTIONS = Arrays.asList(
            NavigationUtils.Destination.Wall.INSTANCE,
            NavigationUtils.Destination.Review.INSTANCE,
            NavigationUtils.Destination.Setup.INSTANCE);

    private final FragmentActivity activity;
    private final int containerId;
    /**
     * Index into SECTIONS; it starts at the first section.
     */
    private int section = 0;

    public RootNavigation(FragmentActivity activity, int containerId) {
        this.activity = activity;
        this.containerId = containerId;
    }

    /**
     * A section opens as the root; so does an exclusive screen, in the current section.
     */
    public void navigateTo(NavigationUtils.Destination destination) {
        NavigationUtils.ScreenWrapper wrapper = NavigationUtils.Companion.getScreenWrapperFromDestination(destination);
        // Missing params are replaced by a default NavigationParams, so the fields below are never
        // read from null.
        Screen.NavigationParams params = wrapper.getNavigationParams() != null ? wrapper.getNavigationParams() : new Screen.NavigationParams();
        // An exclusive screen that is not a section clears the stack but leaves section unchanged;
        // e.g. on Review (1), it opens as the new root and section stays 1.
        boolean root = SECTIONS.contains(destination) || params.exclusive;
        if (SECTIONS.contains(destination)) {
            section = SECTIONS.indexOf(destination);
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (root) {
            // The pop is queued ahead of the commit below, so the stack is cleared before the new
            // root is added.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        String tag = params.tag != null ? params.tag : wrapper.getScreen().getClass().getName();
        FragmentTransaction transaction = fragmentManager.beginTransaction().setReorderingAllowed(true).setCustomAnimations(
                params.enterAnimation, params.exitAnimation, params.popEnterAnimation, params.popExitAnimation);
        if (params.replaceScreen) {
            transaction.replace(containerId, wrapper.getScreen(), tag);
        } else {
            // The screen beneath is hidden, so it does not draw under this one; back shows it.
            transaction.hide(fragmentManager.findFragmentById(containerId)).add(containerId, wrapper.getScreen(), tag);
        }
        // A root is not recorded, so back from it goes through navigateBack's section logic
        // instead of revealing the previous section.
        if (!root) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    /**
     * From a section's root, back leads to the first section, and from there out of the app.
     */
    public void navigateBack() {
        // Example: on Setup (2) with an empty stack, back opens Wall and sets section to 0; a
        // second back finishes the activity.
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            activity.getSupportFragmentManager().popBackStack();
        } else if (section != 0) {
            navigateTo(SECTIONS.get(0));
        } else {
            activity.finish();
        }
    }

    public void navigateBackToRoot() {
        // Leaves the section number unchanged.
        activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public int getCurrentScreenSection() {
        return section;
    }

    /**
     * The section of the screens the recreated activity got back.
     */
    public void restoreSection(int section) {
        this.section = section;
    }

    @Override
    public void showWallScreen() {
        navigateTo(SECTIONS.get(0));
    }

    @Override
    public void cleanWallScreen() {
        // Clears the wall's saved pager state and the archive state stored under key 0.
        MainActivity.screen_history.wallVideoPagerState = null;
        MainActivity.screen_history.archiveStates.delete(0);
    }
}
