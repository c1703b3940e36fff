/*
 * Keeps the database handle for the purchase DAO, which has no methods. getRequiredConverters
 * reports that it needs no type converters.
 */
package dssl.client.db.dao;

import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.List;

/**
 * No method of the DAO is called yet, and the schema at version 12 has no purchase table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PurchaseDao_Impl implements PurchaseDao {
  private final RoomDatabase __db;

  public PurchaseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
