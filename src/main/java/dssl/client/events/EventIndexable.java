/*
 * Lets callers reach an object's event channel without knowing its type.
 */
package dssl.client.events;

/**
 * Something whose events are published on its own Subscription.
 */
public interface EventIndexable {
    Subscription getEventSubscription();
}
