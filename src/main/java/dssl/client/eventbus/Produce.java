package dssl.client.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of a Subscription's owner that produces the current state for a new listener:
 * either it takes no argument and returns the event, or it takes an EventDispatcher and dispatches
 * the events through it (returning null). Produced events arrive with the tag Produced.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Produce {
}
