/*
 * Declares every server access. Upserts, ignore-on-conflict inserts, deletes and updates work by
 * entity, for one entity, many or a collection, and targeted updates work by id or guid. Reads use
 * Maybe for one-shot lookups and Single for cloud servers joined with per-user offline
 * capabilities. Flowable serves the fingerprint and usage statistics of one cloud server and emits
 * again whenever the servers table changes.
 */
package dssl.client.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.Collection;
import java.util.List;

import dssl.client.db.data.ServerStatistics;
import dssl.client.db.entity.ServerEntity;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Single;

@Dao
public interface ServersDao {
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	long insert(ServerEntity entity);

	@Insert(onConflict = OnConflictStrategy.REPLACE)
	List<Long> insert(ServerEntity... entities);

	@Insert(onConflict = OnConflictStrategy.REPLACE)
	List<Long> insert(Collection<? extends ServerEntity> entities);

	/**
	 * Each ignored entity yields -1 in place of a row id.
	 */
	@Insert(onConflict = OnConflictStrategy.IGNORE)
	long insertIfEmpty(ServerEntity entity);

	@Insert(onConflict = OnConflictStrategy.IGNORE)
	List<Long> insertIfEmpty(ServerEntity... entities);

	@Insert(onConflict = OnConflictStrategy.IGNORE)
	List<Long> insertIfEmpty(Collection<? extends ServerEntity> entities);

	@Delete
	void remove(ServerEntity entity);

	@Delete
	void remove(ServerEntity... entities);

	@Delete
	void remove(Collection<? extends ServerEntity> entities);

	@Update(onConflict = OnConflictStrategy.REPLACE)
	void update(ServerEntity entity);

	@Update(onConflict = OnConflictStrategy.REPLACE)
	void update(ServerEntity... entities);

	@Update(onConflict = OnConflictStrategy.REPLACE)
	void update(Collection<? extends ServerEntity> entities);

	@Query("UPDATE servers SET server_guid = :newServerGuid WHERE id = :id")
	void updateServerGuid(int id, String newServerGuid);

	@Query("UPDATE servers SET fingerprint = :fingerprint WHERE server_guid = :serverGuid AND registrator_type = 'cloud_trassir'")
	void updateFingerprint(String serverGuid, String fingerprint);

	/**
	 * Unlike deleteServer, this keeps the row and only clears is_enabled and is_added. That makes
	 * a local server a candidate for removeUnusedLocalServers.
	 */
	@Query("UPDATE servers SET is_enabled = 0, is_added = 0 WHERE id = :id")
	void removeFromAdded(int id);

	@Query("DELETE FROM servers WHERE id = :id")
	void deleteServer(int id);

	/**
	 * Deletes local servers that are no longer added, unless some template channel id contains
	 * SID- followed by the server guid. With guid abc, a channel id such as cam1SID-abc2 keeps the
	 * server.
	 */
	@Query("DELETE FROM servers WHERE registrator_type = 'registrator' AND is_added = 0 AND NOT EXISTS (SELECT * FROM template_channels WHERE channel_id LIKE '%SID-'||server_guid||'%')")
	void removeUnusedLocalServers();

	/**
	 * The subquery picks the cloud user's id by username. An unknown username makes it NULL, so no
	 * server matches and the Single succeeds with an empty list.
	 */
	@Query("SELECT s.* FROM servers AS s INNER JOIN cloud_server_offline_capabilities AS c ON s.id = c.server_id WHERE s.registrator_type = 'cloud_trassir' AND c.cloud_user_id = (SELECT id FROM cloud_users WHERE username = :cloudUser) AND c.serialized_trails IS NOT NULL")
	Single<List<ServerEntity>> getTrailedCloudServers(String cloudUser);

	/**
	 * isAdded is compared with the 0 or 1 stored in is_added.
	 */
	@Query("SELECT s.* FROM servers AS s INNER JOIN cloud_server_offline_capabilities AS c ON s.id = c.server_id WHERE s.registrator_type = 'cloud_trassir' AND c.cloud_user_id = (SELECT id FROM cloud_users WHERE username = :cloudUser) AND s.is_added = :isAdded")
	Single<List<ServerEntity>> getCloudServers(String cloudUser, boolean isAdded);

	@Query("SELECT * FROM servers WHERE is_added = 1")
	Maybe<List<ServerEntity>> getAddedServers();

	/**
	 * The Maybe completes empty when no row matches.
	 */
	@Query("SELECT * FROM servers WHERE server_guid = :serverGuid AND registrator_type = :registratorType")
	Maybe<ServerEntity> getServer(String serverGuid, String registratorType);

	@Query("SELECT * FROM servers WHERE id = :id")
	Maybe<ServerEntity> getServer(int id);

	@Query("SELECT * FROM servers WHERE registrator_type = 'registrator' AND address = :address AND sdk_port = :sdkPort")
	Maybe<ServerEntity> getLocalServer(String address, int sdkPort);

	@Query("SELECT fingerprint FROM servers WHERE server_guid = :serverGuid AND registrator_type = 'cloud_trassir'")
	Flowable<String> getFingerprintUpdates(String serverGuid);

	/**
	 * Emits the two columns mapped into ServerStatistics and queries again on every write to the
	 * servers table, even writes to other rows.
	 */
	@Query("SELECT last_view_time_stamp, frequency_use FROM servers WHERE server_guid = :serverGuid AND registrator_type = 'cloud_trassir'")
	Flowable<ServerStatistics> getServerStatisticsUpdates(String serverGuid);
}
