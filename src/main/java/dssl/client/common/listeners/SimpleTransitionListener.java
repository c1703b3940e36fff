/*
 * Adapter for AndroidX Transition.TransitionListener with empty start, end, cancel, pause and
 * resume callbacks. It implements the androidx.transition listener, not the android.transition
 * one, so it fits only AndroidX transitions.
 */
package dssl.client.common.listeners;

import androidx.annotation.NonNull;
import androidx.transition.Transition;

/**
 * Every callback is a no-op, so a subclass overrides only what it wants.
 */
public class SimpleTransitionListener implements Transition.TransitionListener {
    @Override
    public void onTransitionStart(@NonNull Transition transition) {
    }

    @Override
    public void onTransitionEnd(@NonNull Transition transition) {
    }

    @Override
    public void onTransitionCancel(@NonNull Transition transition) {
    }

    @Override
    public void onTransitionPause(@NonNull Transition transition) {
    }

    @Override
    public void onTransitionResume(@NonNull Transition transition) {
    }
}
