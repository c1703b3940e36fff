/*
 * Stand-in for the billing manager (Google Play Billing is not served and buys nothing here).
 * It answers "unpaid" for everything; only a test's own call to setPaid may say otherwise.
 */
package dssl.client.billing;

import androidx.work.WorkManager;

import dssl.client.restful.Cloud;

public class BillingManager {

    private final Cloud cloud;
    private final WorkManager workManager;
    private volatile boolean paid = false;

    public BillingManager(Cloud cloud, WorkManager workManager) {
        this.cloud = cloud;
        this.workManager = workManager;
    }

    public boolean isPaid() {
        return paid;
    }

    /**
     * For tests only.
     */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }
}
