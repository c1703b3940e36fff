package dssl.client.restful;

/**
 * Balance of a cloud camera's paid subscription, as the cloud reports it.
 */
public class SubscriptionCameraBalance {
}
