/*
 * Navigation entry points for the wall section, implemented by RootNavigation.
 */
package dssl.client.navigation;

public interface CoordinatorRoot {
    void showWallScreen();

    /**
     * Forgets what the wall section had opened.
     */
    void cleanWallScreen();
}
