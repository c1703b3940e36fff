/*
 * Implements the template storage on a Room database. Each write runs in its own transaction,
 * which commits only when the statement finishes without throwing. The read turns every cursor row
 * into a TemplateEntity. The insert and delete statements are made once in the constructor and
 * reused by every call, while the read takes a pooled query and hands it back afterwards.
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

import dssl.client.db.entity.TemplateEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TemplateDao_Impl implements TemplateDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TemplateEntity> __insertionAdapterOfTemplateEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTemplate;

  public TemplateDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTemplateEntity = new EntityInsertionAdapter<TemplateEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `templates` (`id`,`name`,`pattern`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TemplateEntity value) {
        stmt.bindLong(1, value.getId());
        stmt.bindString(2, value.getName());
        stmt.bindString(3, value.getPattern());
      }
    };
    this.__preparedStmtOfDeleteTemplate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM templates WHERE id = ?";
      }
    };
  }

  @Override
  public void saveTemplate(final TemplateEntity template) {
    // Blocking use from inside a suspending transaction is refused first. If the insert then
    // throws, setTransactionSuccessful is skipped and endTransaction rolls the write back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTemplateEntity.insert(template);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteTemplate(final int id) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is bound before the transaction and released in the finally block after
    // it ends, so it goes back for reuse even when the delete throws. An id with no row deletes
    // nothing and raises no error.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTemplate.acquire();
    _stmt.bindLong(1, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTemplate.release(_stmt);
    }
  }

  @Override
  public List<TemplateEntity> getTemplates() {
    final String _sql = "SELECT * FROM templates ORDER BY id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // A missing column makes getColumnIndexOrThrow throw. In every case the finally block closes
    // the cursor and returns the query to its pool, and an empty table yields an empty list.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPattern = CursorUtil.getColumnIndexOrThrow(_cursor, "pattern");
      final List<TemplateEntity> _result = new ArrayList<TemplateEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(new TemplateEntity(_cursor.getInt(_cursorIndexOfId),
            _cursor.getString(_cursorIndexOfName), _cursor.getString(_cursorIndexOfPattern)));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
