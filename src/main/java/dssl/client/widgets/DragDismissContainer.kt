/*
 * Lets a user drag one child view vertically, then either slides it off the container or brings it
 * back. onInterceptTouchEvent claims a single-finger gesture once it is clearly vertical and the
 * delegate allows a dismiss. onTouchEvent then feeds a GestureDetector whose PanListener adds up
 * the scroll distance, turns it into progress and moves the child. On release,
 * endDismissInteraction picks the complete or cancel animation by DISMISS_THRESHOLD and forwards
 * each emitted progress to the delegate and the child. Both touch methods share the gesture flags
 * and clear them on each up or cancel, while distance and progress are cleared only when an
 * animation completes.
 */
package dssl.client.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.animation.Animator
import android.animation.ValueAnimator
import android.widget.FrameLayout
import dssl.client.common.interfaces.DragDismissChild
import dssl.client.common.interfaces.DragDismissDelegate
import dssl.client.extensions.ViewUtils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import timber.log.Timber
import kotlin.math.abs

class DragDismissContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * True once this container owns the current gesture, set by the vertical test in
     * onInterceptTouchEvent or by PanListener.onScroll.
     */
    private var isScrolling = false
    /**
     * Stays set for the rest of the gesture once any event carries a second pointer, and while it
     * is set onTouchEvent stops feeding the detector.
     */
    private var isMultitouch = false
    /**
     * Set when the gesture moved sideways past the slop first; the rest of that gesture then stays
     * with the children.
     */
    private var isUnableToScroll = false

    var dragDismissDelegate: DragDismissDelegate? = null

    /**
     * While this is null, both touch handlers return false at once.
     */
    var dragDismissChild: DragDismissChild? = null

    /**
     * Dragged distance as a fraction of the average of the container and child heights, compared
     * with DISMISS_THRESHOLD on release.
     */
    internal var totalProgress = 0f

    /**
     * Sum of the detector's distanceY values; its sign picks the dismiss direction.
     */
    internal var totalDistance = 0f
    private var startTouchX = 0f
    private var startTouchY = 0f

    /**
     * Passed to the animations as the reference for the child's position and the container height.
     */
    var animatedContainer: ViewGroup = this
    /**
     * Replaceable; receives the draggable view, animatedContainer, the current progress and the
     * direction, and its Observable drives the delegate and child callbacks.
     */
    var completeAnimation = defaultCompleteAnimation
    var cancelAnimation = defaultCancelAnimation

    private val panGestureDetector = GestureDetector(context, PanListener())
    /**
     * Both the vertical claim and the sideways lockout must exceed this pixel distance.
     */
    private val touchSlop: Int = ViewConfiguration.get(context).scaledPagingTouchSlop
    private var animationDisposable: Disposable? = null


    /**
     * Zero counts as down; dragging down 50 px makes totalDistance -50 and gives
     * SCROLL_DIRECTION_DOWN.
     */
    private fun getDirection() = if (totalDistance <= 0) SCROLL_DIRECTION_DOWN else SCROLL_DIRECTION_UP

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (dragDismissChild == null) {
            return false
        }
        // Recorded before the delegate check, so a second finger is remembered even on events this
        // method then declines.
        isMultitouch = isMultitouch || ev.pointerCount > 1
        // A null delegate yields null here, which is not true, so nothing is intercepted.
        if (dragDismissDelegate?.shouldStartDismiss() != true) {
            return false
        }
        // Until the container owns a gesture, multi-pointer events stay with the children.
        if (!isScrolling && ev.pointerCount != 1) {
            return false
        }

        // This first pass only manages state: up or cancel resets the flags, a move in an owned
        // gesture keeps it, and a locked-out gesture stays declined.
        when (ev.actionMasked) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isScrolling = false
                isMultitouch = false
                isUnableToScroll = false
                return false
            }
            // A new gesture is evaluated from scratch below
            MotionEvent.ACTION_DOWN -> {
            }
            else -> if (isScrolling) {
                return true
            } else if (isUnableToScroll) {
                return false
            }
        }

        return when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startTouchX = ev.x
                startTouchY = ev.y
                // While children still own the gesture, this is the only place the detector sees
                // the down, and its onDown records the child's starting y.
                panGestureDetector.onTouchEvent(MotionEvent.obtain(ev))
                isScrolling = false
                isUnableToScroll = false
                // Always false, so the children always see the gesture start.
                isScrolling
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = abs(ev.x - startTouchX).toInt()
                val dy = abs(ev.y - startTouchY).toInt()
                // Vertical wins only when dy passes the slop and is more than twice dx. With a
                // slop of 16, dy 40 and dx 15 claim the gesture (20 > 15), while dy 40 and dx 25
                // fail and, since 25 > 16, lock it out.
                if (dy > touchSlop && dy * 0.5f > dx) {
                    isScrolling = true
                    // Runs once per gesture, because later moves return early at the isScrolling
                    // check above.
                    dragDismissDelegate?.onDismissStarted()
                } else if (dx > touchSlop) {
                    isUnableToScroll = true
                }
                // Returning true takes the gesture from the children, and the remaining events go
                // to onTouchEvent.
                isScrolling
            }
            else -> isScrolling
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (dragDismissChild == null) {
            return false
        }
        // After a second finger appears, the detector is skipped, so the child stops following.
        if (!isMultitouch) {
            panGestureDetector.onTouchEvent(event)
        }
        // A cancelled gesture ends like a release, whatever pointers it still holds.
        if (MotionEvent.ACTION_UP == event.actionMasked || MotionEvent.ACTION_CANCEL == event.actionMasked) {
            // Only a single-pointer up or a cancel during a drag starts an animation; a tap that
            // never scrolled just clears the flags.
            if (isScrolling && (event.pointerCount == 1 || MotionEvent.ACTION_CANCEL == event.actionMasked)) {
                endDismissInteraction()
            }
            isScrolling = false
            isMultitouch = false
            isUnableToScroll = false
        }
        // Consumes every event while a child is set, so the container keeps receiving the gesture.
        return true
    }

    private fun endDismissInteraction() {
        // Example: a 1000 px container and a 400 px child give a divisor of 700, so a 50 px drag
        // is 0.071 and completes, while a 42 px drag is 0.06 and goes back.
        if (totalProgress > DISMISS_THRESHOLD) {
            // Disposing the running subscription cancels its animator through setCancellable, so
            // only one animation moves the child.
            animationDisposable?.dispose()
            // With no child, the disposable becomes null, no animation runs, and distance and
            // progress keep their values.
            animationDisposable = dragDismissChild?.let {
                completeAnimation(it.draggableView, animatedContainer, totalProgress, getDirection()).subscribeBy(
                    onNext = { progress ->
                        dragDismissDelegate?.onDismissProgress(progress)
                        it.onDismissProgressChanged(progress)
                    },
                    onError = { e -> Timber.e(e) },
                    onComplete = {
                        totalDistance = 0f
                        totalProgress = 0f
                        dragDismissDelegate?.onDismissFinished()
                        dragDismissChild?.onDismissFinished()
                    }
                )
            }

        } else {

            // Same flow as above, but it uses cancelAnimation and ends in the cancelled callbacks.
            animationDisposable?.dispose()
            animationDisposable = dragDismissChild?.let {
                cancelAnimation(it.draggableView, animatedContainer, totalProgress, getDirection()).subscribeBy(
                    onNext = { progress ->
                        dragDismissDelegate?.onDismissProgress(progress)
                        it.onDismissProgressChanged(progress)
                    },
                    onError = { e -> Timber.e(e) },
                    onComplete = {
                        totalDistance = 0f
                        totalProgress = 0f
                        dragDismissDelegate?.onDismissCancelled()
                        dragDismissChild?.onDismissCancelled()
                    }
                )
            }
        }
    }


    private fun startCompleteAnimation(
        animationProgress: (View, ViewGroup, Float, Int) -> Observable<Float>,
        completeAction: () -> Unit
    ) {
        animationDisposable?.dispose()
        animationDisposable = dragDismissChild?.let { child ->
            animationProgress(child.draggableView, animatedContainer, totalProgress, getDirection()).subscribeBy(
                onNext = { progress ->
                    dragDismissDelegate?.onDismissProgress(progress)
                    child.onDismissProgressChanged(progress)
                },
                onError = { e -> Timber.e(e) },
                onComplete = {
                    totalDistance = 0f
                    totalProgress = 0f
                    completeAction()
                }
            )
        }
    }

    /**
     * The delegate hears the progress before the child is moved, and the child hears it after.
     */
    private fun doTransform(view: DragDismissChild, progress: Float, newPosition: Float) {
        dragDismissDelegate?.onDismissProgress(progress)
        view.draggableView.y = newPosition
        view.onDismissProgressChanged(progress)
    }



    /**
     * Only the two touch methods feed this listener, and both return early without a child, so its
     * checkNotNull calls hold while the child stays set.
     */
    private inner class PanListener : GestureDetector.SimpleOnGestureListener() {
        private var originalY = 0f
        override fun onDown(e: MotionEvent): Boolean {
            originalY = checkNotNull(dragDismissChild).draggableView.y
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            isScrolling = true

            // distanceY is the previous y minus the current y, so a downward drag makes the sum
            // negative and the child's y grows.
            totalDistance += distanceY

            val view = checkNotNull(dragDismissChild)
            // Heights add as Ints and the halving truncates, so 1001 + 400 gives 700.
            totalProgress = abs(totalDistance) / ((height + view.draggableView.height) / 2)
            doTransform(view, totalProgress, originalY - totalDistance)
            return true
        }
    }

    companion object {
        const val ANIMATION_TIME = 200L
        /**
         * totalProgress must exceed this strictly to complete instead of going back.
         */
        const val DISMISS_THRESHOLD = 0.06

        const val SCROLL_DIRECTION_UP = 0
        const val SCROLL_DIRECTION_DOWN = 1

        private val defaultCompleteAnimation: (View, ViewGroup, Float, Int) -> Observable<Float> =
            { view: View, viewGroup: ViewGroup, progress: Float, direction: Int ->
                val getGlobalY = { view: View ->
                    view.run { ViewUtils.getLocationInWindow(view).y }
                }
                Observable.create<Float> { emitter ->
                    val heightContainer = viewGroup.height.toFloat()
                    // Child's top relative to the container, taken from
                    // ViewUtils.getLocationInWindow for both views.
                    val currentPosition = getGlobalY(view) - getGlobalY(viewGroup)
                    // Up moves the child's top to minus its own height, just above the container;
                    // down moves it to the container height, just below. Example: a 1000 px
                    // container and a 400 px child at 300 give -700 up or 700 down.
                    val offset = (if (direction == SCROLL_DIRECTION_UP) -view.height.toFloat() else heightContainer) - currentPosition
                    val originalY = view.y
                    val animator = ValueAnimator.ofFloat(0f, offset)
                    animator.duration = ANIMATION_TIME
                    animator.addUpdateListener { animation ->
                        val pos = animation.animatedValue as Float
                        val position = originalY + pos
                        val absPosition = abs(position)
                        val parentView = view.parent as ViewGroup
                        // Progress is the absolute y over the height of the child's own parent,
                        // not of viewGroup.
                        val animatedProgress = absPosition / (parentView.height)

                        emitter.onNext(animatedProgress)
                        view.y = position
                    }
                    animator.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            // Only the end callback completes the stream; the cancel callback does
                            // nothing.
                            emitter.onComplete()
                        }

                        override fun onAnimationCancel(animation: Animator) {
                        }

                        override fun onAnimationRepeat(animation: Animator) {
                        }
                    })
                    emitter.setCancellable { animator.cancel() }
                    animator.start()
                }
            }


        private val defaultCancelAnimation: (View, ViewGroup, Float, Int) -> Observable<Float> =
            { view: View, _: ViewGroup, progress: Float, direction: Int ->
                Observable.create<Float> { emitter ->

                    val originalY = view.y
                    // The target is the vertically centred position in the parent, not the y
                    // recorded at onDown. Example: parent 1000, child 400 and y 380 give an offset
                    // of -80, ending at 300.
                    val offset = (((view.parent as ViewGroup).height.toFloat()) - view.height) / 2 - view.y

                    val animator = ValueAnimator.ofFloat(0f, offset)
                    animator.duration = ANIMATION_TIME
                    animator.addUpdateListener { animation ->
                        val pos = animation.animatedValue as Float
                        val position = originalY + pos
                        val absPosition = abs(position)
                        val parentView = view.parent as ViewGroup
                        val animatedProgress = absPosition / (parentView.height)
                        view.y = position
                        emitter.onNext(animatedProgress)
                    }

                    animator.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            emitter.onComplete()
                        }

                        override fun onAnimationCancel(animation: Animator) {
                        }

                        override fun onAnimationRepeat(animation: Animator) {
                        }
                    })
                    emitter.setCancellable { animator.cancel() }
                    animator.start()
                }
            }
    }
}
