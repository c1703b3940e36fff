/*
 * Room DAO interface that declares no queries.
 */
package dssl.client.modules.repository;

import androidx.room.Dao;

@Dao
public interface ModulesDao {
}
