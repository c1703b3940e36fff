/*
 * Implements the view-counter DAO. The insert adapter and the shared increment statement are built
 * once, and each blocking write wraps itself in a transaction. incrementOrInsert opens an outer
 * transaction around the interface's default body, so its two inner transactions commit or roll
 * back together. The two reads bind their arguments and then hand a Callable to CoroutinesRoom,
 * which runs it off the calling coroutine and can cancel the SQLite query through the
 * CancellationSignal.
 */
package dssl.client.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import dssl.client.db.entity.ChannelStatistics;
import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChannelStatisticsDao_Impl implements ChannelStatisticsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ChannelStatistics> __insertionAdapterOfChannelStatistics;

  private final SharedSQLiteStatement __preparedStmtOfIncrement;

  public ChannelStatisticsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChannelStatistics = new EntityInsertionAdapter<ChannelStatistics>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR IGNORE turns a conflicting row into a no-op, which lets incrementOrInsert call
        // this unconditionally.
        return "INSERT OR IGNORE INTO `channel_statistics` (`guid`,`viewCount`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChannelStatistics value) {
        stmt.bindString(1, value.getGuid());
        // Seeds viewCount from getViews, which incrementOrInsert sets to 0.
        stmt.bindLong(2, value.getViews());
      }
    };
    this.__preparedStmtOfIncrement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE channel_statistics SET viewCount = viewCount + 1 WHERE guid = ?";
      }
    };
  }

  @Override
  public long insertIfEmpty(final ChannelStatistics statistics) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id, or -1 when the insert was ignored because the row conflicts with a
      // stored one.
      long _result = __insertionAdapterOfChannelStatistics.insertAndReturnId(statistics);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void increment(final String guid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfIncrement.acquire();
    // The guid is bound before the transaction starts; a guid with no row updates nothing and
    // raises no error.
    _stmt.bindString(1, guid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfIncrement.release(_stmt);
    }
  }

  @Override
  public void incrementOrInsert(final String guid) {
    // The begin calls inside the default body join this transaction, so if the insert or the
    // increment ends without success, the outer endTransaction rolls both back. Example: a stored
    // count of 5 becomes 6, because the insert is ignored and leaves the row untouched.
    __db.beginTransaction();
    try {
      ChannelStatisticsDao.super.incrementOrInsert(guid);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Object getMostViewedChannels(final int count,
      final Continuation<? super List<ChannelStatistics>> continuation) {
    // With a count of 2 and stored counts 9, 4 and 7, the rows with 9 and 7 come back. Ties come
    // back in no defined order, and SQLite treats a negative LIMIT as no limit.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM channel_statistics ORDER BY viewCount DESC LIMIT ?", 1);
    _statement.bindLong(1, count);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means no transaction is opened around the read.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ChannelStatistics>>() {
      @Override
      public List<ChannelStatistics> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, _cancellationSignal);
        try {
          final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
          final int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(_cursor, "viewCount");
          final List<ChannelStatistics> _result = new ArrayList<ChannelStatistics>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(new ChannelStatistics(_cursor.getString(_cursorIndexOfGuid), _cursor.getInt(_cursorIndexOfViews)));
          }
          // Never null despite the nullable return type; no rows give an empty list.
          return _result;
        } finally {
          _cursor.close();
          // Releasing in finally returns the pooled query object whether the callable returns or
          // throws.
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getChannelStatistics(final String guid,
      final Continuation<? super ChannelStatistics> continuation) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM channel_statistics WHERE guid = ?", 1);
    // A null guid binds SQL NULL, and guid = NULL is never true, so the query finds no row and
    // null is returned.
    if (guid == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, guid);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ChannelStatistics>() {
      @Override
      public ChannelStatistics call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, _cancellationSignal);
        try {
          final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
          final int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(_cursor, "viewCount");
          // Only the first row is read; with no match the result is null.
          if (_cursor.moveToFirst()) {
            return new ChannelStatistics(_cursor.getString(_cursorIndexOfGuid), _cursor.getInt(_cursorIndexOfViews));
          }
          return null;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
