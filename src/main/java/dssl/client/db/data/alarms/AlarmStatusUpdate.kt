/*
 * New status and review for the alarm with this id.
 */
package dssl.client.db.data.alarms

import dssl.client.models.AlarmStatus

data class AlarmStatusUpdate(
    val id: Long,
    val status: AlarmStatus,
    val reviewInfo: AlarmReviewInfo
)
