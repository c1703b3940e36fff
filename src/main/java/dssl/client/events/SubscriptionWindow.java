/*
 * Keeps the process-wide Subscription instances as static singletons, so senders and listeners
 * meet on the same objects. Per-channel subscriptions are made on the first request and kept, so
 * later calls with an equal id string return the same instance.
 */
package dssl.client.events;

import dssl.client.restful.Cloud;
import dssl.client.restful.ChannelId;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The app-wide subscriptions: the cloud's (its session events and its cameras; new listeners get
 * what the cloud produces), the channels' (all channels, and one per channel id) and the
 * connectivity one (network changes).
 */
public class SubscriptionWindow {

    /**
     * The owner is looked up at each subscribe, so the new listener is served by the Cloud
     * instance current at that moment.
     */
    private static final Subscription cloudSubscription = new Subscription(null, "CloudEvents", "") {
        @Override
        protected Object getOwner() {
            return Cloud.getInstance();
        }
    };

    private static final Subscription channelSubscription = new Subscription(null, "ChannelEvents", "");

    private static final ConcurrentHashMap<String, Subscription> channelSubscriptions = new ConcurrentHashMap<>();

    private static final Subscription connectivitySubscription = new Subscription(null, "ConnectivityEvents", "");

    public static Subscription getCloudSubscription() {
        return cloudSubscription;
    }

    public static Subscription getChannelSubscription() {
        return channelSubscription;
    }

    public static Subscription getChannelSubscription(ChannelId id) {
        // computeIfAbsent makes concurrent first calls for one id share a single Subscription;
        // entries are never removed.
        return channelSubscriptions.computeIfAbsent(id.getId(), key -> new Subscription(null, "ChannelEvents", key));
    }

    public static Subscription getConnectivitySubscription() {
        return connectivitySubscription;
    }
}
