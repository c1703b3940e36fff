/*
 * A Screen that exposes its inherited root navigation to callers.
 */
package dssl.client.screens;

import dssl.client.navigation.RootNavigation;

public class CombinedScreen extends Screen {
    public RootNavigation getNavigation() {
        return navRoot;
    }
}
