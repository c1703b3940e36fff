/*
 * An injectable singleton with no state and no dependencies; the component makes one instance.
 */
package dssl.client.cloud;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Registers this device with the cloud to receive push notifications.
 */
@Singleton
public class PushRecipientRegistry {

    @Inject
    public PushRecipientRegistry() {
    }
}
