/*
 * Implements the cloud user insert with an adapter prepared once. Each call opens its own
 * transaction, binds the username and id, and returns the row id that insertAndReturnId gives
 * back.
 */
package dssl.client.db.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import dssl.client.db.entity.CloudUserEntity;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CloudUsersDao_Impl implements CloudUsersDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CloudUserEntity> __insertionAdapterOfCloudUserEntity;

  public CloudUsersDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCloudUserEntity = new EntityInsertionAdapter<CloudUserEntity>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 becomes NULL, so the database assigns the next one.
        return "INSERT OR IGNORE INTO `cloud_users` (`username`,`id`) VALUES (?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CloudUserEntity value) {
        stmt.bindString(1, value.getUsername());
        // A non-zero id is written as given, so it too can clash with a stored row and be ignored.
        stmt.bindLong(2, value.getId());
      }
    };
  }

  @Override
  public long insertIfEmpty(final CloudUserEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An ignored conflict does not throw, so the transaction still commits.
      long _result = __insertionAdapterOfCloudUserEntity.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
