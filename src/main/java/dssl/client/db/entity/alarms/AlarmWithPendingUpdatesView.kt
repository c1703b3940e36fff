/*
 * Room view that left-joins alarms to pending_alarm_updates on the alarm id. Because alarm_id is
 * the pending table's primary key, each alarm appears exactly once, with or without a pending row.
 * When a pending row exists, COALESCE takes its status, reviewer and review_ts; when it does not,
 * or one of its values is null, the alarm's own value is used. For example, an alarm stored with
 * no reviewer but with a pending update naming one reads with that reviewer. Rows in
 * pending_alarm_batch_updates are not applied here.
 */
package dssl.client.db.entity.alarms

import androidx.room.ColumnInfo
import androidx.room.DatabaseView
import androidx.room.Embedded
import dssl.client.db.data.alarms.AlarmData
import dssl.client.db.data.alarms.AlarmProcessingInfo
import dssl.client.models.AlarmPriority
import dssl.client.models.DeviceType

/**
 * An alarm whose status and review come from its pending update, if it has one.
 */
@DatabaseView(
    viewName = "alarms_with_pending_updates",
    value = "SELECT id, category_id, primary_account, created_ts, utc_offset_min,\n" +
        "               device_guid, device_name, device_type, description, priority, confirmable,\n" +
        "               COALESCE(p.status, a.status) AS status,\n" +
        "               COALESCE(p.reviewer, a.reviewer) AS reviewer,\n" +
        "               COALESCE(p.review_ts, a.review_ts) AS review_ts,\n" +
        "               live_mode,\n" +
        "               reviewer_comment\n" +
        "        FROM alarms AS a\n" +
        "        LEFT JOIN pending_alarm_updates AS p\n" +
        "        ON a.id == p.alarm_id"
)
/**
 * Property column names must match the view's aliases. processingInfo is filled from confirmable
 * plus the merged status, reviewer and review_ts.
 */
data class AlarmWithPendingUpdatesView(
    override val id: Long,
    @ColumnInfo(name = "category_id") override val categoryId: Long,
    @ColumnInfo(name = "primary_account") override val primaryAccount: String,
    @ColumnInfo(name = "created_ts") override val createdTimestampMicros: Long,
    @ColumnInfo(name = "utc_offset_min") override val utcOffsetMinutes: Int,
    @ColumnInfo(name = "device_guid") override val deviceGuid: String,
    @ColumnInfo(name = "device_name") override val deviceName: String?,
    @ColumnInfo(name = "device_type") override val deviceType: DeviceType?,
    override val description: String?,
    override val priority: AlarmPriority?,
    @ColumnInfo(name = "live_mode") override val isLiveMode: Boolean,
    @ColumnInfo(name = "reviewer_comment") override val reviewerComment: String?,
    @Embedded override val processingInfo: AlarmProcessingInfo
) : AlarmData
