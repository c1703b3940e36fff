/*
 * Implements the placeholder DAO over a RoomDatabase. The constructor builds two statements once,
 * an insert adapter and a shared delete, and they serve the write calls, each of which runs in its
 * own transaction. The read builds a Maybe that queries and maps rows only when it is subscribed
 * to. Writes block the calling thread, and Room rejects them on the main thread unless the
 * database allows it.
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

import dssl.client.db.entity.CameraPlaceholderEntity;
import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CameraPlaceholdersDao_Impl implements CameraPlaceholdersDao {
  private final RoomDatabase __db;

  // Compiles the INSERT OR REPLACE once and binds each entity in turn; a stored row whose key
  // clashes with a new one is deleted and then written again.
  private final EntityInsertionAdapter<CameraPlaceholderEntity> __insertionAdapterOfCameraPlaceholderEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteCameraPlaceholders;

  public CameraPlaceholdersDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCameraPlaceholderEntity = new EntityInsertionAdapter<CameraPlaceholderEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `camera_placeholders` (`guid`,`name`,`user`,`blocked`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CameraPlaceholderEntity value) {
        // Bind slots follow the column list in createQuery, so a column added there needs a bind
        // at the same position here.
        stmt.bindString(1, value.getGuid());
        stmt.bindString(2, value.getName());
        stmt.bindString(3, value.getUser());
        // blocked is stored as an integer, 1 for true and 0 for false, and the read turns it back
        // into a boolean by testing for non-zero.
        stmt.bindLong(4, value.isBlocked() ? 1 : 0);
      }
    };
    this.__preparedStmtOfDeleteCameraPlaceholders = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM camera_placeholders";
      }
    };
  }

  @Override
  public void saveCameraPlaceholders(final List<CameraPlaceholderEntity> placeholders) {
    // Room's guard that throws when this blocking call is made from a coroutine context belonging
    // to a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction: if any row fails, endTransaction runs without
      // success and rolls all of them back. An empty list writes nothing.
      __insertionAdapterOfCameraPlaceholderEntity.insert(placeholders);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteCameraPlaceholders() {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement when it is free; release in the finally
    // block gives it back even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCameraPlaceholders.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteCameraPlaceholders.release(_stmt);
    }
  }

  @Override
  public Maybe<List<CameraPlaceholderEntity>> getCameraPlaceholders() {
    // The query object is acquired once, when this method is called, and every subscription to the
    // returned Maybe uses it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM camera_placeholders", 0);
    // fromCallable defers the query to subscription time and runs it again for each subscriber.
    // The callable never returns null, so the Maybe always succeeds with a list, possibly empty,
    // or errors, and it never completes empty.
    return Maybe.fromCallable(new Callable<List<CameraPlaceholderEntity>>() {
      @Override
      public List<CameraPlaceholderEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name, so a missing column throws here instead of reading the
          // wrong field.
          final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
          final int _cursorIndexOfIsBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "blocked");
          // Sized from the row count; an empty table yields an empty list.
          final List<CameraPlaceholderEntity> _result = new ArrayList<CameraPlaceholderEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(new CameraPlaceholderEntity(_cursor.getString(_cursorIndexOfGuid),
                _cursor.getString(_cursorIndexOfName), _cursor.getString(_cursorIndexOfUser),
                _cursor.getInt(_cursorIndexOfIsBlocked) != 0));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
