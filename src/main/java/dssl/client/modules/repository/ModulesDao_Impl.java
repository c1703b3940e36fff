/*
 * Room's implementation of ModulesDao. It only keeps the database it was built with, and reports
 * that it requires no type converters.
 */
package dssl.client.modules.repository;

import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.List;

/**
 * No method of the DAO is called yet.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ModulesDao_Impl implements ModulesDao {
  private final RoomDatabase __db;

  public ModulesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
