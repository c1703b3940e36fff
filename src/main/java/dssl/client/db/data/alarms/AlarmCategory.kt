/*
 * A category with its unprocessed count and latest stored alarm.
 */
package dssl.client.db.data.alarms

data class AlarmCategory(
    val id: Long,
    val name: String,
    var unprocessedCount: Int,
    val isMuted: Boolean,
    val lastAlarm: LastAlarm? = null
)
