/*
 * Adapter for Animator.AnimatorListener with empty start, end, cancel and repeat callbacks.
 * Because it is a class, a subclass cannot also extend another class.
 */
package dssl.client.common.listeners;

import android.animation.Animator;

/**
 * Every callback is a no-op, so a subclass overrides only what it wants.
 */
public class SimpleAnimatorListener implements Animator.AnimatorListener {
    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
