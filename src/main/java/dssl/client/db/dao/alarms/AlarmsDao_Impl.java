/*
 * Persists alarm categories, alarms, their image and channel content, and pending alarm status
 * updates through Room, and reads them back. Write methods bind entity fields onto statements
 * built once in the constructor and run inside a transaction. Read methods take a pooled query,
 * turn each cursor row into an entity or view object, and always close the cursor and release the
 * query. The overrides of public AlarmsDao operations wrap the inherited body in one transaction,
 * so any of these protected methods that the body calls joins it, and everything commits or rolls
 * back together.
 */
package dssl.client.db.dao.alarms;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import dssl.client.db.data.alarms.Alarm;
import dssl.client.db.data.alarms.AlarmCategory;
import dssl.client.db.data.alarms.AlarmProcessingInfo;
import dssl.client.db.data.alarms.AlarmReviewInfo;
import dssl.client.db.entity.alarms.AlarmEntity;
import dssl.client.db.entity.alarms.AlarmWithPendingUpdatesView;
import dssl.client.db.entity.alarms.CategoryEntity;
import dssl.client.db.entity.alarms.ImageContentEntity;
import dssl.client.db.entity.alarms.LastAlarmView;
import dssl.client.db.entity.alarms.P2PChannelContentEntity;
import dssl.client.db.entity.alarms.PendingAlarmUpdateEntity;
import dssl.client.db.entity.alarms.TrassirChannelContentEntity;
import dssl.client.models.AlarmModel;
import dssl.client.models.AlarmPriority;
import dssl.client.models.AlarmStatus;
import dssl.client.models.CategoryDiffModel;
import dssl.client.models.CategoryModel;
import dssl.client.models.DeviceType;

