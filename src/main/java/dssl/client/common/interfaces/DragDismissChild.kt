/*
 * Callbacks for the dragged view: progress while it moves, then finished or cancelled.
 */
package dssl.client.common.interfaces

import android.view.View

/**
 * The view a DragDismissContainer moves; draggableView must sit directly in a ViewGroup.
 */
interface DragDismissChild {
    val draggableView: View
    fun onDismissProgressChanged(progress: Float)
    fun onDismissFinished()
    fun onDismissCancelled()
}
