/*
 * Who reviewed an alarm, and when, in microseconds.
 */
package dssl.client.db.data.alarms

data class AlarmReviewInfo(
    val reviewer: String,
    val reviewTimestampMicros: Long
)
