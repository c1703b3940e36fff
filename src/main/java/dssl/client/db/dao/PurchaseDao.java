package dssl.client.db.dao;

import androidx.room.Dao;

/**
 * No migration up to version 12 creates a purchase table, so the DAO has no table and no method.
 */
@Dao
public interface PurchaseDao {
}
