/*
 * Room view whose subquery finds the greatest alarm id in each category, then joins back to alarms
 * to fetch that row's columns. A category with no alarms has no row here.
 */
package dssl.client.db.entity.alarms

import androidx.room.ColumnInfo
import androidx.room.DatabaseView
import dssl.client.db.data.alarms.LastAlarm

/**
 * The alarm with the greatest id in each category.
 */
@DatabaseView(
    viewName = "last_alarms",
    value = "SELECT a.id, a.category_id, a.created_ts, a.utc_offset_min, a.device_name, a.description FROM alarms AS a\n" +
        "        JOIN (SELECT category_id, MAX(id) AS id FROM alarms GROUP BY category_id) AS la\n" +
        "        ON a.id == la.id"
)
/**
 * The row is chosen by id alone, so an alarm with a higher id but an older created_ts still wins.
 */
data class LastAlarmView(
    override val id: Long,
    @ColumnInfo(name = "category_id") override val categoryId: Long,
    @ColumnInfo(name = "created_ts") override val createdTimestampMicros: Long,
    @ColumnInfo(name = "utc_offset_min") override val utcOffsetMinutes: Int,
    @ColumnInfo(name = "device_name") override val deviceName: String?,
    override val description: String?
) : LastAlarm
