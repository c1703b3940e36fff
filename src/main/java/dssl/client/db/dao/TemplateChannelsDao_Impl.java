package dssl.client.db.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import dssl.client.db.entity.TemplateChannelEntity;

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
        return "INSERT OR ABORT INTO `template_channels` (`template_id`,`channel_id`,`position`,`id`) VALUES (?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TemplateChannelEntity value) {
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

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
