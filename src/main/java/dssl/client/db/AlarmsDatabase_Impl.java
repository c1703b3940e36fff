/*
 * Implements the alarms database on top of Room and the support SQLite layer. createOpenHelper
 * builds a RoomOpenHelper whose delegate creates the seven tables and two views, runs the table
 * and view checks on open, and enables foreign keys each time the database opens.
 * createInvalidationTracker tells observers which tables each view reads, so changes to base
 * tables reach queries on the views. clearAllTables empties every table in one transaction and
 * then compacts the file. getAlarmsDao hands out a single lazily built DAO that works on this same
 * database object.
 */
package dssl.client.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.util.ViewInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import dssl.client.db.dao.alarms.AlarmsDao;
import dssl.client.db.dao.alarms.AlarmsDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room calls the overrides below. The schema written in createAllTables must match, column for
 * column, the TableInfo and ViewInfo built in onValidateSchema, or opening the database fails
 * validation.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AlarmsDatabase_Impl extends AlarmsDatabase {
  // Holds the one DAO instance. It is volatile so the unlocked null check in getAlarmsDao sees a
  // fully built object that another thread published.
  private volatile AlarmsDao _alarmsDao;

  // The delegate is built for schema version 3. The two strings passed after it let RoomOpenHelper
  // compare the stored schema identity with this code's schema before onValidateSchema runs. The
  // helper that results opens the file named in the configuration with the factory the
  // configuration supplies.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper drives the delegate's hooks: create on a fresh file, pre and post migrate
    // around migrations, validate, then open. So the methods below are never called directly by
    // app code.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `categories` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `description` TEXT, `unread` INTEGER NOT NULL, `unprocessed` INTEGER NOT NULL, `muted` INTEGER NOT NULL, `last_alarm_id` INTEGER, PRIMARY KEY(`id`))");
        // Each alarm must point at an existing category once foreign keys are on (see onOpen).
        // Deleting a category removes its alarms, and changing a category id rewrites category_id
        // in its alarms.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `alarms` (`id` INTEGER NOT NULL, `category_id` INTEGER NOT NULL, `primary_account` TEXT NOT NULL, `created_ts` INTEGER NOT NULL, `utc_offset_min` INTEGER NOT NULL, `device_guid` TEXT NOT NULL, `device_name` TEXT, `device_type` TEXT, `description` TEXT, `priority` TEXT, `live_mode` INTEGER NOT NULL, `reviewer_comment` TEXT, `confirmable` INTEGER NOT NULL, `status` TEXT NOT NULL, `reviewer` TEXT, `review_ts` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`category_id`) REFERENCES `categories`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // This index backs the category_id foreign key and per-category lookups. Without it, each
        // cascade from categories would scan the whole alarms table.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_alarms_category_id` ON `alarms` (`category_id`)");
        // The three content tables share one shape: a text id key, a NOT NULL alarm_id that
        // cascades from alarms, and an index on alarm_id. Deleting a category therefore cascades
        // through its alarms down to their content rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `image_contents` (`id` TEXT NOT NULL, `alarm_id` INTEGER NOT NULL, `preview_url` TEXT, `thumbnail_url` TEXT, `image_url` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`alarm_id`) REFERENCES `alarms`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_image_contents_alarm_id` ON `image_contents` (`alarm_id`)");
        // Differs from the image table in requiring server_guid and channel_guid, with no
        // image_url column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `trassir_channel_contents` (`id` TEXT NOT NULL, `alarm_id` INTEGER NOT NULL, `preview_url` TEXT, `thumbnail_url` TEXT, `server_guid` TEXT NOT NULL, `channel_guid` TEXT NOT NULL, `name` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`alarm_id`) REFERENCES `alarms`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_trassir_channel_contents_alarm_id` ON `trassir_channel_contents` (`alarm_id`)");
        // Like the previous table, but only channel_guid is required, plus an optional hub; there
        // is no server_guid.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `p2p_channel_contents` (`id` TEXT NOT NULL, `alarm_id` INTEGER NOT NULL, `preview_url` TEXT, `thumbnail_url` TEXT, `channel_guid` TEXT NOT NULL, `hub` TEXT, `name` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`alarm_id`) REFERENCES `alarms`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_p2p_channel_contents_alarm_id` ON `p2p_channel_contents` (`alarm_id`)");
        // At most one pending update per alarm, since alarm_id is the primary key. There is no
        // foreign key to alarms, so a row here outlives the alarm it names. The work_id index
        // supports lookups by that id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pending_alarm_updates` (`alarm_id` INTEGER NOT NULL, `work_id` TEXT NOT NULL, `status` TEXT NOT NULL, `reviewer` TEXT NOT NULL, `review_ts` INTEGER NOT NULL, PRIMARY KEY(`alarm_id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_pending_alarm_updates_work_id` ON `pending_alarm_updates` (`work_id`)");
        // Keyed by category_id, so a category holds at most one pending batch update at a time. As
        // with pending_alarm_updates, there is no foreign key to categories.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pending_alarm_batch_updates` (`category_id` INTEGER NOT NULL, `filter` TEXT NOT NULL, `work_id` TEXT NOT NULL, `status` TEXT NOT NULL, `reviewer` TEXT NOT NULL, `review_ts` INTEGER NOT NULL, PRIMARY KEY(`category_id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_pending_alarm_batch_updates_work_id` ON `pending_alarm_batch_updates` (`work_id`)");
        // Picks the highest-id alarm in each category. Example: ids 5 and 7 in category 1 and id 9
        // in category 2 give the subquery rows (1,7) and (2,9). The join then keeps alarms 7 and
        // 9, one row per category, because id is the primary key.
        _db.execSQL("CREATE VIEW `last_alarms` AS SELECT a.id, a.category_id, a.created_ts, a.utc_offset_min, a.device_name, a.description FROM alarms AS a\n        JOIN (SELECT category_id, MAX(id) AS id FROM alarms GROUP BY category_id) AS la\n        ON a.id == la.id");
        // Overlays any pending update on each alarm. With no pending row, the left join yields
        // NULL p columns, so COALESCE falls back to the alarm's own status, reviewer and
        // review_ts. The pending columns are NOT NULL, so when a row exists its values always win.
        // Example: an alarm with status A and a pending status B shows B.
        _db.execSQL("CREATE VIEW `alarms_with_pending_updates` AS SELECT id, category_id, primary_account, created_ts, utc_offset_min,\n               device_guid, device_name, device_type, description, priority, confirmable,\n               COALESCE(p.status, a.status) AS status,\n               COALESCE(p.reviewer, a.reviewer) AS reviewer,\n               COALESCE(p.review_ts, a.review_ts) AS review_ts,\n               live_mode,\n               reviewer_comment\n        FROM alarms AS a\n        LEFT JOIN pending_alarm_updates AS p\n        ON a.id == p.alarm_id");
        // The bookkeeping table is created with the schema, and its single row is replaced rather
        // than added to. The stored text equals the first string handed to RoomOpenHelper, which
        // is what later opens compare against.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '932985f8a7ea6fb2464b17fd6374ca8e')");
      }

      // Drops every table and view in the same set that createAllTables makes, then tells each
      // registered callback that a destructive migration took place. Callbacks run only after the
      // drops, so they see an empty schema.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `categories`");
        _db.execSQL("DROP TABLE IF EXISTS `alarms`");
        _db.execSQL("DROP TABLE IF EXISTS `image_contents`");
        _db.execSQL("DROP TABLE IF EXISTS `trassir_channel_contents`");
        _db.execSQL("DROP TABLE IF EXISTS `p2p_channel_contents`");
        _db.execSQL("DROP TABLE IF EXISTS `pending_alarm_updates`");
        _db.execSQL("DROP TABLE IF EXISTS `pending_alarm_batch_updates`");
        _db.execSQL("DROP VIEW IF EXISTS `last_alarms`");
        _db.execSQL("DROP VIEW IF EXISTS `alarms_with_pending_updates`");
        // mCallbacks may be null when no callbacks were registered. An index loop is used rather
        // than an iterator.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a new database and forwards the event to every registered
      // callback, in registration order.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, not only the first one.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open handle for the base class, whose other methods use it.
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up change tracking on this connection before callbacks run, so a callback that
        // queries through the database already sees invalidation working.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes FTS sync triggers ahead of a migration. With no FTS tables in this schema (the
        // shadow table map is empty), it has nothing of its own to remove here.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Left empty: nothing extra is needed after a migration.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Compares each table and view as it exists on disk against the expected definition, in the
      // same order they are created. It returns a failed result naming the first mismatch with the
      // expected and found descriptions, and a success result only when all nine match.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(
          SupportSQLiteDatabase _db) {
        // Each Column takes name, affinity, NOT NULL flag, primary key position (0 for none, 1 for
        // the first key column), default value and its source. Changing a column in
        // createAllTables without changing it here makes validation fail.
        final HashMap<String, TableInfo.Column> _columnsCategories = new HashMap<String, TableInfo.Column>(7);
        _columnsCategories.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategories.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategories.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategories.put("unread", new TableInfo.Column("unread", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategories.put("unprocessed", new TableInfo.Column("unprocessed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategories.put("muted", new TableInfo.Column("muted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategories.put("last_alarm_id", new TableInfo.Column("last_alarm_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategories = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategories = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCategories = new TableInfo("categories", _columnsCategories, _foreignKeysCategories, _indicesCategories);
        // Reads the live table's columns, foreign keys and indices from the database, so the
        // comparison reflects the file as it is, not the DDL text.
        final TableInfo _existingCategories = TableInfo.read(_db, "categories");
        // Returns on the first differing table, so later tables are not checked once one fails.
        if (!_infoCategories.equals(_existingCategories)) {
          return new RoomOpenHelper.ValidationResult(false, "categories(dssl.client.db.entity.alarms.CategoryEntity).\n"
                  + " Expected:\n" + _infoCategories + "\n"
                  + " Found:\n" + _existingCategories);
        }
        // The alarms check covers the cascade foreign key to categories and the category_id index
        // as well as the sixteen columns. A change to the FK actions or the index name would fail
        // here.
        final HashMap<String, TableInfo.Column> _columnsAlarms = new HashMap<String, TableInfo.Column>(16);
        _columnsAlarms.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarms.put("category_id", new TableInfo.Column("category_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarms.put("primary_account", new TableInfo.Column("primary_account", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarms.put("created_ts", new TableInfo.Column("created_ts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarms.put("utc_offset_min", new TableInfo.Column("utc_offset_min", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarms.put("device_guid", new TableInfo.Column("device_guid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarms.put("device_name", new TableInfo.Column("device_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarms.put("device_type", new TableInfo.Column("device_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarms.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarms.put("priority", new TableInfo.Column("priority", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarms.put("live_mode", new TableInfo.Column("live_mode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarms.put("reviewer_comment", new TableInfo.Column("reviewer_comment", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarms.put("confirmable", new TableInfo.Column("confirmable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarms.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarms.put("reviewer", new TableInfo.Column("reviewer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarms.put("review_ts", new TableInfo.Column("review_ts", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAlarms = new HashSet<TableInfo.ForeignKey>(1);
        // Both ON UPDATE and ON DELETE must read CASCADE, matching the DDL above. The lists pair
        // local category_id with parent id.
        _foreignKeysAlarms.add(new TableInfo.ForeignKey("categories", "CASCADE", "CASCADE", Arrays.asList("category_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesAlarms = new HashSet<TableInfo.Index>(1);
        _indicesAlarms.add(new TableInfo.Index("index_alarms_category_id", false, Arrays.asList("category_id")));
        final TableInfo _infoAlarms = new TableInfo("alarms", _columnsAlarms, _foreignKeysAlarms, _indicesAlarms);
        final TableInfo _existingAlarms = TableInfo.read(_db, "alarms");
        if (!_infoAlarms.equals(_existingAlarms)) {
          return new RoomOpenHelper.ValidationResult(false, "alarms(dssl.client.db.entity.alarms.AlarmEntity).\n"
                  + " Expected:\n" + _infoAlarms + "\n"
                  + " Found:\n" + _existingAlarms);
        }
        // The id is TEXT here, unlike the INTEGER ids of categories and alarms, so the content
        // tables use string keys.
        final HashMap<String, TableInfo.Column> _columnsImageContents = new HashMap<String, TableInfo.Column>(5);
        _columnsImageContents.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageContents.put("alarm_id", new TableInfo.Column("alarm_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageContents.put("preview_url", new TableInfo.Column("preview_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageContents.put("thumbnail_url", new TableInfo.Column("thumbnail_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageContents.put("image_url", new TableInfo.Column("image_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysImageContents = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysImageContents.add(new TableInfo.ForeignKey("alarms", "CASCADE", "CASCADE", Arrays.asList("alarm_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesImageContents = new HashSet<TableInfo.Index>(1);
        _indicesImageContents.add(new TableInfo.Index("index_image_contents_alarm_id", false, Arrays.asList("alarm_id")));
        final TableInfo _infoImageContents = new TableInfo("image_contents", _columnsImageContents, _foreignKeysImageContents, _indicesImageContents);
        final TableInfo _existingImageContents = TableInfo.read(_db, "image_contents");
        if (!_infoImageContents.equals(_existingImageContents)) {
          return new RoomOpenHelper.ValidationResult(false, "image_contents(dssl.client.db.entity.alarms.ImageContentEntity).\n"
                  + " Expected:\n" + _infoImageContents + "\n"
                  + " Found:\n" + _existingImageContents);
        }
        // The two guid columns are NOT NULL here, matching the DDL.
        final HashMap<String, TableInfo.Column> _columnsTrassirChannelContents = new HashMap<String, TableInfo.Column>(7);
        _columnsTrassirChannelContents.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrassirChannelContents.put("alarm_id", new TableInfo.Column("alarm_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrassirChannelContents.put("preview_url", new TableInfo.Column("preview_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrassirChannelContents.put("thumbnail_url", new TableInfo.Column("thumbnail_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrassirChannelContents.put("server_guid", new TableInfo.Column("server_guid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrassirChannelContents.put("channel_guid", new TableInfo.Column("channel_guid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrassirChannelContents.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrassirChannelContents = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysTrassirChannelContents.add(new TableInfo.ForeignKey("alarms", "CASCADE", "CASCADE", Arrays.asList("alarm_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesTrassirChannelContents = new HashSet<TableInfo.Index>(1);
        _indicesTrassirChannelContents.add(new TableInfo.Index("index_trassir_channel_contents_alarm_id", false, Arrays.asList("alarm_id")));
        final TableInfo _infoTrassirChannelContents = new TableInfo("trassir_channel_contents", _columnsTrassirChannelContents, _foreignKeysTrassirChannelContents, _indicesTrassirChannelContents);
        final TableInfo _existingTrassirChannelContents = TableInfo.read(_db, "trassir_channel_contents");
        if (!_infoTrassirChannelContents.equals(_existingTrassirChannelContents)) {
          return new RoomOpenHelper.ValidationResult(false, "trassir_channel_contents(dssl.client.db.entity.alarms.TrassirChannelContentEntity).\n"
                  + " Expected:\n" + _infoTrassirChannelContents + "\n"
                  + " Found:\n" + _existingTrassirChannelContents);
        }
        // hub is nullable while channel_guid is required, matching the DDL.
        final HashMap<String, TableInfo.Column> _columnsP2pChannelContents = new HashMap<String, TableInfo.Column>(7);
        _columnsP2pChannelContents.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsP2pChannelContents.put("alarm_id", new TableInfo.Column("alarm_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsP2pChannelContents.put("preview_url", new TableInfo.Column("preview_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsP2pChannelContents.put("thumbnail_url", new TableInfo.Column("thumbnail_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsP2pChannelContents.put("channel_guid", new TableInfo.Column("channel_guid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsP2pChannelContents.put("hub", new TableInfo.Column("hub", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsP2pChannelContents.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysP2pChannelContents = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysP2pChannelContents.add(new TableInfo.ForeignKey("alarms", "CASCADE", "CASCADE", Arrays.asList("alarm_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesP2pChannelContents = new HashSet<TableInfo.Index>(1);
        _indicesP2pChannelContents.add(new TableInfo.Index("index_p2p_channel_contents_alarm_id", false, Arrays.asList("alarm_id")));
        final TableInfo _infoP2pChannelContents = new TableInfo("p2p_channel_contents", _columnsP2pChannelContents, _foreignKeysP2pChannelContents, _indicesP2pChannelContents);
        final TableInfo _existingP2pChannelContents = TableInfo.read(_db, "p2p_channel_contents");
        if (!_infoP2pChannelContents.equals(_existingP2pChannelContents)) {
          return new RoomOpenHelper.ValidationResult(false, "p2p_channel_contents(dssl.client.db.entity.alarms.P2PChannelContentEntity).\n"
                  + " Expected:\n" + _infoP2pChannelContents + "\n"
                  + " Found:\n" + _existingP2pChannelContents);
        }
        // alarm_id is primary key position 1. The empty foreign key set below must stay empty, or
        // the check against the DDL, which declares none, fails.
        final HashMap<String, TableInfo.Column> _columnsPendingAlarmUpdates = new HashMap<String, TableInfo.Column>(5);
        _columnsPendingAlarmUpdates.put("alarm_id", new TableInfo.Column("alarm_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingAlarmUpdates.put("work_id", new TableInfo.Column("work_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingAlarmUpdates.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingAlarmUpdates.put("reviewer", new TableInfo.Column("reviewer", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingAlarmUpdates.put("review_ts", new TableInfo.Column("review_ts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPendingAlarmUpdates = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPendingAlarmUpdates = new HashSet<TableInfo.Index>(1);
        _indicesPendingAlarmUpdates.add(new TableInfo.Index("index_pending_alarm_updates_work_id", false, Arrays.asList("work_id")));
        final TableInfo _infoPendingAlarmUpdates = new TableInfo("pending_alarm_updates", _columnsPendingAlarmUpdates, _foreignKeysPendingAlarmUpdates, _indicesPendingAlarmUpdates);
        final TableInfo _existingPendingAlarmUpdates = TableInfo.read(_db, "pending_alarm_updates");
        if (!_infoPendingAlarmUpdates.equals(_existingPendingAlarmUpdates)) {
          return new RoomOpenHelper.ValidationResult(false, "pending_alarm_updates(dssl.client.db.entity.alarms.PendingAlarmUpdateEntity).\n"
                  + " Expected:\n" + _infoPendingAlarmUpdates + "\n"
                  + " Found:\n" + _existingPendingAlarmUpdates);
        }
        // category_id is the sole key. All six columns are NOT NULL, so a pending batch row always
        // carries a filter, work id, status, reviewer and timestamp.
        final HashMap<String, TableInfo.Column> _columnsPendingAlarmBatchUpdates = new HashMap<String, TableInfo.Column>(6);
        _columnsPendingAlarmBatchUpdates.put("category_id", new TableInfo.Column("category_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingAlarmBatchUpdates.put("filter", new TableInfo.Column("filter", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingAlarmBatchUpdates.put("work_id", new TableInfo.Column("work_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingAlarmBatchUpdates.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingAlarmBatchUpdates.put("reviewer", new TableInfo.Column("reviewer", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingAlarmBatchUpdates.put("review_ts", new TableInfo.Column("review_ts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPendingAlarmBatchUpdates = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPendingAlarmBatchUpdates = new HashSet<TableInfo.Index>(1);
        _indicesPendingAlarmBatchUpdates.add(new TableInfo.Index("index_pending_alarm_batch_updates_work_id", false, Arrays.asList("work_id")));
        final TableInfo _infoPendingAlarmBatchUpdates = new TableInfo("pending_alarm_batch_updates", _columnsPendingAlarmBatchUpdates, _foreignKeysPendingAlarmBatchUpdates, _indicesPendingAlarmBatchUpdates);
        final TableInfo _existingPendingAlarmBatchUpdates = TableInfo.read(_db, "pending_alarm_batch_updates");
        if (!_infoPendingAlarmBatchUpdates.equals(_existingPendingAlarmBatchUpdates)) {
          return new RoomOpenHelper.ValidationResult(false, "pending_alarm_batch_updates(dssl.client.db.entity.alarms.PendingAlarmBatchUpdateEntity).\n"
                  + " Expected:\n" + _infoPendingAlarmBatchUpdates + "\n"
                  + " Found:\n" + _existingPendingAlarmBatchUpdates);
        }
        // Views are compared by name and their stored CREATE statement, so the SQL text here must
        // match the DDL above character for character, including newlines and spacing.
        final ViewInfo _viewInfoLastAlarms = new ViewInfo("last_alarms", "CREATE VIEW `last_alarms` AS SELECT a.id, a.category_id, a.created_ts, a.utc_offset_min, a.device_name, a.description FROM alarms AS a\n        JOIN (SELECT category_id, MAX(id) AS id FROM alarms GROUP BY category_id) AS la\n        ON a.id == la.id");
        final ViewInfo _existingLastAlarms = ViewInfo.read(_db, "last_alarms");
        if (!_viewInfoLastAlarms.equals(_existingLastAlarms)) {
          return new RoomOpenHelper.ValidationResult(false, "last_alarms(dssl.client.db.entity.alarms.LastAlarmView).\n"
                  + " Expected:\n" + _viewInfoLastAlarms + "\n"
                  + " Found:\n" + _existingLastAlarms);
        }
        final ViewInfo _viewInfoAlarmsWithPendingUpdates = new ViewInfo("alarms_with_pending_updates", "CREATE VIEW `alarms_with_pending_updates` AS SELECT id, category_id, primary_account, created_ts, utc_offset_min,\n               device_guid, device_name, device_type, description, priority, confirmable,\n               COALESCE(p.status, a.status) AS status,\n               COALESCE(p.reviewer, a.reviewer) AS reviewer,\n               COALESCE(p.review_ts, a.review_ts) AS review_ts,\n               live_mode,\n               reviewer_comment\n        FROM alarms AS a\n        LEFT JOIN pending_alarm_updates AS p\n        ON a.id == p.alarm_id");
        final ViewInfo _existingAlarmsWithPendingUpdates = ViewInfo.read(_db, "alarms_with_pending_updates");
        if (!_viewInfoAlarmsWithPendingUpdates.equals(_existingAlarmsWithPendingUpdates)) {
          return new RoomOpenHelper.ValidationResult(false, "alarms_with_pending_updates(dssl.client.db.entity.alarms.AlarmWithPendingUpdatesView).\n"
                  + " Expected:\n" + _viewInfoAlarmsWithPendingUpdates + "\n"
                  + " Found:\n" + _existingAlarmsWithPendingUpdates);
        }
        // Reached only when every table and view matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "932985f8a7ea6fb2464b17fd6374ca8e", "f92d8db9975588c58d9e9572ff660307");
    // Only the file name and callback are taken from the Room configuration. Room runs schema
    // creation, migration and validation through the callback.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration decides which SQLite implementation backs the helper.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Maps each view to the tables it reads, so a write to alarms invalidates queries on both views,
  // and a write to pending_alarm_updates invalidates alarms_with_pending_updates. The varargs list
  // names all seven tables that can be observed. The shadow table map is empty because no table
  // here has FTS shadow tables.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(2);
    _viewTables.put("last_alarms", new HashSet<String>(Arrays.asList("alarms")));
    _viewTables.put("alarms_with_pending_updates", new HashSet<String>(Arrays.asList("alarms","pending_alarm_updates")));
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "categories","alarms","image_contents","trassir_channel_contents","p2p_channel_contents","pending_alarm_updates","pending_alarm_batch_updates");
  }

  // Deletes all rows but keeps the schema, then checkpoints and vacuums to shrink the file. Must
  // not be called on the main thread.
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // On API levels below this one, deferring foreign keys is not used, so checks are switched off
    // around the transaction instead.
    final boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // Deferral inside the transaction postpones constraint checks until commit. By then every
        // table is empty, so the delete order cannot trigger a violation.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // Every table is emptied in one transaction, so readers never see a partly cleared database.
      _db.execSQL("DELETE FROM `categories`");
      _db.execSQL("DELETE FROM `alarms`");
      _db.execSQL("DELETE FROM `image_contents`");
      _db.execSQL("DELETE FROM `trassir_channel_contents`");
      _db.execSQL("DELETE FROM `p2p_channel_contents`");
      _db.execSQL("DELETE FROM `pending_alarm_updates`");
      _db.execSQL("DELETE FROM `pending_alarm_batch_updates`");
      // Without this mark, endTransaction in the finally block rolls back all the deletes.
      super.setTransactionSuccessful();
    } finally {
      // Runs even if a delete throws, so the transaction never stays open.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        // Restores enforcement on older releases, as onOpen sets it, whether or not the deletes
        // succeeded.
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // Forces a full write-ahead log checkpoint so the VACUUM below works on a file that holds
      // all committed data. The result cursor is closed right away because only the side effect
      // matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it is skipped when the caller still holds an outer
      // one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Tells Room which type converters the DAO needs, using the list the DAO implementation reports.
  // Room then checks that each one was supplied when the database was built.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AlarmsDao.class, AlarmsDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Double-checked locking: the fast path returns the published instance without a lock. Only the
  // first callers race into the synchronized block, and the second null check there means at most
  // one AlarmsDao_Impl is ever built for this database.
  @Override
  public AlarmsDao getAlarmsDao() {
    if (_alarmsDao != null) {
      return _alarmsDao;
    } else {
      synchronized(this) {
        if(_alarmsDao == null) {
          _alarmsDao = new AlarmsDao_Impl(this);
        }
        return _alarmsDao;
      }
    }
  }
}
