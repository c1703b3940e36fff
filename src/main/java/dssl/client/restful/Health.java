/*
 * Holds server health figures read from one flat JSON object. Every numeric field starts at -1 and
 * keeps -1 when its key is missing or not a number, so -1 marks an unknown value.
 * createUnknownHealth returns an instance with all fields at -1 and access_denied false. The JSON
 * constructor never sets access_denied.
 */
package dssl.client.restful;

import org.json.JSONObject;

public class Health {

  private static final String ATTRIBUTE_HEALTH_ARCHIVE_MAIN_DAYS = "disks_stat_main_days";
  private static final String ATTRIBUTE_HEALTH_ARCHIVE_PRIV_DAYS = "disks_stat_priv_days";
  private static final String ATTRIBUTE_HEALTH_ARCHIVE_SUBS_DAYS = "disks_stat_subs_days";
  private static final String ATTRIBUTE_HEALTH_SERVER = "server";
  private static final String ATTRIBUTE_HEALTH_DATABASE = "database";
  private static final String ATTRIBUTE_HEALTH_DISKS = "disks";
  private static final String ATTRIBUTE_HEALTH_NETWORK = "network";
  private static final String ATTRIBUTE_HEALTH_CAMERAS_ENABLED = "channels_total";
  private static final String ATTRIBUTE_HEALTH_CAMERAS_ONLINE = "channels_online";
  private static final String ATTRIBUTE_HEALTH_SCRIPTS = "automation";
  private static final String ATTRIBUTE_HEALTH_CPU = "cpu_load";
  private static final String ATTRIBUTE_HEALTH_UPTIME = "uptime";

  /**
   * Marks a figure that could not be read. The double fields use the same -1 as a literal.
   */
  private static final int VALUE_CANNOT_BE_DETERMINED = -1;

  public double disks_stat_main_days = -1.0;
  public double disks_stat_priv_days = -1.0;
  public double disks_stat_subs_days = -1.0;
  public int server = VALUE_CANNOT_BE_DETERMINED;
  public int database = VALUE_CANNOT_BE_DETERMINED;
  public int disks = VALUE_CANNOT_BE_DETERMINED;
  public int network = VALUE_CANNOT_BE_DETERMINED;
  public int cameras_enabled = VALUE_CANNOT_BE_DETERMINED;
  public int cameras_online = VALUE_CANNOT_BE_DETERMINED;
  public int scripts = VALUE_CANNOT_BE_DETERMINED;
  public double cpu = -1;
  public long uptime = -1L;

  /**
   * Not read from JSON. Only code outside this class can change it.
   */
  public boolean access_denied = false;

  /**
   * Private, so an all-unknown instance is only obtained through createUnknownHealth.
   */
  private Health() {
  }

  public Health(JSONObject json_health) {
    // For {"disks_stat_main_days": 12.5}, this field becomes 12.5 and the other two archive
    // figures stay -1.
    disks_stat_main_days = json_health.optDouble(ATTRIBUTE_HEALTH_ARCHIVE_MAIN_DAYS, -1);
    disks_stat_priv_days = json_health.optDouble(ATTRIBUTE_HEALTH_ARCHIVE_PRIV_DAYS, -1);
    disks_stat_subs_days = json_health.optDouble(ATTRIBUTE_HEALTH_ARCHIVE_SUBS_DAYS, -1);
    // optInt truncates fractional numbers, so a value of 2.7 is stored as 2. A missing key gives
    // -1.
    server = json_health.optInt(ATTRIBUTE_HEALTH_SERVER, VALUE_CANNOT_BE_DETERMINED);
    database = json_health.optInt(ATTRIBUTE_HEALTH_DATABASE, VALUE_CANNOT_BE_DETERMINED);
    disks = json_health.optInt(ATTRIBUTE_HEALTH_DISKS, VALUE_CANNOT_BE_DETERMINED);
    network = json_health.optInt(ATTRIBUTE_HEALTH_NETWORK, VALUE_CANNOT_BE_DETERMINED);
    cameras_enabled = json_health.optInt(ATTRIBUTE_HEALTH_CAMERAS_ENABLED, VALUE_CANNOT_BE_DETERMINED);
    cameras_online = json_health.optInt(ATTRIBUTE_HEALTH_CAMERAS_ONLINE, VALUE_CANNOT_BE_DETERMINED);
    scripts = json_health.optInt(ATTRIBUTE_HEALTH_SCRIPTS, VALUE_CANNOT_BE_DETERMINED);
    cpu = json_health.optDouble(ATTRIBUTE_HEALTH_CPU, -1);
    // Read as a long, so uptime values beyond the int range are kept whole.
    uptime = json_health.optLong(ATTRIBUTE_HEALTH_UPTIME, -1L);
  }

  /**
   * Returns a new instance on each call, so callers may modify it without affecting each other.
   */
  public static Health createUnknownHealth() {
    return new Health();
  }
}
