package dssl.client.db.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A cloud account known on this device. The id is assigned by the database on insert.
 */
@Entity(tableName = "cloud_users", indices = [Index(value = ["username"], unique = true)])
data class CloudUserEntity(
    val username: String,
    @PrimaryKey(autoGenerate = true) val id: Int = 0
)
