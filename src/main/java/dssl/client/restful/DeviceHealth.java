/*
 * Reads a device's connection health from the "Connection" sub-object of a JSON object into a
 * state enum and two strings.
 */
package dssl.client.restful;

import org.json.JSONObject;

public class DeviceHealth {

  private static final String ATTRIBUTE_CONNECTION_HEALTH = "Connection";
  private static final String ATTRIBUTE_HEALTH_DETAIL = "ih_detail";
  private static final String ATTRIBUTE_HEALTH_VALUE = "ih_value";
  private static final String ATTRIBUTE_HEALTH_RED = "ih_red";

  public enum HealthConnectionState {
    UNKNOWN,
    CONNECTED,
    DISCONNECTED
  }

  public HealthConnectionState health_connection_state = HealthConnectionState.UNKNOWN;
  public String health_connection_detail = "";
  public String health_connection_value = "";

  /**
   * Leaves the state UNKNOWN and both strings empty.
   */
  public DeviceHealth() {
  }

  public DeviceHealth(JSONObject json_health) {
    health_connection_state = HealthConnectionState.UNKNOWN;
    // If "Connection" is absent or is not an object, the state stays UNKNOWN.
    JSONObject json_connection_health = json_health.optJSONObject(ATTRIBUTE_CONNECTION_HEALTH);
    if (json_connection_health != null) {
      health_connection_detail = json_connection_health.optString(ATTRIBUTE_HEALTH_DETAIL);
      health_connection_value = json_connection_health.optString(ATTRIBUTE_HEALTH_VALUE);
      // optInt returns 0 when ih_red is missing or not numeric, so those cases count as CONNECTED.
      // Any other number, for example 1, gives DISCONNECTED.
      health_connection_state = json_connection_health.optInt(ATTRIBUTE_HEALTH_RED) == 0 ? HealthConnectionState.CONNECTED : HealthConnectionState.DISCONNECTED;
    }
  }


}
