package dssl.client.db.data.alarms

import dssl.client.models.AlarmStatus

data class AlarmProcessingInfo(
    val isConfirmable: Boolean,
    val status: AlarmStatus,
    val reviewInfo: AlarmReviewInfo? = null
) {
    /**
     * New is never processed. Read counts as processed only when the alarm is not confirmable.
     * Confirmed and Cancelled always count.
     */
    val isProcessed: Boolean
        get() = status != AlarmStatus.New && (!isConfirmable || status != AlarmStatus.Read)

    // Alarms that cannot be confirmed fall back to the read status instead of confirmed/cancelled.
    fun getValidStatus(status: AlarmStatus): AlarmStatus =
        if (!isConfirmable && status in CONFIRMABLE_ALARM_STATUSES) AlarmStatus.Read else status

    companion object {
        private val CONFIRMABLE_ALARM_STATUSES = setOf(AlarmStatus.Confirmed, AlarmStatus.Cancelled)
    }
}
