/*
 * A Server subclass whose only added state is the offline password, which is set from outside
 * after a login reply.
 */
package dssl.client.restful;

/**
 * A video server added to the cloud account and reached through the cloud.
 */
public class CloudTrassir extends Server {

    private String offlinePassword;

    /**
     * The password the /login reply gives for signing in while the cloud is unreachable.
     */
    public void setOfflinePassword(String offlinePassword) {
        this.offlinePassword = offlinePassword;
    }
}
