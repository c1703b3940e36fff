/*
 * Declares one callback, called with a size and a view id; nothing else is declared.
 */
package dssl.client.screens.setup;

/**
 * Told the text size (px) an AutoResizeTextView settled on, with the view's id.
 */
public interface TextAdjustedListener {
    void onTextAdjusted(float size, int stepId);
}
