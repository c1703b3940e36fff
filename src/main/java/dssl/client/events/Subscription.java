/*
 * Reflection-based event channel: listeners register whole objects, and send walks each listener's
 * annotated methods, filtering them by argument type and tag before calling them. The method lists
 * for each class are found once and cached in static maps shared by every Subscription, so each
 * listener or owner class is scanned once. The listener list is copy-on-write, so send iterates a
 * snapshot, and handlers may subscribe or unsubscribe without disturbing the current delivery.
 * Producers run only for a newly added listener, giving it the owner's current state before any
 * later send.
 */
package dssl.client.events;

import android.os.Handler;
import android.os.Looper;

import dssl.client.eventbus.EventDispatcher;
import dssl.client.eventbus.Produce;
import dssl.client.eventbus.Subscribe;
import dssl.client.eventbus.UiThread;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

/**
 * A named channel of events of one owner. send(event, tag) calls, on every subscribed listener,
 * each @Subscribe method whose argument type takes the event and whose tags include the tag (a
 * null event goes to every method with the tag). Listener methods may be private or in private
 * classes. @UiThread methods are called on the main thread, the others on the sender's thread.
 * subscribe() adds a listener once and hands it what the owner's @Produce methods produce, with
 * the tag Produced.
 */
public class Subscription {

    private static final ConcurrentHashMap<Class<?>, List<Method>> subscribers = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Class<?>, List<Method>> producers = new ConcurrentHashMap<>();

    private final Object owner;
    private final String name;
    private final String id;
    /**
     * A listener that unsubscribes during a send still gets that event from the running loop; one
     * added during the send does not.
     */
    private final CopyOnWriteArrayList<Object> listeners = new CopyOnWriteArrayList<Object>();

    public Subscription(Object owner, String name, String id) {
        this.owner = owner;
        this.name = name;
        this.id = id;
    }

    /**
     * The object whose @Produce methods serve new listeners; null for none.
     */
    protected Object getOwner() {
        return owner;
    }

    public void subscribe(Object listener) {
        // addIfAbsent turns a repeat subscribe (by equals) into a no-op, so producers run only the
        // first time a listener is added.
        if (listener == null || !listeners.addIfAbsent(listener)) {
            return;
        }
        // Read through getOwner rather than the field so that a subclass can supply an owner
        // resolved at subscribe time, as SubscriptionWindow's cloud channel does.
        Object producer = getOwner();
        if (producer == null) {
            return;
        }
        for (Method method : methodsOf(producer.getClass(), producers, Produce.class)) {
            try {
                Object event;
                // methodsOf admits only zero-argument or EventDispatcher producers, so these two
                // branches cover every cached method.
                if (method.getParameterTypes().length == 0) {
                    event = method.invoke(producer);
                } else {
                    // Dispatched events go only to this new listener, never to the listeners
                    // already subscribed.
                    EventDispatcher dispatcher = produced -> deliver(listener, produced, Subscribe.Tags.Produced);
                    event = method.invoke(producer, dispatcher);
                }
                // A null return, which a dispatcher-style producer gives, means there is nothing
                // more to deliver.
                if (event != null) {
                    deliver(listener, event, Subscribe.Tags.Produced);
                }
            } catch (IllegalAccessException | InvocationTargetException error) {
                // A failing producer is logged and skipped; the remaining producers still run and
                // the listener stays subscribed.
                Timber.e(error, "%s: producer %s failed", name, method.getName());
            }
        }
    }

    public void unsubscribe(Object listener) {
        listeners.remove(listener);
    }

    public void send(Object event, Subscribe.Tags tag) {
        for (Object listener : listeners) {
            deliver(listener, event, tag);
        }
    }

    /**
     * Example: an UpdateChannelsEvent sent with Update reaches a method taking Object or
     * UpdateChannelsEvent whose tagged list holds Update, but not one tagged only Produced.
     */
    private void deliver(Object listener, Object event, Subscribe.Tags tag) {
        for (Method method : methodsOf(listener.getClass(), subscribers, Subscribe.class)) {
            // isInstance accepts subclasses and implementations, so a method taking a supertype
            // receives every matching event.
            if (event != null && !method.getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            if (!Arrays.asList(method.getAnnotation(Subscribe.class).tagged()).contains(tag)) {
                continue;
            }
            // On the main thread the call is direct. Elsewhere it is posted, so the handler runs
            // after send has returned and sees the event object as it is by then.
            if (method.isAnnotationPresent(UiThread.class) && Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(() -> invoke(method, listener, event));
            } else {
                invoke(method, listener, event);
            }
        }
    }

    /**
     * A listener's own exception, the cause of InvocationTargetException, is logged with the
     * channel's name and id and does not stop delivery to other methods or listeners.
     */
    private void invoke(Method method, Object listener, Object event) {
        try {
            method.invoke(listener, event);
        } catch (InvocationTargetException error) {
            Timber.e(error.getCause(), "%s(%s): listener %s failed", name, id, method.getName());
        } catch (IllegalAccessException error) {
            Timber.e(error);
        }
    }

    /**
     * Annotated methods of the class and its superclasses; an overridden method counts once.
     * Subscribers take one argument, producers none or an EventDispatcher.
     */
    private static List<Method> methodsOf(Class<?> type, ConcurrentHashMap<Class<?>, List<Method>> cache,
                                          Class<? extends java.lang.annotation.Annotation> annotation) {
        // Two threads that both miss the cache each scan the class, and the later put replaces the
        // earlier list with an equal one.
        List<Method> methods = cache.get(type);
        if (methods != null) {
            return methods;
        }
        methods = new ArrayList<Method>();
        Set<String> seen = new HashSet<String>();
        // Walks from the class up to, but not including, Object. Subclass declarations are met
        // first and claim the signature before a superclass method with the same one.
        for (Class<?> current = type; current != null && current != Object.class; current = current.getSuperclass()) {
            for (Method method : current.getDeclaredMethods()) {
                // Bridge methods are skipped so that a generic override is not counted again under
                // its erased signature.
                if (!method.isAnnotationPresent(annotation) || method.isBridge()) {
                    continue;
                }
                Class<?>[] parameters = method.getParameterTypes();
                boolean fits = annotation == Subscribe.class
                        ? parameters.length == 1
                        : parameters.length == 0 || (parameters.length == 1 && parameters[0] == EventDispatcher.class);
                // The key is the name plus the parameter types, e.g. onEvent[class
                // dssl.client.events.UpdateChannelsEvent]; a superclass method with that key was
                // overridden and is dropped. Methods of the wrong shape are dropped silently.
                if (!fits || !seen.add(method.getName() + Arrays.toString(parameters))) {
                    continue;
                }
                // This is what lets private methods, and methods of private classes, be invoked.
                method.setAccessible(true);
                methods.add(method);
            }
        }
        cache.put(type, methods);
        return methods;
    }
}
