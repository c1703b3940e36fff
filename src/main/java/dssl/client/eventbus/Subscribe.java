/*
 * Defines the listener marker that Subscription reads by reflection at run time, and the tags
 * events are sent with. Delivery needs the send tag to be in tagged, so a method with an empty
 * array receives nothing.
 */
package dssl.client.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a one-argument method of a listener: it receives the events of its argument's type sent
 * to a Subscription with one of the given tags.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {

    Tags[] tagged();

    enum Tags {
        Enable,
        Disable,
        Running,
        Failed,
        Complete,
        Finish,
        Update,
        Produced,
        Processed,
        Create,
        Delete
    }
}
