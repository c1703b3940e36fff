/*
 * Declares a DAO with no queries, so it gives no access to any table.
 */
package dssl.client.db.dao;

import androidx.room.Dao;

@Dao
public interface CloudServerOfflineCapabilitiesDao {
}
