/*
 * Room keeps one license per server guid as raw bytes, with its hash, update time and upload flag.
 */
package dssl.client.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "licenses")
class LicenseEntity(
    @PrimaryKey @ColumnInfo(name = "server_guid") val serverGuid: String,
    @ColumnInfo(name = "updated_time") val updatedTime: Long,
    val hash: String,
    val data: ByteArray,
    @ColumnInfo(name = "is_uploaded") val isUploaded: Boolean
)
