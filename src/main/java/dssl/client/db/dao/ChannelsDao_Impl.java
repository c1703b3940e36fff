/*
 * Implements the channel DAO. An upsert adapter and a shared delete-by-origin statement are
 * prepared once. The server delete builds its SQL on each call because the length of its IN list
 * varies. saveCloudCameraChannels wraps the interface's delete-then-insert body in an outer
 * transaction, so a failed insert also undoes the delete.
 */
package dssl.client.db.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import dssl.client.db.entity.ChannelModel;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChannelsDao_Impl implements ChannelsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ChannelModel> __insertionAdapterOfChannelModel;

  private final SharedSQLiteStatement __preparedStmtOfDeleteChannels;

  public ChannelsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChannelModel = new EntityInsertionAdapter<ChannelModel>(__db) {
      @Override
      public String createQuery() {
        // REPLACE deletes any stored row that clashes with a new one on a unique key, whatever its
        // origin, before it writes the new row.
        return "INSERT OR REPLACE INTO `channels` (`guid`,`name`,`origin`,`have_mainstream`,`have_substream`,`codec`,`remote_name`,`parent_name`,`server_guid`,`remote_guid`,`ratio_type`,`ratio_value`,`is_merged`,`have_voice_comm`,`is_removed`,`resource_type`,`stream_enabled`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChannelModel value) {
        // Bind positions must match the column order above. Some columns differ from the getter
        // names, such as parent_name from getParentDeviceName and ratio_value from getAspectRatio.
        stmt.bindString(1, value.getGuid());
        stmt.bindString(2, value.getName());
        stmt.bindLong(3, value.getOrigin());
        // Booleans are stored as 1 or 0.
        stmt.bindLong(4, value.getHaveMainstream() ? 1 : 0);
        stmt.bindLong(5, value.getHaveSubstream() ? 1 : 0);
        stmt.bindString(6, value.getCodec());
        stmt.bindString(7, value.getRemoteName());
        stmt.bindString(8, value.getParentDeviceName());
        stmt.bindString(9, value.getServerGuid());
        stmt.bindString(10, value.getRemoteGuid());
        stmt.bindString(11, value.getAspectRatioType());
        stmt.bindDouble(12, value.getAspectRatio());
        stmt.bindLong(13, value.isMerged() ? 1 : 0);
        stmt.bindLong(14, value.getHaveVoiceComm() ? 1 : 0);
        stmt.bindLong(15, value.isRemoved() ? 1 : 0);
        stmt.bindLong(16, value.getResourceType());
        stmt.bindLong(17, value.isStreamEnabled() ? 1 : 0);
      }
    };
    this.__preparedStmtOfDeleteChannels = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM channels WHERE origin = ?";
      }
    };
  }

  @Override
  public void insert(final List<ChannelModel> channels) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction, so a single failing row drops the entire batch.
      __insertionAdapterOfChannelModel.insert(channels);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void saveCloudCameraChannels(final List<ChannelModel> channels) {
    __db.beginTransaction();
    try {
      // Runs the interface's default body; its delete and insert each open inner transactions,
      // which commit only with this outer one.
      ChannelsDao.super.saveCloudCameraChannels(channels);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteChannels(final int origin) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteChannels.acquire();
    _stmt.bindLong(1, origin);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteChannels.release(_stmt);
    }
  }

  @Override
  public void deleteServerChannels(final String serverGuid, final List<String> guids) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM channels WHERE server_guid = ? AND guid IN (");
    final int _inputSize = guids.size();
    // For three guids the SQL becomes IN(?,?,?), with serverGuid in slot 1 and the guids in slots
    // 2 to 4. An empty list gives IN(), which SQLite accepts and which matches nothing. A list
    // longer than SQLite's bound-parameter limit fails to compile.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    // Compiled on each call and not shared, since the SQL text depends on the list length.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
    _stmt.bindString(1, serverGuid);
    int _argIndex = 2;
    for (String _item : guids) {
      _stmt.bindString(_argIndex, _item);
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
