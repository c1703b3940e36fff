/*
 * Links a bottom navigation view to RootNavigation. Selecting an item navigates to the section
 * with that index. updateBottomNavigationVisibility shows or hides the bar according to the screen
 * in the container and checks the item of RootNavigation's current section.
 */
package dssl.client.navigation;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import dssl.client.screens.Screen;

/**
 * The bottom navigation: its items, in order, open the sections of RootNavigation.
 */
public class BottomBarDelegate {
    private final BottomNavigationView view;
    private final RootNavigation navigation;
    private final FragmentManager fragmentManager;
    private final int containerId;

    public BottomBarDelegate(BottomNavigationView view, RootNavigation navigation, FragmentManager fragmentManager, int containerId) {
        this.view = view;
        this.navigation = navigation;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        view.setOnItemSelectedListener(item -> {
            // The item's order value is used as the index into SECTIONS, so the menu's orders must
            // run 0 to 2; returning true lets the tapped item show as checked.
            navigation.navigateTo(RootNavigation.SECTIONS.get(item.getOrder()));
            return true;
        });
    }

    /**
     * Shown while the current screen wants it; the checked item follows the current section.
     */
    public void updateBottomNavigationVisibility() {
        Fragment current = fragmentManager.findFragmentById(containerId);
        // An empty container, or a fragment that is not a Screen, keeps the bar visible.
        boolean required = !(current instanceof Screen) || ((Screen) current).isBottomNavigationRequired();
        view.setVisibility(required ? View.VISIBLE : View.GONE);
        // Items are picked by menu position here but by order value on tap, so position and order
        // must agree.
        view.getMenu().getItem(navigation.getCurrentScreenSection()).setChecked(true);
    }
}
