/*
 * Declares one insert for cloud users; it keeps an existing row on conflict and returns the new
 * row id.
 */
package dssl.client.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;

import dssl.client.db.entity.CloudUserEntity;

@Dao
public interface CloudUsersDao {
	/** Returns -1 when a user with this username is already stored. */
	@Insert(onConflict = OnConflictStrategy.IGNORE)
	long insertIfEmpty(CloudUserEntity entity);
}
