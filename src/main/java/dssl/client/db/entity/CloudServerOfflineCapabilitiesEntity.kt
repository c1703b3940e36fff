/*
 * Room keeps one row per pair of cloud user and server, keyed by both ids, and deleting either
 * parent row deletes the pair through the cascades. The extra server_id index lets the server
 * cascade and lookups by server avoid a full scan, since the key's leading column is
 * cloud_user_id.
 */
package dssl.client.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * What a cloud user may do with a cloud server while offline. Removed with its user or server.
 */
@Entity(
    tableName = "cloud_server_offline_capabilities",
    primaryKeys = ["cloud_user_id", "server_id"],
    foreignKeys = [
        ForeignKey(entity = CloudUserEntity::class, parentColumns = ["id"], childColumns = ["cloud_user_id"], onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = ServerEntity::class, parentColumns = ["id"], childColumns = ["server_id"], onDelete = ForeignKey.CASCADE)
    ],
    indices = [Index(value = ["server_id"])]
)
/**
 * Both text columns are nullable, so a pair may be stored with either value unset.
 */
data class CloudServerOfflineCapabilitiesEntity(
    @ColumnInfo(name = "cloud_user_id") val cloudUserId: Int,
    @ColumnInfo(name = "server_id") val serverId: Int,
    @ColumnInfo(name = "serialized_trails") val serializedTrails: String?,
    @ColumnInfo(name = "offline_password") val offlinePassword: String?
)
