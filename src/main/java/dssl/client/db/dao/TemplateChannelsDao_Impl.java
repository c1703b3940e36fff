package dssl.client.db.dao;

import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.List;

/**
 * No method of the DAO is called yet.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TemplateChannelsDao_Impl implements TemplateChannelsDao {
  private final RoomDatabase __db;

  public TemplateChannelsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
