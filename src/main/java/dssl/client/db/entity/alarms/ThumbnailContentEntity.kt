/*
 * Lets code treat rows of the three alarm content tables alike.
 */
package dssl.client.db.entity.alarms

/**
 * The columns every content row of an alarm has.
 */
interface ThumbnailContentEntity {
    val id: String
    val alarmId: Long
    val previewUrl: String?
    val thumbnailUrl: String?
}
