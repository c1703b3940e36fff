/*
 * Implemented by MainActivity, whose forceTopLevelAlerts does nothing.
 */
package dssl.client.cloud;

public interface AlertsDelegate {
    void forceTopLevelAlerts(boolean force);
}
