/*
 * An alarm category with its counters and its latest alarm, if any.
 */
package dssl.client.models

class CategoryModel(
    val id: Long,
    val name: String,
    val description: String?,
    val unreadCount: Int,
    val unprocessedCount: Int,
    val lastAlarm: AlarmModel?
)
