/*
 * Stores server records in the SQLite servers table through Room. Each ServerEntity maps to 18
 * columns, including its two flattened statistics values, and entities are rebuilt from those same
 * columns. Whole-entity writes go through four adapters built in the constructor, each wrapped in
 * its own transaction that commits only when the adapter returns. Single-purpose writes acquire a
 * shared statement, bind it, execute it inside a transaction and release it. Reads bind their
 * arguments at call time and return RxJava Single or Maybe sources that open a cursor on each
 * subscription, or Flowable sources that rerun whenever the servers table changes.
 */
package dssl.client.db.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import dssl.client.db.data.ServerStatistics;
import dssl.client.db.entity.ServerEntity;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The suppression only silences unchecked-generic and deprecated-API warnings from the library
 * calls below; it changes nothing at run time.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ServersDao_Impl implements ServersDao {

    // The one database that every adapter, shared statement and query below is bound to; all
    // writes open and close their transactions on it and all reads run their cursors against it.
    private final RoomDatabase __db;

    // Writes a whole ServerEntity with INSERT OR REPLACE and backs the three insert overloads.
    // When the new row clashes with a stored row on a uniqueness constraint, SQLite deletes the
    // stored row and inserts the new one, so the call acts as an upsert that overwrites every
    // column.
    private final EntityInsertionAdapter<ServerEntity> __insertionAdapterOfServerEntity;

    // Binds the same columns with INSERT OR IGNORE and backs the insertIfEmpty overloads. A
    // clashing stored row is left untouched and the new entity is dropped, which the ids returned
    // by those overloads report as -1.
    private final EntityInsertionAdapter<ServerEntity> __insertionAdapterOfServerEntity_1;

    // Deletes by id alone and ignores every other field of the passed entity, so even a stale
    // object removes whatever row currently has its id.
    private final EntityDeletionOrUpdateAdapter<ServerEntity> __deletionAdapterOfServerEntity;

    // Rewrites every column of the row whose id matches the entity and backs the update overloads.
    // The OR REPLACE clause means a uniqueness clash with another row removes that other row
    // instead of failing the statement.
    private final EntityDeletionOrUpdateAdapter<ServerEntity> __updateAdapterOfServerEntity;

    // Changes only server_guid on one row chosen by id, leaving every other stored column as it
    // was.
    private final SharedSQLiteStatement __preparedStmtOfUpdateServerGuid;

    // Changes fingerprint on rows picked by server_guid, restricted by a fixed registrator_type
    // literal so rows of other kinds sharing the guid stay untouched.
    private final SharedSQLiteStatement __preparedStmtOfUpdateFingerprint;

    // Clears both the enabled and added flags of one row while keeping the row itself, unlike the
    // delete statement below.
    private final SharedSQLiteStatement __preparedStmtOfRemoveFromAdded;

    // Deletes by id for callers that hold only the key and not a full entity.
    private final SharedSQLiteStatement __preparedStmtOfDeleteServer;

    // Bulk clean-up of local registrator rows that are no longer added and no longer referenced
    // from template_channels.
    private final SharedSQLiteStatement __preparedStmtOfRemoveUnusedLocalServers;

    // Creates the four entity adapters and five shared statements over one database and keeps them
    // for the DAO's lifetime, so every later call reuses them instead of building new ones.
    public ServersDao_Impl(RoomDatabase __db) {
        // Kept so that every transaction opened and every query run later by this DAO targets this
        // same database instance.
        this.__db = __db;
        this.__insertionAdapterOfServerEntity = new EntityInsertionAdapter<ServerEntity>(__db) {
            @Override
            public String createQuery() {
                // The 18 column names and 18 placeholders must stay in the same order as the bind
                // indexes in bind(). Adding a column means extending both, plus the ServerEntity
                // constructor calls in the read paths.
                return "INSERT OR REPLACE INTO `servers` (`id`,`server_guid`,`registrator_type`,`name`,`connection_name`,`address`,`sdk_port`,`video_port`,`user`,`password`,`fingerprint`,`server_connection_key`,`show_network_channels`,`use_cloud_login`,`is_enabled`,`is_added`,`last_view_time_stamp`,`frequency_use`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Called once per entity by the adapter. Indexes are 1-based and must line up with the
            // placeholder order in createQuery.
            @Override
            public void bind(SupportSQLiteStatement stmt, ServerEntity value) {
                // The id is bound exactly as the entity holds it, so the caller chooses the key;
                // nothing here substitutes a generated value.
                stmt.bindLong(1, value.getId());
                // Every nullable text field follows this pattern: a Java null becomes SQL NULL,
                // otherwise the string is bound. The branch is needed because bindString does not
                // accept null.
                if (value.getServerGuid() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getServerGuid());
                }
                if (value.getRegistratorType() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getRegistratorType());
                }
                if (value.getName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getName());
                }
                if (value.getConnectionName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getConnectionName());
                }
                if (value.getAddress() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getAddress());
                }
                // Ports are boxed Integers so that a missing port can be stored as NULL. A present
                // value is unboxed and widened to long for bindLong.
                if (value.getSdkPort() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, value.getSdkPort());
                }
                if (value.getVideoPort() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindLong(8, value.getVideoPort());
                }
                if (value.getUser() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getUser());
                }
                if (value.getPassword() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getPassword());
                }
                if (value.getFingerprint() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getFingerprint());
                }
                if (value.getServerConnectionKey() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getServerConnectionKey());
                }
                // SQLite has no boolean type, so each of the four flags is stored as 1 or 0. The
                // read paths turn any non-zero value back into true.
                final int _tmp;
                _tmp = value.isShowNetworkChannels() ? 1 : 0;
                stmt.bindLong(13, _tmp);
                final int _tmp_1;
                _tmp_1 = value.isUseCloudLogin() ? 1 : 0;
                stmt.bindLong(14, _tmp_1);
                final int _tmp_2;
                _tmp_2 = value.isEnabled() ? 1 : 0;
                stmt.bindLong(15, _tmp_2);
                final int _tmp_3;
                _tmp_3 = value.isAdded() ? 1 : 0;
                stmt.bindLong(16, _tmp_3);
                // The statistics object is flattened into the last two columns, with both bound as
                // NULL when it is absent. The read paths always rebuild a ServerStatistics from
                // those columns, so a null written here does not come back as null.
                final ServerStatistics _tmpServerStatistics = value.getServerStatistics();
                if (_tmpServerStatistics != null) {
                    stmt.bindLong(17, _tmpServerStatistics.getLastViewTimeStamp());
                    stmt.bindDouble(18, _tmpServerStatistics.getFrequencyUse());
                } else {
                    stmt.bindNull(17);
                    stmt.bindNull(18);
                }
            }
        };
        // Second insertion adapter. Its bind() must stay identical to the first one; only the
        // conflict clause in the SQL differs.
        this.__insertionAdapterOfServerEntity_1 = new EntityInsertionAdapter<ServerEntity>(__db) {
            @Override
            public String createQuery() {
                // With OR IGNORE, a uniqueness conflict writes nothing and the statement reports
                // that no row was inserted.
                return "INSERT OR IGNORE INTO `servers` (`id`,`server_guid`,`registrator_type`,`name`,`connection_name`,`address`,`sdk_port`,`video_port`,`user`,`password`,`fingerprint`,`server_connection_key`,`show_network_channels`,`use_cloud_login`,`is_enabled`,`is_added`,`last_view_time_stamp`,`frequency_use`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ServerEntity value) {
                // The binding order mirrors the replace adapter field for field, including the
                // NULL handling for text, ports and statistics.
                stmt.bindLong(1, value.getId());
                if (value.getServerGuid() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getServerGuid());
                }
                if (value.getRegistratorType() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getRegistratorType());
                }
                if (value.getName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getName());
                }
                if (value.getConnectionName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getConnectionName());
                }
                if (value.getAddress() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getAddress());
                }
                if (value.getSdkPort() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, value.getSdkPort());
                }
                if (value.getVideoPort() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindLong(8, value.getVideoPort());
                }
                if (value.getUser() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getUser());
                }
                if (value.getPassword() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getPassword());
                }
                if (value.getFingerprint() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getFingerprint());
                }
                if (value.getServerConnectionKey() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getServerConnectionKey());
                }
                final int _tmp;
                _tmp = value.isShowNetworkChannels() ? 1 : 0;
                stmt.bindLong(13, _tmp);
                final int _tmp_1;
                _tmp_1 = value.isUseCloudLogin() ? 1 : 0;
                stmt.bindLong(14, _tmp_1);
                final int _tmp_2;
                _tmp_2 = value.isEnabled() ? 1 : 0;
                stmt.bindLong(15, _tmp_2);
                final int _tmp_3;
                _tmp_3 = value.isAdded() ? 1 : 0;
                stmt.bindLong(16, _tmp_3);
                final ServerStatistics _tmpServerStatistics = value.getServerStatistics();
                if (_tmpServerStatistics != null) {
                    stmt.bindLong(17, _tmpServerStatistics.getLastViewTimeStamp());
                    stmt.bindDouble(18, _tmpServerStatistics.getFrequencyUse());
                } else {
                    stmt.bindNull(17);
                    stmt.bindNull(18);
                }
            }
        };
        // Deletion adapter; only the key takes part in its statement.
        this.__deletionAdapterOfServerEntity = new EntityDeletionOrUpdateAdapter<ServerEntity>(__db) {
            @Override
            public String createQuery() {
                // The single placeholder is the id. An id with no matching row deletes nothing and
                // raises no error.
                return "DELETE FROM `servers` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ServerEntity value) {
                // Only the id is read, so a partly filled entity works as long as its id is
                // correct.
                stmt.bindLong(1, value.getId());
            }
        };
        // Update adapter with 19 placeholders: the 18 column values, then the id again for the
        // WHERE clause.
        this.__updateAdapterOfServerEntity = new EntityDeletionOrUpdateAdapter<ServerEntity>(__db) {
            @Override
            public String createQuery() {
                // The SET clause writes id back to the same value the WHERE clause matches, so the
                // key never changes. Moving a row to another id is not possible here, because the
                // WHERE would look for the new id.
                return "UPDATE OR REPLACE `servers` SET `id` = ?,`server_guid` = ?,`registrator_type` = ?,`name` = ?,`connection_name` = ?,`address` = ?,`sdk_port` = ?,`video_port` = ?,`user` = ?,`password` = ?,`fingerprint` = ?,`server_connection_key` = ?,`show_network_channels` = ?,`use_cloud_login` = ?,`is_enabled` = ?,`is_added` = ?,`last_view_time_stamp` = ?,`frequency_use` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ServerEntity value) {
                // Indexes 1 to 18 repeat the insertion adapters' layout, so one entity shape feeds
                // all three statements.
                stmt.bindLong(1, value.getId());
                if (value.getServerGuid() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getServerGuid());
                }
                if (value.getRegistratorType() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getRegistratorType());
                }
                if (value.getName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getName());
                }
                if (value.getConnectionName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getConnectionName());
                }
                if (value.getAddress() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getAddress());
                }
                if (value.getSdkPort() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, value.getSdkPort());
                }
                if (value.getVideoPort() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindLong(8, value.getVideoPort());
                }
                if (value.getUser() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getUser());
                }
                if (value.getPassword() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getPassword());
                }
                if (value.getFingerprint() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getFingerprint());
                }
                if (value.getServerConnectionKey() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getServerConnectionKey());
                }
                final int _tmp;
                _tmp = value.isShowNetworkChannels() ? 1 : 0;
                stmt.bindLong(13, _tmp);
                final int _tmp_1;
                _tmp_1 = value.isUseCloudLogin() ? 1 : 0;
                stmt.bindLong(14, _tmp_1);
                final int _tmp_2;
                _tmp_2 = value.isEnabled() ? 1 : 0;
                stmt.bindLong(15, _tmp_2);
                final int _tmp_3;
                _tmp_3 = value.isAdded() ? 1 : 0;
                stmt.bindLong(16, _tmp_3);
                final ServerStatistics _tmpServerStatistics = value.getServerStatistics();
                if (_tmpServerStatistics != null) {
                    stmt.bindLong(17, _tmpServerStatistics.getLastViewTimeStamp());
                    stmt.bindDouble(18, _tmpServerStatistics.getFrequencyUse());
                } else {
                    stmt.bindNull(17);
                    stmt.bindNull(18);
                }
                // Index 19 fills the WHERE placeholder. Example: an entity with id 7 binds 7 at
                // index 1 and at index 19, so the row keyed 7 is rewritten in place. If no row has
                // id 7, zero rows change and nothing is inserted.
                stmt.bindLong(19, value.getId());
            }
        };
        // Two placeholders, new guid first and row id second, matching the bind order in
        // updateServerGuid.
        this.__preparedStmtOfUpdateServerGuid = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE servers SET server_guid = ? WHERE id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateFingerprint = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The registrator type is fixed in the SQL, so only rows of that cloud kind are
                // updated. The guid alone could otherwise match rows of other kinds.
                final String _query = "UPDATE servers SET fingerprint = ? WHERE server_guid = ? AND   registrator_type = 'cloud_trassir'";
                return _query;
            }
        };
        this.__preparedStmtOfRemoveFromAdded = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Keeps the row along with its credentials and statistics. Only the two flags drop
                // to 0, so getServer still finds the row while getAddedServers no longer lists it.
                final String _query = "UPDATE servers SET is_enabled = 0, is_added = 0 WHERE id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteServer = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM servers WHERE id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfRemoveUnusedLocalServers = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Deletes a row when it is a local registrator, is not added, and no template
                // channel id contains the text SID- followed by its guid. Example: guid 12 is kept
                // while channel id x_SID-12_y exists, and also while x_SID-123 exists, since LIKE
                // matches substrings. With a NULL guid the pattern becomes NULL, the subquery
                // finds nothing and the row is deleted.
                final String _query = "DELETE FROM servers WHERE registrator_type = 'registrator' AND is_added = 0 AND NOT EXISTS (   SELECT * FROM template_channels    WHERE channel_id LIKE '%SID-'||server_guid||'%')";
                return _query;
            }
        };
    }

    // Runs the replace insert inside its own transaction and returns the row id SQLite reports for
    // the written row.
    @Override
    public long insert(final ServerEntity entity) {
        // Blocking write. The assertion rejects calls made while a suspending transaction is open
        // on this database.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // If the adapter throws, setTransactionSuccessful is skipped, and endTransaction in
            // the finally block rolls the insert back before the exception propagates.
            long _result = __insertionAdapterOfServerEntity.insertAndReturnId(entity);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<Long> insert(final ServerEntity... entities) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // All entities are written in one transaction, so either every row lands or none does.
            // The returned list holds one row id per entity in input order; an empty input writes
            // nothing and yields an empty list.
            List<Long> _result = __insertionAdapterOfServerEntity.insertAndReturnIdsList(entities);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<Long> insert(final Collection<? extends ServerEntity> entities) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Same path as the varargs overload; the collection is written in its own iteration
            // order.
            List<Long> _result = __insertionAdapterOfServerEntity.insertAndReturnIdsList(entities);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    // Like insert, except a stored row that clashes on a unique column survives unchanged.
    // Example: when such a row already exists, this returns -1 and the stored row keeps its old
    // name, credentials and flags.
    @Override
    public long insertIfEmpty(final ServerEntity entity) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            long _result = __insertionAdapterOfServerEntity_1.insertAndReturnId(entity);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<Long> insertIfEmpty(final ServerEntity... entities) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Ignored entities contribute -1 to the list while new ones get their row ids, so
            // callers can tell per element which entities were actually stored.
            List<Long> _result = __insertionAdapterOfServerEntity_1.insertAndReturnIdsList(entities);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<Long> insertIfEmpty(final Collection<? extends ServerEntity> entities) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Collection form of the ignore insert, with the same -1 rule applied to each element.
            List<Long> _result = __insertionAdapterOfServerEntity_1.insertAndReturnIdsList(entities);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    // Deletes the row whose id matches the entity. The adapter counts deleted rows, but that count
    // is not returned.
    @Override
    public void remove(final ServerEntity entity) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfServerEntity.handle(entity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void remove(final ServerEntity... entities) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // All deletions share one transaction. Ids with no stored row are skipped silently and
            // do not abort the others.
            __deletionAdapterOfServerEntity.handleMultiple(entities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void remove(final Collection<? extends ServerEntity> entities) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Collection form of the batch delete, with the same single-transaction rule.
            __deletionAdapterOfServerEntity.handleMultiple(entities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Rewrites all columns of the row with the entity's id. The row must already exist, otherwise
    // nothing changes and no error is raised; unlike insert, this never creates a row.
    @Override
    public void update(final ServerEntity entity) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfServerEntity.handle(entity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(final ServerEntity... entities) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Entities are applied in order inside one transaction, so if two of them carry the
            // same id the later one's values are what remain.
            __updateAdapterOfServerEntity.handleMultiple(entities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(final Collection<? extends ServerEntity> entities) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Collection form of the batch update; a failure on any element rolls back the whole
            // batch.
            __updateAdapterOfServerEntity.handleMultiple(entities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Changes only the guid of one row. Arguments are bound before the transaction opens, and
    // release runs in the finally block after endTransaction, so the statement can be reused even
    // when execution throws.
    @Override
    public void updateServerGuid(final int id, final String newServerGuid) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateServerGuid.acquire();
        int _argIndex = 1;
        // A null guid is bound as SQL NULL and clears the column. Lookups by guid then cannot find
        // the row, since = NULL is never true in SQL.
        if (newServerGuid == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, newServerGuid);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
            // The changed-row count from executeUpdateDelete is discarded, so an unknown id is a
            // silent no-op.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateServerGuid.release(_stmt);
        }
    }

    // The bind order follows the SQL text, fingerprint at 1 and guid at 2, although the parameters
    // arrive guid first.
    @Override
    public void updateFingerprint(final String serverGuid, final String fingerprint) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFingerprint.acquire();
        int _argIndex = 1;
        if (fingerprint == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, fingerprint);
        }
        _argIndex = 2;
        // A null guid binds NULL, and because = NULL is never true in SQL, no row is updated.
        if (serverGuid == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, serverGuid);
        }
        __db.beginTransaction();
        try {
            // After this commits, any getFingerprintUpdates stream for the servers table reruns
            // its query, because this write touches that table.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateFingerprint.release(_stmt);
        }
    }

    // Sets is_enabled and is_added to 0 for one id in its own transaction; the row itself is not
    // removed.
    @Override
    public void removeFromAdded(final int id) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveFromAdded.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfRemoveFromAdded.release(_stmt);
        }
    }

    // Deletes by id without needing an entity, using the same acquire, bind, execute, release
    // order as the other shared statements.
    @Override
    public void deleteServer(final int id) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteServer.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteServer.release(_stmt);
        }
    }

    // No arguments are bound. The whole clean-up is one statement in one transaction, so either
    // all qualifying rows go or none do.
    @Override
    public void removeUnusedLocalServers() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveUnusedLocalServers.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Runs even when the delete throws, returning the statement for the next call.
            __preparedStmtOfRemoveUnusedLocalServers.release(_stmt);
        }
    }

    // Returns the cloud-type servers that have stored trails in cloud_server_offline_capabilities
    // for a given cloud username. The query is bound now but runs only when the Single is
    // subscribed, and again on each new subscription with the same argument.
    @Override
    public Single<List<ServerEntity>> getTrailedCloudServers(final String cloudUser) {
        // A subquery turns the username into a user id. An unknown username yields NULL, the
        // comparison fails and the list is empty. A server with several capability rows for that
        // user appears once per row, since nothing groups the join.
        final String _sql = "SELECT s.* FROM servers AS s INNER JOIN cloud_server_offline_capabilities AS c ON s.id = c.server_id WHERE s.registrator_type = 'cloud_trassir' AND   c.cloud_user_id = (SELECT id FROM cloud_users WHERE username = ?) AND   c.serialized_trails IS NOT NULL";
        // The query holder comes from a pool keyed by argument count, here one, and is handed back
        // by the finalize method below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (cloudUser == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, cloudUser);
        }
        // The Single always succeeds with a list, possibly empty, because call never returns null.
        // Database errors reach the subscriber through onError.
        return RxRoom.createSingle(new Callable<List<ServerEntity>>() {
            @Override
            @NonNull
            public List<ServerEntity> call() throws Exception {
                // false means the cursor is not copied into memory first, and null means no
                // cancellation signal. The cursor is closed in the finally block whatever happens.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Columns are looked up by name once per call, before the loop, and the lookup
                    // throws when a name is absent. Because s.* supplies only servers columns,
                    // each name is unambiguous despite the join.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfServerGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "server_guid");
                    final int _cursorIndexOfRegistratorType = CursorUtil.getColumnIndexOrThrow(_cursor, "registrator_type");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfConnectionName = CursorUtil.getColumnIndexOrThrow(_cursor, "connection_name");
                    final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
                    final int _cursorIndexOfSdkPort = CursorUtil.getColumnIndexOrThrow(_cursor, "sdk_port");
                    final int _cursorIndexOfVideoPort = CursorUtil.getColumnIndexOrThrow(_cursor, "video_port");
                    final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
                    final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
                    final int _cursorIndexOfFingerprint = CursorUtil.getColumnIndexOrThrow(_cursor, "fingerprint");
                    final int _cursorIndexOfServerConnectionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "server_connection_key");
                    final int _cursorIndexOfShowNetworkChannels = CursorUtil.getColumnIndexOrThrow(_cursor, "show_network_channels");
                    final int _cursorIndexOfUseCloudLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "use_cloud_login");
                    final int _cursorIndexOfIsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "is_enabled");
                    final int _cursorIndexOfIsAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "is_added");
                    final int _cursorIndexOfLastViewTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_view_time_stamp");
                    final int _cursorIndexOfFrequencyUse = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_use");
                    // The list is pre-sized to the cursor's row count and is a new object on every
                    // call, so callers may modify it without affecting stored rows.
                    final List<ServerEntity> _result = new ArrayList<ServerEntity>(_cursor.getCount());
                    // The cursor starts before the first row, so an empty result skips the loop
                    // and returns an empty list.
                    while (_cursor.moveToNext()) {
                        final ServerEntity _item;
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpServerGuid;
                        // Nullable text columns are checked with isNull first, so SQL NULL becomes
                        // Java null rather than an empty string.
                        if (_cursor.isNull(_cursorIndexOfServerGuid)) {
                            _tmpServerGuid = null;
                        } else {
                            _tmpServerGuid = _cursor.getString(_cursorIndexOfServerGuid);
                        }
                        final String _tmpRegistratorType;
                        if (_cursor.isNull(_cursorIndexOfRegistratorType)) {
                            _tmpRegistratorType = null;
                        } else {
                            _tmpRegistratorType = _cursor.getString(_cursorIndexOfRegistratorType);
                        }
                        final String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        final String _tmpConnectionName;
                        if (_cursor.isNull(_cursorIndexOfConnectionName)) {
                            _tmpConnectionName = null;
                        } else {
                            _tmpConnectionName = _cursor.getString(_cursorIndexOfConnectionName);
                        }
                        final String _tmpAddress;
                        if (_cursor.isNull(_cursorIndexOfAddress)) {
                            _tmpAddress = null;
                        } else {
                            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
                        }
                        // Ports are read into boxed Integers so that a NULL column stays null
                        // instead of turning into 0.
                        final Integer _tmpSdkPort;
                        if (_cursor.isNull(_cursorIndexOfSdkPort)) {
                            _tmpSdkPort = null;
                        } else {
                            _tmpSdkPort = _cursor.getInt(_cursorIndexOfSdkPort);
                        }
                        final Integer _tmpVideoPort;
                        if (_cursor.isNull(_cursorIndexOfVideoPort)) {
                            _tmpVideoPort = null;
                        } else {
                            _tmpVideoPort = _cursor.getInt(_cursorIndexOfVideoPort);
                        }
                        final String _tmpUser;
                        if (_cursor.isNull(_cursorIndexOfUser)) {
                            _tmpUser = null;
                        } else {
                            _tmpUser = _cursor.getString(_cursorIndexOfUser);
                        }
                        final String _tmpPassword;
                        if (_cursor.isNull(_cursorIndexOfPassword)) {
                            _tmpPassword = null;
                        } else {
                            _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
                        }
                        final String _tmpFingerprint;
                        if (_cursor.isNull(_cursorIndexOfFingerprint)) {
                            _tmpFingerprint = null;
                        } else {
                            _tmpFingerprint = _cursor.getString(_cursorIndexOfFingerprint);
                        }
                        final String _tmpServerConnectionKey;
                        if (_cursor.isNull(_cursorIndexOfServerConnectionKey)) {
                            _tmpServerConnectionKey = null;
                        } else {
                            _tmpServerConnectionKey = _cursor.getString(_cursorIndexOfServerConnectionKey);
                        }
                        // The flags were written as 1 or 0, and any non-zero value reads back as
                        // true.
                        final boolean _tmpShowNetworkChannels;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfShowNetworkChannels);
                        _tmpShowNetworkChannels = _tmp != 0;
                        final boolean _tmpUseCloudLogin;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfUseCloudLogin);
                        _tmpUseCloudLogin = _tmp_1 != 0;
                        final boolean _tmpIsEnabled;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfIsEnabled);
                        _tmpIsEnabled = _tmp_2 != 0;
                        final boolean _tmpIsAdded;
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfIsAdded);
                        _tmpIsAdded = _tmp_3 != 0;
                        // Statistics are rebuilt from their two columns for every row, so the
                        // entity's statistics are never null here, even when the columns were
                        // written as NULL.
                        final ServerStatistics _tmpServerStatistics;
                        final long _tmpLastViewTimeStamp;
                        _tmpLastViewTimeStamp = _cursor.getLong(_cursorIndexOfLastViewTimeStamp);
                        final double _tmpFrequencyUse;
                        _tmpFrequencyUse = _cursor.getDouble(_cursorIndexOfFrequencyUse);
                        _tmpServerStatistics = new ServerStatistics(_tmpLastViewTimeStamp,_tmpFrequencyUse);
                        // The argument order must match the ServerEntity constructor. Swapping two
                        // same-typed strings, such as user and password, would still compile but
                        // mix up the values.
                        _item = new ServerEntity(_tmpId,_tmpServerGuid,_tmpRegistratorType,_tmpName,_tmpConnectionName,_tmpAddress,_tmpSdkPort,_tmpVideoPort,_tmpUser,_tmpPassword,_tmpFingerprint,_tmpServerConnectionKey,_tmpShowNetworkChannels,_tmpUseCloudLogin,_tmpIsEnabled,_tmpIsAdded,_tmpServerStatistics);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // The query holder returns to the shared pool only when this callable is
            // garbage-collected, because every subscription reuses the same bound query.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    // Uses the same join and username lookup as getTrailedCloudServers, but filters on the added
    // flag instead of on stored trails. true selects rows with is_added 1 and false those with 0.
    @Override
    public Single<List<ServerEntity>> getCloudServers(final String cloudUser,
            final boolean isAdded) {
        final String _sql = "SELECT s.* FROM servers AS s INNER JOIN cloud_server_offline_capabilities AS c ON s.id = c.server_id WHERE s.registrator_type = 'cloud_trassir' AND   c.cloud_user_id = (SELECT id FROM cloud_users WHERE username = ?) AND   s.is_added = ?";
        // Two arguments, username at index 1 and flag at index 2, in the order they appear in the
        // SQL.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (cloudUser == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, cloudUser);
        }
        _argIndex = 2;
        final int _tmp;
        // The flag is bound as 1 or 0 to match how the insert and update adapters write is_added.
        _tmp = isAdded ? 1 : 0;
        _statement.bindLong(_argIndex, _tmp);
        return RxRoom.createSingle(new Callable<List<ServerEntity>>() {
            @Override
            @NonNull
            public List<ServerEntity> call() throws Exception {
                // Each subscription opens a fresh cursor, so the list reflects the table at
                // subscription time, not at the moment getCloudServers was called.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfServerGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "server_guid");
                    final int _cursorIndexOfRegistratorType = CursorUtil.getColumnIndexOrThrow(_cursor, "registrator_type");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfConnectionName = CursorUtil.getColumnIndexOrThrow(_cursor, "connection_name");
                    final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
                    final int _cursorIndexOfSdkPort = CursorUtil.getColumnIndexOrThrow(_cursor, "sdk_port");
                    final int _cursorIndexOfVideoPort = CursorUtil.getColumnIndexOrThrow(_cursor, "video_port");
                    final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
                    final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
                    final int _cursorIndexOfFingerprint = CursorUtil.getColumnIndexOrThrow(_cursor, "fingerprint");
                    final int _cursorIndexOfServerConnectionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "server_connection_key");
                    final int _cursorIndexOfShowNetworkChannels = CursorUtil.getColumnIndexOrThrow(_cursor, "show_network_channels");
                    final int _cursorIndexOfUseCloudLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "use_cloud_login");
                    final int _cursorIndexOfIsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "is_enabled");
                    final int _cursorIndexOfIsAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "is_added");
                    final int _cursorIndexOfLastViewTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_view_time_stamp");
                    final int _cursorIndexOfFrequencyUse = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_use");
                    // The same 18-column mapping as getTrailedCloudServers follows; keep both in
                    // step when the entity changes.
                    final List<ServerEntity> _result = new ArrayList<ServerEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final ServerEntity _item;
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpServerGuid;
                        if (_cursor.isNull(_cursorIndexOfServerGuid)) {
                            _tmpServerGuid = null;
                        } else {
                            _tmpServerGuid = _cursor.getString(_cursorIndexOfServerGuid);
                        }
                        final String _tmpRegistratorType;
                        if (_cursor.isNull(_cursorIndexOfRegistratorType)) {
                            _tmpRegistratorType = null;
                        } else {
                            _tmpRegistratorType = _cursor.getString(_cursorIndexOfRegistratorType);
                        }
                        final String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        final String _tmpConnectionName;
                        if (_cursor.isNull(_cursorIndexOfConnectionName)) {
                            _tmpConnectionName = null;
                        } else {
                            _tmpConnectionName = _cursor.getString(_cursorIndexOfConnectionName);
                        }
                        final String _tmpAddress;
                        if (_cursor.isNull(_cursorIndexOfAddress)) {
                            _tmpAddress = null;
                        } else {
                            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
                        }
                        final Integer _tmpSdkPort;
                        if (_cursor.isNull(_cursorIndexOfSdkPort)) {
                            _tmpSdkPort = null;
                        } else {
                            _tmpSdkPort = _cursor.getInt(_cursorIndexOfSdkPort);
                        }
                        final Integer _tmpVideoPort;
                        if (_cursor.isNull(_cursorIndexOfVideoPort)) {
                            _tmpVideoPort = null;
                        } else {
                            _tmpVideoPort = _cursor.getInt(_cursorIndexOfVideoPort);
                        }
                        final String _tmpUser;
                        if (_cursor.isNull(_cursorIndexOfUser)) {
                            _tmpUser = null;
                        } else {
                            _tmpUser = _cursor.getString(_cursorIndexOfUser);
                        }
                        final String _tmpPassword;
                        if (_cursor.isNull(_cursorIndexOfPassword)) {
                            _tmpPassword = null;
                        } else {
                            _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
                        }
                        final String _tmpFingerprint;
                        if (_cursor.isNull(_cursorIndexOfFingerprint)) {
                            _tmpFingerprint = null;
                        } else {
                            _tmpFingerprint = _cursor.getString(_cursorIndexOfFingerprint);
                        }
                        final String _tmpServerConnectionKey;
                        if (_cursor.isNull(_cursorIndexOfServerConnectionKey)) {
                            _tmpServerConnectionKey = null;
                        } else {
                            _tmpServerConnectionKey = _cursor.getString(_cursorIndexOfServerConnectionKey);
                        }
                        final boolean _tmpShowNetworkChannels;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfShowNetworkChannels);
                        _tmpShowNetworkChannels = _tmp != 0;
                        final boolean _tmpUseCloudLogin;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfUseCloudLogin);
                        _tmpUseCloudLogin = _tmp_1 != 0;
                        final boolean _tmpIsEnabled;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfIsEnabled);
                        _tmpIsEnabled = _tmp_2 != 0;
                        final boolean _tmpIsAdded;
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfIsAdded);
                        _tmpIsAdded = _tmp_3 != 0;
                        final ServerStatistics _tmpServerStatistics;
                        final long _tmpLastViewTimeStamp;
                        _tmpLastViewTimeStamp = _cursor.getLong(_cursorIndexOfLastViewTimeStamp);
                        final double _tmpFrequencyUse;
                        _tmpFrequencyUse = _cursor.getDouble(_cursorIndexOfFrequencyUse);
                        _tmpServerStatistics = new ServerStatistics(_tmpLastViewTimeStamp,_tmpFrequencyUse);
                        _item = new ServerEntity(_tmpId,_tmpServerGuid,_tmpRegistratorType,_tmpName,_tmpConnectionName,_tmpAddress,_tmpSdkPort,_tmpVideoPort,_tmpUser,_tmpPassword,_tmpFingerprint,_tmpServerConnectionKey,_tmpShowNetworkChannels,_tmpUseCloudLogin,_tmpIsEnabled,_tmpIsAdded,_tmpServerStatistics);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    // Lists every row flagged as added, across all registrator types. No ordering is requested, so
    // rows come back in whatever order SQLite yields.
    @Override
    public Maybe<List<ServerEntity>> getAddedServers() {
        final String _sql = "SELECT * FROM servers WHERE is_added = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Maybe.fromCallable completes empty only on a null result. Since call always returns a
        // list, this Maybe emits even when nothing matches, as an empty list.
        return Maybe.fromCallable(new Callable<List<ServerEntity>>() {
            @Override
            @Nullable
            public List<ServerEntity> call() throws Exception {
                // A snapshot per subscription; unlike the Flowable methods below, it is not
                // refreshed by later writes.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfServerGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "server_guid");
                    final int _cursorIndexOfRegistratorType = CursorUtil.getColumnIndexOrThrow(_cursor, "registrator_type");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfConnectionName = CursorUtil.getColumnIndexOrThrow(_cursor, "connection_name");
                    final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
                    final int _cursorIndexOfSdkPort = CursorUtil.getColumnIndexOrThrow(_cursor, "sdk_port");
                    final int _cursorIndexOfVideoPort = CursorUtil.getColumnIndexOrThrow(_cursor, "video_port");
                    final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
                    final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
                    final int _cursorIndexOfFingerprint = CursorUtil.getColumnIndexOrThrow(_cursor, "fingerprint");
                    final int _cursorIndexOfServerConnectionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "server_connection_key");
                    final int _cursorIndexOfShowNetworkChannels = CursorUtil.getColumnIndexOrThrow(_cursor, "show_network_channels");
                    final int _cursorIndexOfUseCloudLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "use_cloud_login");
                    final int _cursorIndexOfIsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "is_enabled");
                    final int _cursorIndexOfIsAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "is_added");
                    final int _cursorIndexOfLastViewTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_view_time_stamp");
                    final int _cursorIndexOfFrequencyUse = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_use");
                    final List<ServerEntity> _result = new ArrayList<ServerEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final ServerEntity _item;
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpServerGuid;
                        if (_cursor.isNull(_cursorIndexOfServerGuid)) {
                            _tmpServerGuid = null;
                        } else {
                            _tmpServerGuid = _cursor.getString(_cursorIndexOfServerGuid);
                        }
                        final String _tmpRegistratorType;
                        if (_cursor.isNull(_cursorIndexOfRegistratorType)) {
                            _tmpRegistratorType = null;
                        } else {
                            _tmpRegistratorType = _cursor.getString(_cursorIndexOfRegistratorType);
                        }
                        final String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        final String _tmpConnectionName;
                        if (_cursor.isNull(_cursorIndexOfConnectionName)) {
                            _tmpConnectionName = null;
                        } else {
                            _tmpConnectionName = _cursor.getString(_cursorIndexOfConnectionName);
                        }
                        final String _tmpAddress;
                        if (_cursor.isNull(_cursorIndexOfAddress)) {
                            _tmpAddress = null;
                        } else {
                            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
                        }
                        final Integer _tmpSdkPort;
                        if (_cursor.isNull(_cursorIndexOfSdkPort)) {
                            _tmpSdkPort = null;
                        } else {
                            _tmpSdkPort = _cursor.getInt(_cursorIndexOfSdkPort);
                        }
                        final Integer _tmpVideoPort;
                        if (_cursor.isNull(_cursorIndexOfVideoPort)) {
                            _tmpVideoPort = null;
                        } else {
                            _tmpVideoPort = _cursor.getInt(_cursorIndexOfVideoPort);
                        }
                        final String _tmpUser;
                        if (_cursor.isNull(_cursorIndexOfUser)) {
                            _tmpUser = null;
                        } else {
                            _tmpUser = _cursor.getString(_cursorIndexOfUser);
                        }
                        final String _tmpPassword;
                        if (_cursor.isNull(_cursorIndexOfPassword)) {
                            _tmpPassword = null;
                        } else {
                            _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
                        }
                        final String _tmpFingerprint;
                        if (_cursor.isNull(_cursorIndexOfFingerprint)) {
                            _tmpFingerprint = null;
                        } else {
                            _tmpFingerprint = _cursor.getString(_cursorIndexOfFingerprint);
                        }
                        final String _tmpServerConnectionKey;
                        if (_cursor.isNull(_cursorIndexOfServerConnectionKey)) {
                            _tmpServerConnectionKey = null;
                        } else {
                            _tmpServerConnectionKey = _cursor.getString(_cursorIndexOfServerConnectionKey);
                        }
                        final boolean _tmpShowNetworkChannels;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfShowNetworkChannels);
                        _tmpShowNetworkChannels = _tmp != 0;
                        final boolean _tmpUseCloudLogin;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfUseCloudLogin);
                        _tmpUseCloudLogin = _tmp_1 != 0;
                        final boolean _tmpIsEnabled;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfIsEnabled);
                        _tmpIsEnabled = _tmp_2 != 0;
                        final boolean _tmpIsAdded;
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfIsAdded);
                        _tmpIsAdded = _tmp_3 != 0;
                        final ServerStatistics _tmpServerStatistics;
                        final long _tmpLastViewTimeStamp;
                        _tmpLastViewTimeStamp = _cursor.getLong(_cursorIndexOfLastViewTimeStamp);
                        final double _tmpFrequencyUse;
                        _tmpFrequencyUse = _cursor.getDouble(_cursorIndexOfFrequencyUse);
                        _tmpServerStatistics = new ServerStatistics(_tmpLastViewTimeStamp,_tmpFrequencyUse);
                        _item = new ServerEntity(_tmpId,_tmpServerGuid,_tmpRegistratorType,_tmpName,_tmpConnectionName,_tmpAddress,_tmpSdkPort,_tmpVideoPort,_tmpUser,_tmpPassword,_tmpFingerprint,_tmpServerConnectionKey,_tmpShowNetworkChannels,_tmpUseCloudLogin,_tmpIsEnabled,_tmpIsAdded,_tmpServerStatistics);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    // Finds a server by guid and registrator type. Only the first row is read if several match,
    // and with no ordering given, which one is undefined.
    @Override
    public Maybe<ServerEntity> getServer(final String serverGuid, final String registratorType) {
        final String _sql = "SELECT * FROM servers WHERE server_guid = ? AND registrator_type = ?";
        // Both arguments are bound before the Maybe is built. Null for either binds NULL, which
        // never equals a stored value, so the Maybe completes empty.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (serverGuid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, serverGuid);
        }
        _argIndex = 2;
        if (registratorType == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, registratorType);
        }
        // When no row matches, call returns null and the Maybe completes without a value rather
        // than failing.
        return Maybe.fromCallable(new Callable<ServerEntity>() {
            @Override
            @Nullable
            public ServerEntity call() throws Exception {
                // Reads all 18 columns by name, the same mapping as the list queries but applied
                // to a single row.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfServerGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "server_guid");
                    final int _cursorIndexOfRegistratorType = CursorUtil.getColumnIndexOrThrow(_cursor, "registrator_type");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfConnectionName = CursorUtil.getColumnIndexOrThrow(_cursor, "connection_name");
                    final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
                    final int _cursorIndexOfSdkPort = CursorUtil.getColumnIndexOrThrow(_cursor, "sdk_port");
                    final int _cursorIndexOfVideoPort = CursorUtil.getColumnIndexOrThrow(_cursor, "video_port");
                    final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
                    final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
                    final int _cursorIndexOfFingerprint = CursorUtil.getColumnIndexOrThrow(_cursor, "fingerprint");
                    final int _cursorIndexOfServerConnectionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "server_connection_key");
                    final int _cursorIndexOfShowNetworkChannels = CursorUtil.getColumnIndexOrThrow(_cursor, "show_network_channels");
                    final int _cursorIndexOfUseCloudLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "use_cloud_login");
                    final int _cursorIndexOfIsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "is_enabled");
                    final int _cursorIndexOfIsAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "is_added");
                    final int _cursorIndexOfLastViewTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_view_time_stamp");
                    final int _cursorIndexOfFrequencyUse = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_use");
                    final ServerEntity _result;
                    // moveToFirst is false on an empty result, which leads to the null branch
                    // below.
                    if (_cursor.moveToFirst()) {
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpServerGuid;
                        if (_cursor.isNull(_cursorIndexOfServerGuid)) {
                            _tmpServerGuid = null;
                        } else {
                            _tmpServerGuid = _cursor.getString(_cursorIndexOfServerGuid);
                        }
                        final String _tmpRegistratorType;
                        if (_cursor.isNull(_cursorIndexOfRegistratorType)) {
                            _tmpRegistratorType = null;
                        } else {
                            _tmpRegistratorType = _cursor.getString(_cursorIndexOfRegistratorType);
                        }
                        final String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        final String _tmpConnectionName;
                        if (_cursor.isNull(_cursorIndexOfConnectionName)) {
                            _tmpConnectionName = null;
                        } else {
                            _tmpConnectionName = _cursor.getString(_cursorIndexOfConnectionName);
                        }
                        final String _tmpAddress;
                        if (_cursor.isNull(_cursorIndexOfAddress)) {
                            _tmpAddress = null;
                        } else {
                            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
                        }
                        final Integer _tmpSdkPort;
                        if (_cursor.isNull(_cursorIndexOfSdkPort)) {
                            _tmpSdkPort = null;
                        } else {
                            _tmpSdkPort = _cursor.getInt(_cursorIndexOfSdkPort);
                        }
                        final Integer _tmpVideoPort;
                        if (_cursor.isNull(_cursorIndexOfVideoPort)) {
                            _tmpVideoPort = null;
                        } else {
                            _tmpVideoPort = _cursor.getInt(_cursorIndexOfVideoPort);
                        }
                        final String _tmpUser;
                        if (_cursor.isNull(_cursorIndexOfUser)) {
                            _tmpUser = null;
                        } else {
                            _tmpUser = _cursor.getString(_cursorIndexOfUser);
                        }
                        final String _tmpPassword;
                        if (_cursor.isNull(_cursorIndexOfPassword)) {
                            _tmpPassword = null;
                        } else {
                            _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
                        }
                        final String _tmpFingerprint;
                        if (_cursor.isNull(_cursorIndexOfFingerprint)) {
                            _tmpFingerprint = null;
                        } else {
                            _tmpFingerprint = _cursor.getString(_cursorIndexOfFingerprint);
                        }
                        final String _tmpServerConnectionKey;
                        if (_cursor.isNull(_cursorIndexOfServerConnectionKey)) {
                            _tmpServerConnectionKey = null;
                        } else {
                            _tmpServerConnectionKey = _cursor.getString(_cursorIndexOfServerConnectionKey);
                        }
                        final boolean _tmpShowNetworkChannels;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfShowNetworkChannels);
                        _tmpShowNetworkChannels = _tmp != 0;
                        final boolean _tmpUseCloudLogin;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfUseCloudLogin);
                        _tmpUseCloudLogin = _tmp_1 != 0;
                        final boolean _tmpIsEnabled;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfIsEnabled);
                        _tmpIsEnabled = _tmp_2 != 0;
                        final boolean _tmpIsAdded;
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfIsAdded);
                        _tmpIsAdded = _tmp_3 != 0;
                        final ServerStatistics _tmpServerStatistics;
                        final long _tmpLastViewTimeStamp;
                        _tmpLastViewTimeStamp = _cursor.getLong(_cursorIndexOfLastViewTimeStamp);
                        final double _tmpFrequencyUse;
                        _tmpFrequencyUse = _cursor.getDouble(_cursorIndexOfFrequencyUse);
                        _tmpServerStatistics = new ServerStatistics(_tmpLastViewTimeStamp,_tmpFrequencyUse);
                        _result = new ServerEntity(_tmpId,_tmpServerGuid,_tmpRegistratorType,_tmpName,_tmpConnectionName,_tmpAddress,_tmpSdkPort,_tmpVideoPort,_tmpUser,_tmpPassword,_tmpFingerprint,_tmpServerConnectionKey,_tmpShowNetworkChannels,_tmpUseCloudLogin,_tmpIsEnabled,_tmpIsAdded,_tmpServerStatistics);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    // Lookup by id that reads at most one row.
    @Override
    public Maybe<ServerEntity> getServer(final int id) {
        final String _sql = "SELECT * FROM servers WHERE id = ?";
        // The int id is widened to long for binding.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        return Maybe.fromCallable(new Callable<ServerEntity>() {
            @Override
            @Nullable
            public ServerEntity call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfServerGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "server_guid");
                    final int _cursorIndexOfRegistratorType = CursorUtil.getColumnIndexOrThrow(_cursor, "registrator_type");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfConnectionName = CursorUtil.getColumnIndexOrThrow(_cursor, "connection_name");
                    final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
                    final int _cursorIndexOfSdkPort = CursorUtil.getColumnIndexOrThrow(_cursor, "sdk_port");
                    final int _cursorIndexOfVideoPort = CursorUtil.getColumnIndexOrThrow(_cursor, "video_port");
                    final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
                    final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
                    final int _cursorIndexOfFingerprint = CursorUtil.getColumnIndexOrThrow(_cursor, "fingerprint");
                    final int _cursorIndexOfServerConnectionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "server_connection_key");
                    final int _cursorIndexOfShowNetworkChannels = CursorUtil.getColumnIndexOrThrow(_cursor, "show_network_channels");
                    final int _cursorIndexOfUseCloudLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "use_cloud_login");
                    final int _cursorIndexOfIsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "is_enabled");
                    final int _cursorIndexOfIsAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "is_added");
                    final int _cursorIndexOfLastViewTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_view_time_stamp");
                    final int _cursorIndexOfFrequencyUse = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_use");
                    final ServerEntity _result;
                    // If no row has this id the Maybe is empty, so a caller that needs a value
                    // must handle completion without onSuccess.
                    if (_cursor.moveToFirst()) {
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpServerGuid;
                        if (_cursor.isNull(_cursorIndexOfServerGuid)) {
                            _tmpServerGuid = null;
                        } else {
                            _tmpServerGuid = _cursor.getString(_cursorIndexOfServerGuid);
                        }
                        final String _tmpRegistratorType;
                        if (_cursor.isNull(_cursorIndexOfRegistratorType)) {
                            _tmpRegistratorType = null;
                        } else {
                            _tmpRegistratorType = _cursor.getString(_cursorIndexOfRegistratorType);
                        }
                        final String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        final String _tmpConnectionName;
                        if (_cursor.isNull(_cursorIndexOfConnectionName)) {
                            _tmpConnectionName = null;
                        } else {
                            _tmpConnectionName = _cursor.getString(_cursorIndexOfConnectionName);
                        }
                        final String _tmpAddress;
                        if (_cursor.isNull(_cursorIndexOfAddress)) {
                            _tmpAddress = null;
                        } else {
                            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
                        }
                        final Integer _tmpSdkPort;
                        if (_cursor.isNull(_cursorIndexOfSdkPort)) {
                            _tmpSdkPort = null;
                        } else {
                            _tmpSdkPort = _cursor.getInt(_cursorIndexOfSdkPort);
                        }
                        final Integer _tmpVideoPort;
                        if (_cursor.isNull(_cursorIndexOfVideoPort)) {
                            _tmpVideoPort = null;
                        } else {
                            _tmpVideoPort = _cursor.getInt(_cursorIndexOfVideoPort);
                        }
                        final String _tmpUser;
                        if (_cursor.isNull(_cursorIndexOfUser)) {
                            _tmpUser = null;
                        } else {
                            _tmpUser = _cursor.getString(_cursorIndexOfUser);
                        }
                        final String _tmpPassword;
                        if (_cursor.isNull(_cursorIndexOfPassword)) {
                            _tmpPassword = null;
                        } else {
                            _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
                        }
                        final String _tmpFingerprint;
                        if (_cursor.isNull(_cursorIndexOfFingerprint)) {
                            _tmpFingerprint = null;
                        } else {
                            _tmpFingerprint = _cursor.getString(_cursorIndexOfFingerprint);
                        }
                        final String _tmpServerConnectionKey;
                        if (_cursor.isNull(_cursorIndexOfServerConnectionKey)) {
                            _tmpServerConnectionKey = null;
                        } else {
                            _tmpServerConnectionKey = _cursor.getString(_cursorIndexOfServerConnectionKey);
                        }
                        final boolean _tmpShowNetworkChannels;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfShowNetworkChannels);
                        _tmpShowNetworkChannels = _tmp != 0;
                        final boolean _tmpUseCloudLogin;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfUseCloudLogin);
                        _tmpUseCloudLogin = _tmp_1 != 0;
                        final boolean _tmpIsEnabled;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfIsEnabled);
                        _tmpIsEnabled = _tmp_2 != 0;
                        final boolean _tmpIsAdded;
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfIsAdded);
                        _tmpIsAdded = _tmp_3 != 0;
                        final ServerStatistics _tmpServerStatistics;
                        final long _tmpLastViewTimeStamp;
                        _tmpLastViewTimeStamp = _cursor.getLong(_cursorIndexOfLastViewTimeStamp);
                        final double _tmpFrequencyUse;
                        _tmpFrequencyUse = _cursor.getDouble(_cursorIndexOfFrequencyUse);
                        _tmpServerStatistics = new ServerStatistics(_tmpLastViewTimeStamp,_tmpFrequencyUse);
                        _result = new ServerEntity(_tmpId,_tmpServerGuid,_tmpRegistratorType,_tmpName,_tmpConnectionName,_tmpAddress,_tmpSdkPort,_tmpVideoPort,_tmpUser,_tmpPassword,_tmpFingerprint,_tmpServerConnectionKey,_tmpShowNetworkChannels,_tmpUseCloudLogin,_tmpIsEnabled,_tmpIsAdded,_tmpServerStatistics);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    // Finds a local registrator row by address and SDK port. The type is fixed in the SQL, so
    // cloud rows with the same address never match.
    @Override
    public Maybe<ServerEntity> getLocalServer(final String address, final int sdkPort) {
        final String _sql = "SELECT * FROM servers WHERE registrator_type = 'registrator' AND   address = ? AND   sdk_port = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (address == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, address);
        }
        _argIndex = 2;
        // The port is a primitive here, so a row whose sdk_port is NULL can never be found through
        // this method.
        _statement.bindLong(_argIndex, sdkPort);
        return Maybe.fromCallable(new Callable<ServerEntity>() {
            @Override
            @Nullable
            public ServerEntity call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfServerGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "server_guid");
                    final int _cursorIndexOfRegistratorType = CursorUtil.getColumnIndexOrThrow(_cursor, "registrator_type");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfConnectionName = CursorUtil.getColumnIndexOrThrow(_cursor, "connection_name");
                    final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
                    final int _cursorIndexOfSdkPort = CursorUtil.getColumnIndexOrThrow(_cursor, "sdk_port");
                    final int _cursorIndexOfVideoPort = CursorUtil.getColumnIndexOrThrow(_cursor, "video_port");
                    final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
                    final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
                    final int _cursorIndexOfFingerprint = CursorUtil.getColumnIndexOrThrow(_cursor, "fingerprint");
                    final int _cursorIndexOfServerConnectionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "server_connection_key");
                    final int _cursorIndexOfShowNetworkChannels = CursorUtil.getColumnIndexOrThrow(_cursor, "show_network_channels");
                    final int _cursorIndexOfUseCloudLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "use_cloud_login");
                    final int _cursorIndexOfIsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "is_enabled");
                    final int _cursorIndexOfIsAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "is_added");
                    final int _cursorIndexOfLastViewTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_view_time_stamp");
                    final int _cursorIndexOfFrequencyUse = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_use");
                    final ServerEntity _result;
                    // As in the other single-row lookups, only the first matching row is mapped;
                    // several rows sharing address and port would yield just one.
                    if (_cursor.moveToFirst()) {
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpServerGuid;
                        if (_cursor.isNull(_cursorIndexOfServerGuid)) {
                            _tmpServerGuid = null;
                        } else {
                            _tmpServerGuid = _cursor.getString(_cursorIndexOfServerGuid);
                        }
                        final String _tmpRegistratorType;
                        if (_cursor.isNull(_cursorIndexOfRegistratorType)) {
                            _tmpRegistratorType = null;
                        } else {
                            _tmpRegistratorType = _cursor.getString(_cursorIndexOfRegistratorType);
                        }
                        final String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        final String _tmpConnectionName;
                        if (_cursor.isNull(_cursorIndexOfConnectionName)) {
                            _tmpConnectionName = null;
                        } else {
                            _tmpConnectionName = _cursor.getString(_cursorIndexOfConnectionName);
                        }
                        final String _tmpAddress;
                        if (_cursor.isNull(_cursorIndexOfAddress)) {
                            _tmpAddress = null;
                        } else {
                            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
                        }
                        final Integer _tmpSdkPort;
                        if (_cursor.isNull(_cursorIndexOfSdkPort)) {
                            _tmpSdkPort = null;
                        } else {
                            _tmpSdkPort = _cursor.getInt(_cursorIndexOfSdkPort);
                        }
                        final Integer _tmpVideoPort;
                        if (_cursor.isNull(_cursorIndexOfVideoPort)) {
                            _tmpVideoPort = null;
                        } else {
                            _tmpVideoPort = _cursor.getInt(_cursorIndexOfVideoPort);
                        }
                        final String _tmpUser;
                        if (_cursor.isNull(_cursorIndexOfUser)) {
                            _tmpUser = null;
                        } else {
                            _tmpUser = _cursor.getString(_cursorIndexOfUser);
                        }
                        final String _tmpPassword;
                        if (_cursor.isNull(_cursorIndexOfPassword)) {
                            _tmpPassword = null;
                        } else {
                            _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
                        }
                        final String _tmpFingerprint;
                        if (_cursor.isNull(_cursorIndexOfFingerprint)) {
                            _tmpFingerprint = null;
                        } else {
                            _tmpFingerprint = _cursor.getString(_cursorIndexOfFingerprint);
                        }
                        final String _tmpServerConnectionKey;
                        if (_cursor.isNull(_cursorIndexOfServerConnectionKey)) {
                            _tmpServerConnectionKey = null;
                        } else {
                            _tmpServerConnectionKey = _cursor.getString(_cursorIndexOfServerConnectionKey);
                        }
                        final boolean _tmpShowNetworkChannels;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfShowNetworkChannels);
                        _tmpShowNetworkChannels = _tmp != 0;
                        final boolean _tmpUseCloudLogin;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfUseCloudLogin);
                        _tmpUseCloudLogin = _tmp_1 != 0;
                        final boolean _tmpIsEnabled;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfIsEnabled);
                        _tmpIsEnabled = _tmp_2 != 0;
                        final boolean _tmpIsAdded;
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfIsAdded);
                        _tmpIsAdded = _tmp_3 != 0;
                        final ServerStatistics _tmpServerStatistics;
                        final long _tmpLastViewTimeStamp;
                        _tmpLastViewTimeStamp = _cursor.getLong(_cursorIndexOfLastViewTimeStamp);
                        final double _tmpFrequencyUse;
                        _tmpFrequencyUse = _cursor.getDouble(_cursorIndexOfFrequencyUse);
                        _tmpServerStatistics = new ServerStatistics(_tmpLastViewTimeStamp,_tmpFrequencyUse);
                        _result = new ServerEntity(_tmpId,_tmpServerGuid,_tmpRegistratorType,_tmpName,_tmpConnectionName,_tmpAddress,_tmpSdkPort,_tmpVideoPort,_tmpUser,_tmpPassword,_tmpFingerprint,_tmpServerConnectionKey,_tmpShowNetworkChannels,_tmpUseCloudLogin,_tmpIsEnabled,_tmpIsAdded,_tmpServerStatistics);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    // Streams the fingerprint of the cloud-type row with this guid. The query reruns after every
    // committed change to the servers table, even for unrelated rows, so the same value can be
    // emitted repeatedly.
    @Override
    public Flowable<String> getFingerprintUpdates(final String serverGuid) {
        final String _sql = "SELECT fingerprint FROM servers WHERE server_guid = ? AND registrator_type = 'cloud_trassir'";
        // One argument, the guid; the registrator type is a literal in the SQL.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (serverGuid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, serverGuid);
        }
        // false means the rerun is not wrapped in a transaction. The table array names what the
        // invalidation tracker watches to trigger reruns.
        return RxRoom.createFlowable(__db, false, new String[]{"servers"}, new Callable<String>() {
            @Override
            @Nullable
            public String call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final String _result;
                    // Column 0 is the only selected column. A missing row or a NULL fingerprint
                    // gives null, and a null result produces no emission rather than an error, so
                    // subscribers see nothing until a fingerprint is stored.
                    if(_cursor.moveToFirst() && !_cursor.isNull(0)) {
                        _result = _cursor.getString(0);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    // Streams the last-view time and use frequency of the cloud-type row with this guid, rerunning
    // after every change to the servers table.
    @Override
    public Flowable<ServerStatistics> getServerStatisticsUpdates(final String serverGuid) {
        final String _sql = "SELECT last_view_time_stamp, frequency_use FROM servers WHERE server_guid = ? AND registrator_type = 'cloud_trassir'";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (serverGuid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, serverGuid);
        }
        return RxRoom.createFlowable(__db, false, new String[]{"servers"}, new Callable<ServerStatistics>() {
            @Override
            @Nullable
            public ServerStatistics call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Only two columns are selected, and they are still resolved by name, which
                    // keeps the reads correct if the SELECT list is reordered.
                    final int _cursorIndexOfLastViewTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_view_time_stamp");
                    final int _cursorIndexOfFrequencyUse = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency_use");
                    final ServerStatistics _result;
                    // Only the first row is read; with no row the result is null and nothing is
                    // emitted. A row whose statistics columns are NULL still emits a
                    // ServerStatistics built from what getLong and getDouble return.
                    if (_cursor.moveToFirst()) {
                        final long _tmpLastViewTimeStamp;
                        _tmpLastViewTimeStamp = _cursor.getLong(_cursorIndexOfLastViewTimeStamp);
                        final double _tmpFrequencyUse;
                        _tmpFrequencyUse = _cursor.getDouble(_cursorIndexOfFrequencyUse);
                        // Built from the same two columns the entity read paths use, so the values
                        // agree with the statistics getServer returns for that row.
                        _result = new ServerStatistics(_tmpLastViewTimeStamp,_tmpFrequencyUse);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    // The empty list means this DAO needs no type converter instances, since every column maps to
    // a primitive, a String, a boxed port or the flattened statistics.
    @NonNull
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
