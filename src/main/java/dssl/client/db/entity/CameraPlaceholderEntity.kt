package dssl.client.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A cloud camera of a user that is shown before the camera itself is loaded.
 */
@Entity(tableName = "camera_placeholders")
data class CameraPlaceholderEntity(
    @PrimaryKey val guid: String,
    val name: String,
    val user: String,
    @ColumnInfo(name = "blocked", defaultValue = "0") val isBlocked: Boolean
)
