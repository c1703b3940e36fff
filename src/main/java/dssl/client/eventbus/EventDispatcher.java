/*
 * Callback that a one-parameter producer receives; Subscription delivers each dispatched event
 * with the Produced tag.
 */
package dssl.client.eventbus;

/**
 * Hands produced events to the listener being subscribed.
 */
public interface EventDispatcher {
    void dispatch(Object event);
}
