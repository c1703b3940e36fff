/*
 * LastAlarmView implements this, carrying only what a category summary needs.
 */
package dssl.client.db.data.alarms

/**
 * The latest stored alarm of a category, as a category list shows it.
 */
interface LastAlarm {
    val id: Long
    val categoryId: Long
    val createdTimestampMicros: Long
    val utcOffsetMinutes: Int
    val deviceName: String?
    val description: String?
}
