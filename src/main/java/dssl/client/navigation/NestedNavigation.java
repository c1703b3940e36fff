/*
 * Pushes screens into one container and pops back to an earlier one by class name. Each pushed
 * screen is tagged and recorded under the same name, so navigateBackTo finds the most recent
 * instance of a class.
 */
package dssl.client.navigation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Navigation inside one container: each screen goes on the back stack under its class name.
 */
public class NestedNavigation {
    private final FragmentManager fragmentManager;
    private final int containerId;

    public NestedNavigation(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    public void navigateTo(Fragment fragment) {
        String name = fragment.getClass().getName();
        // replace removes the previous screen's view, and popping the entry brings it back.
        fragmentManager.beginTransaction().replace(containerId, fragment, name).addToBackStack(name).commit();
    }

    /**
     * Pops the screens opened after the last screen of this class.
     */
    public void navigateBackTo(Class<?> screen) {
        fragmentManager.popBackStack(screen.getName(), 0);
    }
}
