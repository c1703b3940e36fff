/*
 * Implements the template channel DAO with blocking calls only. An aborting insert adapter and a
 * shared delete-by-template statement are prepared once, and each write runs in its own
 * transaction. The read queries directly on the calling thread and returns every row in id order.
 */
package dssl.client.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import dssl.client.db.entity.TemplateChannelEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TemplateChannelsDao_Impl implements TemplateChannelsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TemplateChannelEntity> __insertionAdapterOfTemplateChannelEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTemplateChannels;

  public TemplateChannelsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTemplateChannelEntity = new EntityInsertionAdapter<TemplateChannelEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT turns a conflicting row into an exception, and because the list insert runs in
        // one transaction, none of the batch is kept. An id of 0 passes through nullif, so the
        // database assigns the key; a non-zero id is written as given.
        return "INSERT OR ABORT INTO `template_channels` (`template_id`,`channel_id`,`position`,`id`) VALUES (?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TemplateChannelEntity value) {
        // Bind positions follow the column list, with id last.
        stmt.bindLong(1, value.getTemplateId());
        stmt.bindString(2, value.getChannelId());
        stmt.bindString(3, value.getPosition());
        stmt.bindLong(4, value.getId());
      }
    };
    this.__preparedStmtOfDeleteTemplateChannels = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM template_channels WHERE template_id = ?";
      }
    };
  }

  @Override
  public void insert(final List<TemplateChannelEntity> channels) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTemplateChannelEntity.insert(channels);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteTemplateChannels(final int templateId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTemplateChannels.acquire();
    // A template with no channels deletes nothing and raises no error.
    _stmt.bindLong(1, templateId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTemplateChannels.release(_stmt);
    }
  }

  @Override
  public List<TemplateChannelEntity> getTemplateChannels() {
    final String _sql = "SELECT * FROM template_channels ORDER BY id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The read is not deferred, so it runs on the caller's thread, and this assertion guards
    // against a suspending transaction's context.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "template_id");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final List<TemplateChannelEntity> _result = new ArrayList<TemplateChannelEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // The constructor takes templateId, channelId, position and id, which is not the column
        // lookup order above, so each index must go to its matching argument.
        _result.add(new TemplateChannelEntity(_cursor.getInt(_cursorIndexOfTemplateId),
            _cursor.getString(_cursorIndexOfChannelId), _cursor.getString(_cursorIndexOfPosition),
            _cursor.getInt(_cursorIndexOfId)));
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor and the pooled query are both released in finally, even when a column lookup
      // throws.
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
