/*
 * Screens call these to control the activity's app bar: title, navigation button and bar style.
 * Progress and style take the numeric ranges described below, not enums.
 */
package dssl.client.navigationbar;

import android.view.View;

/**
 * The app bar of the activity, as the screens drive it.
 */
public interface NavigationBarDelegate {
    void setTitle(String title);

    void setCustomTitleView(View view);

    void hideActionBarNavigationButton();

    void setNavigationButtonAsHome();

    void setNavigationButtonAsUp();

    /**
     * 0 shows the home (hamburger) icon, 1 the up arrow; values between morph one into the other.
     */
    void setNavigationProgress(float progress);

    /**
     * 0 is the normal bar, 1 a transparent one.
     */
    void setNavigationBarStyle(int style);
}
