/*
 * shouldStartDismiss decides whether a drag may begin; the other calls report its start, progress
 * and end.
 */
package dssl.client.common.interfaces

/**
 * The host of a DragDismissContainer: it allows a drag to start and hears how it goes.
 */
interface DragDismissDelegate {
    fun shouldStartDismiss(): Boolean
    fun onDismissStarted()
    fun onDismissProgress(progress: Float)
    fun onDismissFinished()
    fun onDismissCancelled()
}
