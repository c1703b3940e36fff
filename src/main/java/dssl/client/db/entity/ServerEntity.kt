/*
 * Room row for a server whose id is supplied by the caller, since @PrimaryKey has no autoGenerate.
 * A second row with the same address and sdk_port violates the unique index. Because sdk_port is
 * nullable and SQLite treats NULLs as distinct in a unique index, two rows with the same address
 * and no port do not collide.
 */
package dssl.client.db.entity

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import dssl.client.db.data.ServerStatistics

/**
 * A stored server: a local one ('registrator') or one reached through the cloud ('cloud_trassir').
 * The statistics default to zero, since both of their columns are NOT NULL.
 */
@Entity(
    tableName = "servers",
    indices = [
        Index(value = ["server_guid", "registrator_type"]),
        Index(value = ["address", "sdk_port"], unique = true)
    ]
)
/**
 * The server_guid plus registrator_type index serves lookups by guid and kind. The fields of
 * serverStatistics become the columns last_view_time_stamp and frequency_use of this same row.
 */
data class ServerEntity(
    @PrimaryKey val id: Int,
    @ColumnInfo(name = "server_guid") val serverGuid: String,
    @ColumnInfo(name = "registrator_type") val registratorType: String,
    val name: String,
    @ColumnInfo(name = "connection_name") val connectionName: String,
    val address: String,
    @ColumnInfo(name = "sdk_port") val sdkPort: Int?,
    @ColumnInfo(name = "video_port") val videoPort: Int?,
    val user: String,
    val password: String,
    val fingerprint: String?,
    @ColumnInfo(name = "server_connection_key") val serverConnectionKey: String?,
    @ColumnInfo(name = "show_network_channels") val isShowNetworkChannels: Boolean,
    @ColumnInfo(name = "use_cloud_login") val isUseCloudLogin: Boolean,
    @ColumnInfo(name = "is_enabled") val isEnabled: Boolean,
    @ColumnInfo(name = "is_added") val isAdded: Boolean,
    @Embedded val serverStatistics: ServerStatistics = ServerStatistics(0, 0.0)
)