import java.lang.IllegalArgumentException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO for the alarms database. Column names follow AlarmsDatabase_Impl.createAllTables; the
 * embedded AlarmProcessingInfo and AlarmReviewInfo are written to confirmable, status, reviewer and
 * review_ts. Enums are stored by constant name. The @Transaction methods of AlarmsDao run their
 * body inside one transaction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AlarmsDao_Impl extends AlarmsDao {

    // The database behind every statement and query here. Its transactions nest: a method that
    // begins one while an outer one is open joins it, and the outer transaction commits only if
    // every nested one was marked successful.
    private final RoomDatabase __db;

    // Adds categories with INSERT OR ABORT, so a row that collides with an existing one makes the
    // insert throw instead of overwriting it. Within this class only insertCategory uses it, and
    // updates go through the separate update adapter.
    private final EntityInsertionAdapter<CategoryEntity> __insertionAdapterOfCategoryEntity;

    // Writes alarm rows with INSERT OR REPLACE. Its bind step flattens the nested processing info
    // and review info into the last four placeholders, so the row stays a single flat record.
    private final EntityInsertionAdapter<AlarmEntity> __insertionAdapterOfAlarmEntity;

    // The image, channel and pending update adapters use INSERT OR REPLACE as well, so saving a
    // conflicting row overwrites it rather than failing the whole list.
    private final EntityInsertionAdapter<ImageContentEntity> __insertionAdapterOfImageContentEntity;

    private final EntityInsertionAdapter<TrassirChannelContentEntity> __insertionAdapterOfTrassirChannelContentEntity;

    private final EntityInsertionAdapter<P2PChannelContentEntity> __insertionAdapterOfP2PChannelContentEntity;

    private final EntityInsertionAdapter<PendingAlarmUpdateEntity> __insertionAdapterOfPendingAlarmUpdateEntity;

    // Rewrites a whole category row found by its id. updateCategory ignores the row count this
    // returns, so an id with no row is left as it is, without any error.
    private final EntityDeletionOrUpdateAdapter<CategoryEntity> __updateAdapterOfCategoryEntity;

    // Shared between calls: acquire hands out the cached statement, and each use must be followed
    // by release so that the next call can take it again.
    private final SharedSQLiteStatement __preparedStmtOfSetMuted;

    // Deletes every pending update row carrying a given work id; removePendingUpdates binds that
    // id on each call.
    private final SharedSQLiteStatement __preparedStmtOfRemovePendingUpdates;

    // Only the SQL text and the bind logic are set up here. Each adapter's bind fills placeholders
    // in exactly the order of its column list, so adding or reordering a column means changing
    // both together.
    public AlarmsDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCategoryEntity = new EntityInsertionAdapter<CategoryEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `categories` (`id`,`name`,`description`,`unread`,`unprocessed`,`muted`,`last_alarm_id`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CategoryEntity value) {
                // The id and both counts are always bound as integers. Name, description and
                // last_alarm_id become SQL NULL when absent, and muted is stored as 1 or 0, so a
                // muted category writes 1 into placeholder 6.
                stmt.bindLong(1, value.getId());
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                if (value.getDescription() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getDescription());
                }
                stmt.bindLong(4, value.getUnreadCount());
                stmt.bindLong(5, value.getUnprocessedCount());
                final int _tmp = value.isMuted() ? 1 : 0;
                stmt.bindLong(6, _tmp);
                if (value.getLastAlarmId() == null) {
                    stmt.bindNull(7);
                } else {
                    // The null check comes before the value is bound as a long, so a category
                    // without a last alarm is written as NULL rather than failing on unboxing.
                    stmt.bindLong(7, value.getLastAlarmId());
                }
            }
        };
        // Replacing an alarm row deletes the old one first, and with it, through the foreign keys,
        // its image and channel content rows.
        this.__insertionAdapterOfAlarmEntity = new EntityInsertionAdapter<AlarmEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `alarms` (`id`,`category_id`,`primary_account`,`created_ts`,`utc_offset_min`,`device_guid`,`device_name`,`device_type`,`description`,`priority`,`live_mode`,`reviewer_comment`,`confirmable`,`status`,`reviewer`,`review_ts`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AlarmEntity value) {
                // Ids, created_ts and utc_offset_min are bound as plain integers with no unit
                // conversion, so the stored value equals the getter's value. For example, an
                // offset of 180 minutes is stored as 180, and a timestamp stays in the unit its
                // getter returns.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getCategoryId());
                if (value.getPrimaryAccount() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getPrimaryAccount());
                }
                stmt.bindLong(4, value.getCreatedTimestampMicros());
                stmt.bindLong(5, value.getUtcOffsetMinutes());
                if (value.getDeviceGuid() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getDeviceGuid());
                }
                if (value.getDeviceName() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getDeviceName());
                }
                if (value.getDeviceType() == null) {
                    stmt.bindNull(8);
                } else {
                    // A non-null enum is written as the text its converter returns, and a null one
                    // as SQL NULL. The converter throws for a value it does not list, which aborts
                    // the whole batch that insertAlarms is writing.
                    stmt.bindString(8, __DeviceType_enumToString(value.getDeviceType()));
                }
                if (value.getDescription() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getDescription());
                }
                if (value.getPriority() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, __AlarmPriority_enumToString(value.getPriority()));
                }
                // live_mode uses the same 1 or 0 encoding as muted.
                final int _tmp = value.isLiveMode() ? 1 : 0;
                stmt.bindLong(11, _tmp);
                if (value.getReviewerComment() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getReviewerComment());
                }
                // A non-null processing info always binds confirmable as 1 or 0, so all four
                // columns are NULL only when the info itself is null; the readers below use
                // exactly that test to tell the two apart. For example, confirmable false with no
                // status and no review info writes 0, NULL, NULL, NULL.
                final AlarmProcessingInfo _tmpProcessingInfo = value.getProcessingInfo();
                if (_tmpProcessingInfo != null) {
                    final int _tmp_1 = _tmpProcessingInfo.isConfirmable() ? 1 : 0;
                    stmt.bindLong(13, _tmp_1);
                    if (_tmpProcessingInfo.getStatus() == null) {
                        stmt.bindNull(14);
                    } else {
                        stmt.bindString(14, __AlarmStatus_enumToString(_tmpProcessingInfo.getStatus()));
                    }
                    // No review info leaves both review columns NULL.
                    final AlarmReviewInfo _tmpReviewInfo = _tmpProcessingInfo.getReviewInfo();
                    if (_tmpReviewInfo != null) {
                        if (_tmpReviewInfo.getReviewer() == null) {
                            stmt.bindNull(15);
                        } else {
                            stmt.bindString(15, _tmpReviewInfo.getReviewer());
                        }
                        // review_ts is always bound as a number once review info exists, even when
                        // the reviewer is null, so a review without a reviewer name still leaves a
                        // non-NULL column behind.
                        stmt.bindLong(16, _tmpReviewInfo.getReviewTimestampMicros());
                    } else {
                        stmt.bindNull(15);
                        stmt.bindNull(16);
                    }
                } else {
                    stmt.bindNull(13);
                    stmt.bindNull(14);
                    stmt.bindNull(15);
                    stmt.bindNull(16);
                }
            }
        };
        this.__insertionAdapterOfImageContentEntity = new EntityInsertionAdapter<ImageContentEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `image_contents` (`id`,`alarm_id`,`preview_url`,`thumbnail_url`,`image_url`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ImageContentEntity value) {
                // Content ids are strings and are bound as NULL when absent. The owning alarm_id
                // is always bound as an integer, and each URL column is NULL when its getter
                // returns null.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                stmt.bindLong(2, value.getAlarmId());
                if (value.getPreviewUrl() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getPreviewUrl());
                }
                if (value.getThumbnailUrl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getThumbnailUrl());
                }
                if (value.getImageUrl() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getImageUrl());
                }
            }
        };
        this.__insertionAdapterOfTrassirChannelContentEntity = new EntityInsertionAdapter<TrassirChannelContentEntity>(__db) {
            @Override
            public String createQuery() {
                // Same layout as the image content, with a server identifier, a channel identifier
                // and a name in place of the full image URL.
                return "INSERT OR REPLACE INTO `trassir_channel_contents` (`id`,`alarm_id`,`preview_url`,`thumbnail_url`,`server_guid`,`channel_guid`,`name`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TrassirChannelContentEntity value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                stmt.bindLong(2, value.getAlarmId());
                if (value.getPreviewUrl() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getPreviewUrl());
                }
                if (value.getThumbnailUrl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getThumbnailUrl());
                }
                if (value.getServerGuid() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getServerGuid());
                }
                if (value.getChannelGuid() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getChannelGuid());
                }
                if (value.getName() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getName());
                }
            }
        };
        this.__insertionAdapterOfP2PChannelContentEntity = new EntityInsertionAdapter<P2PChannelContentEntity>(__db) {
            @Override
            public String createQuery() {
                // Same layout as the server channel content, with a hub column in place of the
                // server identifier and the channel identifier coming first.
                return "INSERT OR REPLACE INTO `p2p_channel_contents` (`id`,`alarm_id`,`preview_url`,`thumbnail_url`,`channel_guid`,`hub`,`name`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, P2PChannelContentEntity value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                stmt.bindLong(2, value.getAlarmId());
                if (value.getPreviewUrl() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getPreviewUrl());
                }
                if (value.getThumbnailUrl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getThumbnailUrl());
                }
                if (value.getChannelGuid() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getChannelGuid());
                }
                if (value.getHub() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getHub());
                }
                if (value.getName() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getName());
                }
            }
        };
        this.__insertionAdapterOfPendingAlarmUpdateEntity = new EntityInsertionAdapter<PendingAlarmUpdateEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `pending_alarm_updates` (`alarm_id`,`work_id`,`status`,`reviewer`,`review_ts`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PendingAlarmUpdateEntity value) {
                // alarm_id is always bound and work_id may be NULL. The status is written through
                // its converter, so AlarmStatus.Read is stored as "Read".
                stmt.bindLong(1, value.getAlarmId());
                if (value.getWorkId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getWorkId());
                }
                if (value.getStatus() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, __AlarmStatus_enumToString(value.getStatus()));
                }
                // The review info is flattened as it is for alarms, but straight into placeholders
                // 4 and 5, because there is no processing info wrapped around it here.
                final AlarmReviewInfo _tmpReviewInfo = value.getReviewInfo();
                if (_tmpReviewInfo != null) {
                    if (_tmpReviewInfo.getReviewer() == null) {
                        stmt.bindNull(4);
                    } else {
                        stmt.bindString(4, _tmpReviewInfo.getReviewer());
                    }
                    stmt.bindLong(5, _tmpReviewInfo.getReviewTimestampMicros());
                } else {
                    stmt.bindNull(4);
                    stmt.bindNull(5);
                }
            }
        };
        // Rewrites every column of the row with the entity's id, including muted and last_alarm_id.
        this.__updateAdapterOfCategoryEntity = new EntityDeletionOrUpdateAdapter<CategoryEntity>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `categories` SET `id` = ?,`name` = ?,`description` = ?,`unread` = ?,`unprocessed` = ?,`muted` = ?,`last_alarm_id` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CategoryEntity value) {
                // Placeholder 8 is the WHERE key and receives the same id as placeholder 1, so the
                // row is found by its id and the id column is rewritten with its own value.
                stmt.bindLong(1, value.getId());
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                if (value.getDescription() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getDescription());
                }
                stmt.bindLong(4, value.getUnreadCount());
                stmt.bindLong(5, value.getUnprocessedCount());
                // Same 1 or 0 encoding for muted as on insert, so a call to updateCategory with a
                // stale entity also overwrites a flag that setMuted changed.
                final int _tmp = value.isMuted() ? 1 : 0;
                stmt.bindLong(6, _tmp);
                if (value.getLastAlarmId() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, value.getLastAlarmId());
                }
                stmt.bindLong(8, value.getId());
            }
        };
        this.__preparedStmtOfSetMuted = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Placeholder 1 is the muted flag and placeholder 2 the category id; setMuted
                // binds them in that order.
                final String _query = "UPDATE categories SET muted = ? WHERE id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfRemovePendingUpdates = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Rows match by equality on work_id, so binding NULL matches none, because a
                // comparison with NULL is never true in SQL.
                final String _query = "DELETE FROM pending_alarm_updates WHERE work_id = ?";
                return _query;
            }
        };
    }

    @Override
    protected CategoryEntity getCategory(final long id) {
        final String _sql = "SELECT * FROM categories WHERE id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are resolved once before reading. A column missing from the result
            // makes getColumnIndexOrThrow throw, and the finally block still closes the cursor and
            // returns the query to the pool.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unread");
            final int _cursorIndexOfUnprocessedCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unprocessed");
            final int _cursorIndexOfIsMuted = CursorUtil.getColumnIndexOrThrow(_cursor, "muted");
            final int _cursorIndexOfLastAlarmId = CursorUtil.getColumnIndexOrThrow(_cursor, "last_alarm_id");
            final CategoryEntity _result;
            if (_cursor.moveToFirst()) {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpName;
                // Text columns are tested with isNull so that NULL comes back as null. The integer
                // columns are read without that test and would give 0 for NULL.
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                final String _tmpDescription;
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _tmpDescription = null;
                } else {
                    _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                }
                final int _tmpUnreadCount;
                _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
                final int _tmpUnprocessedCount;
                _tmpUnprocessedCount = _cursor.getInt(_cursorIndexOfUnprocessedCount);
                final boolean _tmpIsMuted;
                final int _tmp;
                // muted counts as true whenever it is non-zero, which matches the 1 or 0 that the
                // adapters write; a stored 2 would also read as true.
                _tmp = _cursor.getInt(_cursorIndexOfIsMuted);
                _tmpIsMuted = _tmp != 0;
                final Long _tmpLastAlarmId;
                // A NULL last_alarm_id stays a null Long, so a category without a last alarm is
                // kept apart from one whose last alarm id is 0.
                if (_cursor.isNull(_cursorIndexOfLastAlarmId)) {
                    _tmpLastAlarmId = null;
                } else {
                    _tmpLastAlarmId = _cursor.getLong(_cursorIndexOfLastAlarmId);
                }
                // Decoded values are passed in the constructor's order: id, name, description,
                // unread, unprocessed, muted, last alarm id. The two counts are both ints, so
                // swapping them would go unnoticed by the compiler.
                _result = new CategoryEntity(_tmpId,_tmpName,_tmpDescription,_tmpUnreadCount,_tmpUnprocessedCount,_tmpIsMuted,_tmpLastAlarmId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            // After release, the query object may be handed to another caller, so it must not be
            // touched again here.
            _statement.release();
        }
    }

    @Override
    protected List<CategoryEntity> getCategoryEntities() {
        // Loads every category in ascending id order. An empty table yields an empty list, never
        // null.
        final String _sql = "SELECT * FROM categories ORDER BY id";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unread");
            final int _cursorIndexOfUnprocessedCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unprocessed");
            final int _cursorIndexOfIsMuted = CursorUtil.getColumnIndexOrThrow(_cursor, "muted");
            final int _cursorIndexOfLastAlarmId = CursorUtil.getColumnIndexOrThrow(_cursor, "last_alarm_id");
            // The list is presized to the cursor's row count, and each row is decoded with the
            // same rules as in getCategory.
            final List<CategoryEntity> _result = new ArrayList<CategoryEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final CategoryEntity _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                final String _tmpDescription;
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _tmpDescription = null;
                } else {
                    _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                }
                final int _tmpUnreadCount;
                _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
                final int _tmpUnprocessedCount;
                _tmpUnprocessedCount = _cursor.getInt(_cursorIndexOfUnprocessedCount);
                final boolean _tmpIsMuted;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsMuted);
                _tmpIsMuted = _tmp != 0;
                final Long _tmpLastAlarmId;
                if (_cursor.isNull(_cursorIndexOfLastAlarmId)) {
                    _tmpLastAlarmId = null;
                } else {
                    _tmpLastAlarmId = _cursor.getLong(_cursorIndexOfLastAlarmId);
                }
                _item = new CategoryEntity(_tmpId,_tmpName,_tmpDescription,_tmpUnreadCount,_tmpUnprocessedCount,_tmpIsMuted,_tmpLastAlarmId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    protected List<LastAlarmView> getLastAlarms() {
        // Reads the last_alarms view with no ORDER BY, so the list follows whatever order the view
        // produces. Only six columns are mapped, and any others the view has are ignored.
        final String _sql = "SELECT * FROM last_alarms";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
            final int _cursorIndexOfCreatedTimestampMicros = CursorUtil.getColumnIndexOrThrow(_cursor, "created_ts");
            final int _cursorIndexOfUtcOffsetMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "utc_offset_min");
            final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_name");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final List<LastAlarmView> _result = new ArrayList<LastAlarmView>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final LastAlarmView _item;
                final long _tmpId;
                // Ids, the timestamp and the offset are read as primitives with no NULL test; only
                // device_name and description may come back as null.
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final long _tmpCategoryId;
                _tmpCategoryId = _cursor.getLong(_cursorIndexOfCategoryId);
                final long _tmpCreatedTimestampMicros;
                _tmpCreatedTimestampMicros = _cursor.getLong(_cursorIndexOfCreatedTimestampMicros);
                final int _tmpUtcOffsetMinutes;
                _tmpUtcOffsetMinutes = _cursor.getInt(_cursorIndexOfUtcOffsetMinutes);
                final String _tmpDeviceName;
                if (_cursor.isNull(_cursorIndexOfDeviceName)) {
                    _tmpDeviceName = null;
                } else {
                    _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
                }
                final String _tmpDescription;
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _tmpDescription = null;
                } else {
                    _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                }
                _item = new LastAlarmView(_tmpId,_tmpCategoryId,_tmpCreatedTimestampMicros,_tmpUtcOffsetMinutes,_tmpDeviceName,_tmpDescription);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    protected void insertCategory(final CategoryEntity category) {
        // Blocking use from inside a suspending transaction is refused first. If the insert aborts
        // on a conflict, the exception skips setTransactionSuccessful and endTransaction rolls
        // back. Inside an outer transaction such as saveCategories, this also makes the outer
        // transaction roll back as a whole.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfCategoryEntity.insert(category);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    protected void updateCategory(final CategoryEntity category) {
        // handle returns the number of rows updated, and that number is dropped here. A category
        // whose id has no row changes nothing and raises no error.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfCategoryEntity.handle(category);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void setMuted(final long id, final boolean isMuted) {
        __db.assertNotSuspendingTransaction();
        // The shared statement is bound before the transaction opens and released in finally after
        // it ends, so it is returned even when the update throws. For example, setMuted(7, true)
        // binds 1 and then 7, and sets muted to 1 in the row with id 7 if that row exists.
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetMuted.acquire();
        int _argIndex = 1;
        final int _tmp = isMuted ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetMuted.release(_stmt);
        }
    }

    @Override
    public void saveCategories(final List<CategoryModel> categories) {
        // Unlike the single-statement methods, this wrapper does not check for a suspending
        // transaction. The inherited body runs inside one transaction, so nested transactions
        // opened by any DAO calls it makes join this one. An exception from the body skips
        // setTransactionSuccessful and rolls back every write the body did.
        __db.beginTransaction();
        try {
            super.saveCategories(categories);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void applyCategoryDiff(final long id, final CategoryDiffModel diff) {
        // Applies the inherited diff logic for the given category inside one transaction, so the
        // category cannot be left half-changed. Either every write the body makes commits, or on
        // an exception all of them are rolled back.
        __db.beginTransaction();
        try {
            super.applyCategoryDiff(id, diff);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<AlarmCategory> getCategories() {
        // The result is computed before the transaction is marked successful and returned only
        // after endTransaction has run in finally. The several queries the body may make therefore
        // run inside one transaction, and if the body throws, nothing is returned and the
        // transaction is rolled back.
        __db.beginTransaction();
        try {
            List<AlarmCategory> _result = super.getCategories();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    protected void insertAlarms(final List<AlarmEntity> alarms) {
        // The whole list is written in one transaction on one reused statement, so one failing
        // alarm rolls back all of them, and an empty list writes nothing. A replaced alarm row is
        // deleted and inserted again rather than updated in place.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfAlarmEntity.insert(alarms);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    protected void insertImages(final List<ImageContentEntity> images) {
        // Writes the list through the image adapter in one transaction. A failure on any element
        // rolls the whole batch back, and a row conflicting with an existing one replaces it.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfImageContentEntity.insert(images);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    protected void insertTrassirChannels(final List<TrassirChannelContentEntity> channels) {
        // Same single-transaction batch as insertImages, for server channel rows.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfTrassirChannelContentEntity.insert(channels);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    protected void insertP2PChannels(final List<P2PChannelContentEntity> channels) {
        // Same single-transaction batch, for P2P channel rows.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfP2PChannelContentEntity.insert(channels);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void saveAlarms(final List<AlarmModel> alarms) {
        // Wraps the inherited save logic in one transaction, so the alarms and any content rows
        // the body writes through the insert methods commit together or not at all.
        __db.beginTransaction();
        try {
            super.saveAlarms(alarms);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public Alarm getAlarm(final long id) {
        // Builds the alarm inside one transaction, so the separate queries the inherited body may
        // make for the alarm and its content all run within it. The result is returned after the
        // commit in finally.
        __db.beginTransaction();
        try {
            Alarm _result = super.getAlarm(id);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<Alarm> getAlarms(final long categoryId) {
        // Works like getAlarm, for every alarm of one category; an exception from the body rolls
        // back and returns nothing.
        __db.beginTransaction();
        try {
            List<Alarm> _result = super.getAlarms(categoryId);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    protected AlarmWithPendingUpdatesView getAlarmData(final long id) {
        final String _sql = "SELECT * FROM alarms_with_pending_updates WHERE id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        __db.assertNotSuspendingTransaction();
        // The query runs on the database directly, with no cancellation signal and without copying
        // the cursor, so the cursor stays open until the finally block.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
            final int _cursorIndexOfPrimaryAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "primary_account");
            final int _cursorIndexOfCreatedTimestampMicros = CursorUtil.getColumnIndexOrThrow(_cursor, "created_ts");
            final int _cursorIndexOfUtcOffsetMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "utc_offset_min");
            final int _cursorIndexOfDeviceGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "device_guid");
            final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_name");
            final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "device_type");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
            final int _cursorIndexOfIsLiveMode = CursorUtil.getColumnIndexOrThrow(_cursor, "live_mode");
            final int _cursorIndexOfReviewerComment = CursorUtil.getColumnIndexOrThrow(_cursor, "reviewer_comment");
            // The four embedded columns are looked up like the others; below, they decide together
            // whether processing info and review info exist.
            final int _cursorIndexOfIsConfirmable = CursorUtil.getColumnIndexOrThrow(_cursor, "confirmable");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfReviewer = CursorUtil.getColumnIndexOrThrow(_cursor, "reviewer");
            final int _cursorIndexOfReviewTimestampMicros = CursorUtil.getColumnIndexOrThrow(_cursor, "review_ts");
            final AlarmWithPendingUpdatesView _result;
            if (_cursor.moveToFirst()) {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final long _tmpCategoryId;
                _tmpCategoryId = _cursor.getLong(_cursorIndexOfCategoryId);
                final String _tmpPrimaryAccount;
                if (_cursor.isNull(_cursorIndexOfPrimaryAccount)) {
                    _tmpPrimaryAccount = null;
                } else {
                    _tmpPrimaryAccount = _cursor.getString(_cursorIndexOfPrimaryAccount);
                }
                final long _tmpCreatedTimestampMicros;
                _tmpCreatedTimestampMicros = _cursor.getLong(_cursorIndexOfCreatedTimestampMicros);
                final int _tmpUtcOffsetMinutes;
                _tmpUtcOffsetMinutes = _cursor.getInt(_cursorIndexOfUtcOffsetMinutes);
                final String _tmpDeviceGuid;
                if (_cursor.isNull(_cursorIndexOfDeviceGuid)) {
                    _tmpDeviceGuid = null;
                } else {
                    _tmpDeviceGuid = _cursor.getString(_cursorIndexOfDeviceGuid);
                }
                final String _tmpDeviceName;
                if (_cursor.isNull(_cursorIndexOfDeviceName)) {
                    _tmpDeviceName = null;
                } else {
                    _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
                }
                final DeviceType _tmpDeviceType;
                if (_cursor.isNull(_cursorIndexOfDeviceType)) {
                    _tmpDeviceType = null;
                } else {
                    // Enum columns are decoded by the converters at the end. An unrecognized
                    // string throws IllegalArgumentException out of this method, after the finally
                    // block has closed the cursor.
                    _tmpDeviceType = __DeviceType_stringToEnum(_cursor.getString(_cursorIndexOfDeviceType));
                }
                final String _tmpDescription;
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _tmpDescription = null;
                } else {
                    _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                }
                final AlarmPriority _tmpPriority;
                if (_cursor.isNull(_cursorIndexOfPriority)) {
                    _tmpPriority = null;
                } else {
                    _tmpPriority = __AlarmPriority_stringToEnum(_cursor.getString(_cursorIndexOfPriority));
                }
                final boolean _tmpIsLiveMode;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsLiveMode);
                // live_mode decodes like muted: any non-zero value is true.
                _tmpIsLiveMode = _tmp != 0;
                final String _tmpReviewerComment;
                if (_cursor.isNull(_cursorIndexOfReviewerComment)) {
                    _tmpReviewerComment = null;
                } else {
                    _tmpReviewerComment = _cursor.getString(_cursorIndexOfReviewerComment);
                }
                final AlarmProcessingInfo _tmpProcessingInfo;
                // Processing info is rebuilt unless all four of its columns are NULL. For example,
                // confirmable 1, status "Read", and reviewer and review_ts NULL give confirmable
                // true, status Read and no review info, while four NULLs give a null processing
                // info.
                if (!(_cursor.isNull(_cursorIndexOfIsConfirmable) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfReviewer) && _cursor.isNull(_cursorIndexOfReviewTimestampMicros))) {
                    final boolean _tmpIsConfirmable;
                    final int _tmp_1;
                    // When confirmable is NULL but another of the four columns is set, getInt
                    // yields 0 and confirmable reads as false. A NULL status passes through the
                    // converter as null.
                    _tmp_1 = _cursor.getInt(_cursorIndexOfIsConfirmable);
                    _tmpIsConfirmable = _tmp_1 != 0;
                    final AlarmStatus _tmpStatus;
                    _tmpStatus = __AlarmStatus_stringToEnum(_cursor.getString(_cursorIndexOfStatus));
                    final AlarmReviewInfo _tmpReviewInfo;
                    // Review info is rebuilt when reviewer or review_ts is set. If review_ts is
                    // NULL while a reviewer is present, getLong yields 0 as the timestamp.
                    if (!(_cursor.isNull(_cursorIndexOfReviewer) && _cursor.isNull(_cursorIndexOfReviewTimestampMicros))) {
                        final String _tmpReviewer;
                        if (_cursor.isNull(_cursorIndexOfReviewer)) {
                            _tmpReviewer = null;
                        } else {
                            _tmpReviewer = _cursor.getString(_cursorIndexOfReviewer);
                        }
                        final long _tmpReviewTimestampMicros;
                        _tmpReviewTimestampMicros = _cursor.getLong(_cursorIndexOfReviewTimestampMicros);
                        // The reviewer may be null inside a present review info. For example,
                        // reviewer NULL and review_ts 5000 give a review info with no reviewer and
                        // timestamp 5000.
                        _tmpReviewInfo = new AlarmReviewInfo(_tmpReviewer,_tmpReviewTimestampMicros);
                    } else {
                        _tmpReviewInfo = null;
                    }
                    // The processing info nests the review info, matching the way the alarm
                    // adapter flattens both on write.
                    _tmpProcessingInfo = new AlarmProcessingInfo(_tmpIsConfirmable,_tmpStatus,_tmpReviewInfo);
                } else {
                    _tmpProcessingInfo = null;
                }
                _result = new AlarmWithPendingUpdatesView(_tmpId,_tmpCategoryId,_tmpPrimaryAccount,_tmpCreatedTimestampMicros,_tmpUtcOffsetMinutes,_tmpDeviceGuid,_tmpDeviceName,_tmpDeviceType,_tmpDescription,_tmpPriority,_tmpIsLiveMode,_tmpReviewerComment,_tmpProcessingInfo);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    protected List<AlarmWithPendingUpdatesView> getAlarmsData(final long categoryId) {
        // Lists a category's alarms from the same view, highest id first because of ORDER BY id
        // DESC. A category with no alarms yields an empty list.
        final String _sql = "SELECT * FROM alarms_with_pending_updates WHERE category_id = ? ORDER BY id DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, categoryId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
            final int _cursorIndexOfPrimaryAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "primary_account");
            final int _cursorIndexOfCreatedTimestampMicros = CursorUtil.getColumnIndexOrThrow(_cursor, "created_ts");
            final int _cursorIndexOfUtcOffsetMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "utc_offset_min");
            final int _cursorIndexOfDeviceGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "device_guid");
            final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_name");
            final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "device_type");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
            final int _cursorIndexOfIsLiveMode = CursorUtil.getColumnIndexOrThrow(_cursor, "live_mode");
            final int _cursorIndexOfReviewerComment = CursorUtil.getColumnIndexOrThrow(_cursor, "reviewer_comment");
            final int _cursorIndexOfIsConfirmable = CursorUtil.getColumnIndexOrThrow(_cursor, "confirmable");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfReviewer = CursorUtil.getColumnIndexOrThrow(_cursor, "reviewer");
            final int _cursorIndexOfReviewTimestampMicros = CursorUtil.getColumnIndexOrThrow(_cursor, "review_ts");
            // Presized to the row count. Rows are added in the cursor's descending id order, so
            // the first element is the alarm with the highest id.
            final List<AlarmWithPendingUpdatesView> _result = new ArrayList<AlarmWithPendingUpdatesView>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final AlarmWithPendingUpdatesView _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final long _tmpCategoryId;
                _tmpCategoryId = _cursor.getLong(_cursorIndexOfCategoryId);
                final String _tmpPrimaryAccount;
                if (_cursor.isNull(_cursorIndexOfPrimaryAccount)) {
                    _tmpPrimaryAccount = null;
                } else {
                    _tmpPrimaryAccount = _cursor.getString(_cursorIndexOfPrimaryAccount);
                }
                final long _tmpCreatedTimestampMicros;
                _tmpCreatedTimestampMicros = _cursor.getLong(_cursorIndexOfCreatedTimestampMicros);
                final int _tmpUtcOffsetMinutes;
                _tmpUtcOffsetMinutes = _cursor.getInt(_cursorIndexOfUtcOffsetMinutes);
                final String _tmpDeviceGuid;
                if (_cursor.isNull(_cursorIndexOfDeviceGuid)) {
                    _tmpDeviceGuid = null;
                } else {
                    _tmpDeviceGuid = _cursor.getString(_cursorIndexOfDeviceGuid);
                }
                final String _tmpDeviceName;
                if (_cursor.isNull(_cursorIndexOfDeviceName)) {
                    _tmpDeviceName = null;
                } else {
                    _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
                }
                final DeviceType _tmpDeviceType;
                if (_cursor.isNull(_cursorIndexOfDeviceType)) {
                    _tmpDeviceType = null;
                } else {
                    _tmpDeviceType = __DeviceType_stringToEnum(_cursor.getString(_cursorIndexOfDeviceType));
                }
                final String _tmpDescription;
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _tmpDescription = null;
                } else {
                    _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                }
                final AlarmPriority _tmpPriority;
                if (_cursor.isNull(_cursorIndexOfPriority)) {
                    _tmpPriority = null;
                } else {
                    _tmpPriority = __AlarmPriority_stringToEnum(_cursor.getString(_cursorIndexOfPriority));
                }
                final boolean _tmpIsLiveMode;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsLiveMode);
                _tmpIsLiveMode = _tmp != 0;
                final String _tmpReviewerComment;
                if (_cursor.isNull(_cursorIndexOfReviewerComment)) {
                    _tmpReviewerComment = null;
                } else {
                    _tmpReviewerComment = _cursor.getString(_cursorIndexOfReviewerComment);
                }
                final AlarmProcessingInfo _tmpProcessingInfo;
                // Each row follows the same NULL rules as in getAlarmData: all four embedded
                // columns NULL means no processing info, and reviewer and review_ts both NULL
                // means no review info.
                if (!(_cursor.isNull(_cursorIndexOfIsConfirmable) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfReviewer) && _cursor.isNull(_cursorIndexOfReviewTimestampMicros))) {
                    final boolean _tmpIsConfirmable;
                    final int _tmp_1;
                    _tmp_1 = _cursor.getInt(_cursorIndexOfIsConfirmable);
                    _tmpIsConfirmable = _tmp_1 != 0;
                    final AlarmStatus _tmpStatus;
                    _tmpStatus = __AlarmStatus_stringToEnum(_cursor.getString(_cursorIndexOfStatus));
                    final AlarmReviewInfo _tmpReviewInfo;
                    if (!(_cursor.isNull(_cursorIndexOfReviewer) && _cursor.isNull(_cursorIndexOfReviewTimestampMicros))) {
                        final String _tmpReviewer;
                        if (_cursor.isNull(_cursorIndexOfReviewer)) {
                            _tmpReviewer = null;
                        } else {
                            _tmpReviewer = _cursor.getString(_cursorIndexOfReviewer);
                        }
                        final long _tmpReviewTimestampMicros;
                        _tmpReviewTimestampMicros = _cursor.getLong(_cursorIndexOfReviewTimestampMicros);
                        _tmpReviewInfo = new AlarmReviewInfo(_tmpReviewer,_tmpReviewTimestampMicros);
                    } else {
                        _tmpReviewInfo = null;
                    }
                    _tmpProcessingInfo = new AlarmProcessingInfo(_tmpIsConfirmable,_tmpStatus,_tmpReviewInfo);
                } else {
                    _tmpProcessingInfo = null;
                }
                _item = new AlarmWithPendingUpdatesView(_tmpId,_tmpCategoryId,_tmpPrimaryAccount,_tmpCreatedTimestampMicros,_tmpUtcOffsetMinutes,_tmpDeviceGuid,_tmpDeviceName,_tmpDeviceType,_tmpDescription,_tmpPriority,_tmpIsLiveMode,_tmpReviewerComment,_tmpProcessingInfo);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    protected List<ImageContentEntity> getImages(final long alarmId) {
        // Returns every image row of one alarm with no ORDER BY, so this query fixes no order
        // among them. An alarm without images yields an empty list.
        final String _sql = "SELECT * FROM image_contents WHERE alarm_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, alarmId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfAlarmId = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_id");
            final int _cursorIndexOfPreviewUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "preview_url");
            final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_url");
            final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
            final List<ImageContentEntity> _result = new ArrayList<ImageContentEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ImageContentEntity _item;
                final String _tmpId;
                // The string id and every URL may be NULL and come back as null; alarm_id is read
                // as a long with no NULL test.
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getString(_cursorIndexOfId);
                }
                final long _tmpAlarmId;
                _tmpAlarmId = _cursor.getLong(_cursorIndexOfAlarmId);
                final String _tmpPreviewUrl;
                if (_cursor.isNull(_cursorIndexOfPreviewUrl)) {
                    _tmpPreviewUrl = null;
                } else {
                    _tmpPreviewUrl = _cursor.getString(_cursorIndexOfPreviewUrl);
                }
                final String _tmpThumbnailUrl;
                if (_cursor.isNull(_cursorIndexOfThumbnailUrl)) {
                    _tmpThumbnailUrl = null;
                } else {
                    _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
                }
                final String _tmpImageUrl;
                if (_cursor.isNull(_cursorIndexOfImageUrl)) {
                    _tmpImageUrl = null;
                } else {
                    _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
                }
                _item = new ImageContentEntity(_tmpId,_tmpAlarmId,_tmpPreviewUrl,_tmpThumbnailUrl,_tmpImageUrl);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    protected List<TrassirChannelContentEntity> getTrassirChannels(final long alarmId) {
        // Same lookup as getImages, over the server channel content of one alarm.
        final String _sql = "SELECT * FROM trassir_channel_contents WHERE alarm_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, alarmId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfAlarmId = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_id");
            final int _cursorIndexOfPreviewUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "preview_url");
            final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_url");
            final int _cursorIndexOfServerGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "server_guid");
            final int _cursorIndexOfChannelGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_guid");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final List<TrassirChannelContentEntity> _result = new ArrayList<TrassirChannelContentEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final TrassirChannelContentEntity _item;
                final String _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getString(_cursorIndexOfId);
                }
                final long _tmpAlarmId;
                _tmpAlarmId = _cursor.getLong(_cursorIndexOfAlarmId);
                final String _tmpPreviewUrl;
                if (_cursor.isNull(_cursorIndexOfPreviewUrl)) {
                    _tmpPreviewUrl = null;
                } else {
                    _tmpPreviewUrl = _cursor.getString(_cursorIndexOfPreviewUrl);
                }
                final String _tmpThumbnailUrl;
                if (_cursor.isNull(_cursorIndexOfThumbnailUrl)) {
                    _tmpThumbnailUrl = null;
                } else {
                    _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
                }
                final String _tmpServerGuid;
                if (_cursor.isNull(_cursorIndexOfServerGuid)) {
                    _tmpServerGuid = null;
                } else {
                    _tmpServerGuid = _cursor.getString(_cursorIndexOfServerGuid);
                }
                final String _tmpChannelGuid;
                if (_cursor.isNull(_cursorIndexOfChannelGuid)) {
                    _tmpChannelGuid = null;
                } else {
                    _tmpChannelGuid = _cursor.getString(_cursorIndexOfChannelGuid);
                }
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                // Arguments follow the constructor's order, with server_guid before channel_guid.
                // Both are strings, so swapping them would silently store each identifier in the
                // other's field.
                _item = new TrassirChannelContentEntity(_tmpId,_tmpAlarmId,_tmpPreviewUrl,_tmpThumbnailUrl,_tmpServerGuid,_tmpChannelGuid,_tmpName);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    protected List<P2PChannelContentEntity> getP2PChannels(final long alarmId) {
        // Same lookup as getImages, over the P2P channel content of one alarm; hub comes back as
        // null when NULL, like the other text columns.
        final String _sql = "SELECT * FROM p2p_channel_contents WHERE alarm_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, alarmId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfAlarmId = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_id");
            final int _cursorIndexOfPreviewUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "preview_url");
            final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_url");
            final int _cursorIndexOfChannelGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_guid");
            final int _cursorIndexOfHub = CursorUtil.getColumnIndexOrThrow(_cursor, "hub");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final List<P2PChannelContentEntity> _result = new ArrayList<P2PChannelContentEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final P2PChannelContentEntity _item;
                final String _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getString(_cursorIndexOfId);
                }
                final long _tmpAlarmId;
                _tmpAlarmId = _cursor.getLong(_cursorIndexOfAlarmId);
                final String _tmpPreviewUrl;
                if (_cursor.isNull(_cursorIndexOfPreviewUrl)) {
                    _tmpPreviewUrl = null;
                } else {
                    _tmpPreviewUrl = _cursor.getString(_cursorIndexOfPreviewUrl);
                }
                final String _tmpThumbnailUrl;
                if (_cursor.isNull(_cursorIndexOfThumbnailUrl)) {
                    _tmpThumbnailUrl = null;
                } else {
                    _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
                }
                final String _tmpChannelGuid;
                if (_cursor.isNull(_cursorIndexOfChannelGuid)) {
                    _tmpChannelGuid = null;
                } else {
                    _tmpChannelGuid = _cursor.getString(_cursorIndexOfChannelGuid);
                }
                final String _tmpHub;
                if (_cursor.isNull(_cursorIndexOfHub)) {
                    _tmpHub = null;
                } else {
                    _tmpHub = _cursor.getString(_cursorIndexOfHub);
                }
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                // Here channel_guid comes before hub in the constructor's order, whereas in the
                // server channel entity the server identifier comes before the channel one.
                _item = new P2PChannelContentEntity(_tmpId,_tmpAlarmId,_tmpPreviewUrl,_tmpThumbnailUrl,_tmpChannelGuid,_tmpHub,_tmpName);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void addPendingUpdates(final List<PendingAlarmUpdateEntity> updates) {
        // Adds the whole list in one transaction with INSERT OR REPLACE, so a conflicting pending
        // update is overwritten and a failure rolls back the entire batch.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfPendingAlarmUpdateEntity.insert(updates);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void removePendingUpdates(final String workId) {
        __db.assertNotSuspendingTransaction();
        // Deletes every pending update tagged with workId in one transaction. The shared statement
        // is bound first and released in finally after endTransaction, so it is handed back even
        // when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemovePendingUpdates.acquire();
        int _argIndex = 1;
        if (workId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, workId);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfRemovePendingUpdates.release(_stmt);
        }
    }

    @Override
    protected List<PendingAlarmUpdateEntity> getPendingUpdateEntities(final String workId) {
        // Returns the pending updates tagged with workId. A null workId is bound as NULL and,
        // since NULL never compares equal in SQL, yields an empty list.
        final String _sql = "SELECT * FROM pending_alarm_updates WHERE work_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (workId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, workId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfAlarmId = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_id");
            final int _cursorIndexOfWorkId = CursorUtil.getColumnIndexOrThrow(_cursor, "work_id");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfReviewer = CursorUtil.getColumnIndexOrThrow(_cursor, "reviewer");
            final int _cursorIndexOfReviewTimestampMicros = CursorUtil.getColumnIndexOrThrow(_cursor, "review_ts");
            final List<PendingAlarmUpdateEntity> _result = new ArrayList<PendingAlarmUpdateEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final PendingAlarmUpdateEntity _item;
                final long _tmpAlarmId;
                _tmpAlarmId = _cursor.getLong(_cursorIndexOfAlarmId);
                final String _tmpWorkId;
                if (_cursor.isNull(_cursorIndexOfWorkId)) {
                    _tmpWorkId = null;
                } else {
                    _tmpWorkId = _cursor.getString(_cursorIndexOfWorkId);
                }
                final AlarmStatus _tmpStatus;
                // status is decoded with no isNull test. A NULL column gives a null string, which
                // the converter passes through as null, while an unknown string throws.
                _tmpStatus = __AlarmStatus_stringToEnum(_cursor.getString(_cursorIndexOfStatus));
                final AlarmReviewInfo _tmpReviewInfo;
                // Review info follows the same rule as in the alarm readers: it is null only when
                // both reviewer and review_ts are NULL.
                if (!(_cursor.isNull(_cursorIndexOfReviewer) && _cursor.isNull(_cursorIndexOfReviewTimestampMicros))) {
                    final String _tmpReviewer;
                    if (_cursor.isNull(_cursorIndexOfReviewer)) {
                        _tmpReviewer = null;
                    } else {
                        _tmpReviewer = _cursor.getString(_cursorIndexOfReviewer);
                    }
                    final long _tmpReviewTimestampMicros;
                    _tmpReviewTimestampMicros = _cursor.getLong(_cursorIndexOfReviewTimestampMicros);
                    _tmpReviewInfo = new AlarmReviewInfo(_tmpReviewer,_tmpReviewTimestampMicros);
                } else {
                    _tmpReviewInfo = null;
                }
                // Each row becomes one PendingAlarmUpdateEntity, and its work id equals the bound
                // workId, because only matching rows are returned.
                _item = new PendingAlarmUpdateEntity(_tmpAlarmId,_tmpWorkId,_tmpStatus,_tmpReviewInfo);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @NonNull
    public static List<Class<?>> getRequiredConverters() {
        // Enums are converted by the methods below, so no type converter has to be supplied.
        return Collections.emptyList();
    }

    // Maps each status to the text of its constant name, so Confirmed becomes "Confirmed". A null
    // status returns null, and a constant that the switch does not list throws
    // IllegalArgumentException.
    private String __AlarmStatus_enumToString(final AlarmStatus _value) {
        if (_value == null) {
            return null;
        } switch (_value) {
            case New: return "New";
            case Read: return "Read";
            case Confirmed: return "Confirmed";
            case Cancelled: return "Cancelled";
            default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
        }
    }

    // Reverses the mapping above with case-sensitive matching. "Read" gives Read, but "read" or
    // any other unknown text throws IllegalArgumentException, which aborts the whole read that met
    // it.
    private AlarmStatus __AlarmStatus_stringToEnum(final String _value) {
        if (_value == null) {
            return null;
        } switch (_value) {
            case "New": return AlarmStatus.New;
            case "Read": return AlarmStatus.Read;
            case "Confirmed": return AlarmStatus.Confirmed;
            case "Cancelled": return AlarmStatus.Cancelled;
            default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
        }
    }

    // DeviceType and AlarmPriority have no constants yet, so every stored value is NULL and any
    // other value is rejected.
    private String __DeviceType_enumToString(final DeviceType _value) {
        if (_value == null) {
            return null;
        } switch (_value) {
            default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
        }
    }

    private DeviceType __DeviceType_stringToEnum(final String _value) {
        if (_value == null) {
            return null;
        } switch (_value) {
            default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
        }
    }

    private String __AlarmPriority_enumToString(final AlarmPriority _value) {
        if (_value == null) {
            return null;
        } switch (_value) {
            default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
        }
    }

    private AlarmPriority __AlarmPriority_stringToEnum(final String _value) {
        if (_value == null) {
            return null;
        } switch (_value) {
            default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
        }
    }
}
