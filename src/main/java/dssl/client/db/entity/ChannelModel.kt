/*
 * Room maps each ChannelModel to one channels row keyed by guid plus server_guid, so one channel
 * guid may be stored once per server. The server_guid index serves queries that filter or join by
 * server, which the key's leading guid column cannot. stream_enabled has a column default of 1, so
 * a row written by SQL that omits it reads as enabled.
 */
package dssl.client.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

/**
 * A stored channel. origin: 0 plain, 1 Trassir cloud channel, 2 cloud camera channel. The
 * constructor takes serverGuid before remoteGuid, as Channel.toModel() passes them.
 */
@Entity(tableName = "channels", primaryKeys = ["guid", "server_guid"], indices = [Index(value = ["server_guid"])])
data class ChannelModel(
    val guid: String,
    val name: String,
    val origin: Int,
    @ColumnInfo(name = "have_mainstream") val haveMainstream: Boolean,
    @ColumnInfo(name = "have_substream") val haveSubstream: Boolean,
    val codec: String,
    @ColumnInfo(name = "remote_name") val remoteName: String,
    @ColumnInfo(name = "parent_name") val parentDeviceName: String,
    @ColumnInfo(name = "server_guid") val serverGuid: String,
    @ColumnInfo(name = "remote_guid") val remoteGuid: String,
    @ColumnInfo(name = "ratio_type") val aspectRatioType: String,
    @ColumnInfo(name = "ratio_value") val aspectRatio: Float,
    @ColumnInfo(name = "is_merged") val isMerged: Boolean,
    @ColumnInfo(name = "have_voice_comm") val haveVoiceComm: Boolean,
    @ColumnInfo(name = "is_removed") val isRemoved: Boolean,
    @ColumnInfo(name = "resource_type") val resourceType: Int,
    @ColumnInfo(name = "stream_enabled", defaultValue = "1") val isStreamEnabled: Boolean
) {
    /**
     * Only origin 2 gets a named constant; 0 and 1 appear only as bare values.
     */
    companion object {
        const val ORIGIN_CLOUD_CAMERA = 2
    }
}
