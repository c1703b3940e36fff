/*
 * Screens that can switch their transition animations on and off.
 */
package dssl.client.screens;

public interface TransitionAnimation {
    void enableTransitions();

    void disableTransitions();
}
