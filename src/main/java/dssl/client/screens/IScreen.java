/*
 * Contract for anything that supplies a title for its screen.
 */
package dssl.client.screens;

public interface IScreen {
    String getScreenTitle();
}
