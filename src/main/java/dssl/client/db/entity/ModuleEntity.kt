/*
 * Room row keyed by key plus server_id, so one module key may appear once per server. The
 * server_id index serves the cascades and lookups by server, which the key's leading column
 * cannot.
 */
package dssl.client.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * A module a server offers. Follows its server's id and is removed with the server.
 */
@Entity(
    tableName = "modules",
    primaryKeys = ["key", "server_id"],
    foreignKeys = [ForeignKey(entity = ServerEntity::class, parentColumns = ["id"], childColumns = ["server_id"], onUpdate = ForeignKey.CASCADE, onDelete = ForeignKey.CASCADE)],
    indices = [Index(value = ["server_id"])]
)
data class ModuleEntity(
    val key: String,
    @ColumnInfo(name = "server_id") val serverId: Int,
    val name: String,
    val url: String,
    val lang: String
)
