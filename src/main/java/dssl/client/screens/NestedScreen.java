/*
 * Screen exposing its section id and navigation bound to its own container.
 */
package dssl.client.screens;

import dssl.client.navigation.NestedNavigation;

/**
 * A screen shown inside a container, which may be another screen: it navigates within that
 * container.
 */
public class NestedScreen extends Screen {
    /**
     * With the setter of Screen, Kotlin subclasses can write {@code sectionId = ...}.
     */
    public int getSectionId() {
        return dsslSectionId;
    }

    public NestedNavigation getNavigation() {
        // Built anew on each call from the parent fragment manager and this fragment's id.
        return new NestedNavigation(getParentFragmentManager(), getId());
    }
}
