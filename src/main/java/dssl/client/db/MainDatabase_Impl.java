/*
 * Opens the app's SQLite database through Room at schema version 12, creating, dropping or
 * checking its ten tables as the file's state requires, and hands out one lazily built DAO object
 * per data-access interface. createOpenHelper wraps a delegate in a RoomOpenHelper, which on first
 * open decides whether to create tables, run migrations or drop and rebuild. It then checks every
 * table against its expected shape before onOpen turns foreign keys on and starts invalidation
 * tracking. The invalidation tracker watches the same ten table names so DAO observers hear of
 * writes, and clearAllTables empties all of them in one transaction. The DAO getters share this
 * object's monitor and the volatile fields, so each DAO is built at most once however many threads
 * ask.
 */
package dssl.client.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import dssl.client.db.dao.CameraPlaceholdersDao;
import dssl.client.db.dao.CameraPlaceholdersDao_Impl;
import dssl.client.db.dao.ChannelStatisticsDao;
import dssl.client.db.dao.ChannelStatisticsDao_Impl;
import dssl.client.db.dao.ChannelsDao;
import dssl.client.db.dao.ChannelsDao_Impl;
import dssl.client.db.dao.CloudServerOfflineCapabilitiesDao;
import dssl.client.db.dao.CloudServerOfflineCapabilitiesDao_Impl;
import dssl.client.db.dao.CloudUsersDao;
import dssl.client.db.dao.CloudUsersDao_Impl;
import dssl.client.db.dao.LicensesDao;
import dssl.client.db.dao.LicensesDao_Impl;
import dssl.client.db.dao.PurchaseDao;
import dssl.client.db.dao.PurchaseDao_Impl;
import dssl.client.db.dao.ServersDao;
import dssl.client.db.dao.ServersDao_Impl;
import dssl.client.db.dao.TemplateChannelsDao;
import dssl.client.db.dao.TemplateChannelsDao_Impl;
import dssl.client.db.dao.TemplateDao;
import dssl.client.db.dao.TemplateDao_Impl;
import dssl.client.modules.repository.ModulesDao;
import dssl.client.modules.repository.ModulesDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database for servers, channels and templates at schema version 12. createAllTables builds
 * the same tables, defaults and indices as migrations 1 to 12, so a fresh file and a migrated one
 * pass the same validation. No migration creates a purchase table, so there is none here.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MainDatabase_Impl extends MainDatabase {
  // Each DAO field stays null until its getter first runs. It is volatile because the getter reads
  // it outside the lock, and volatile makes an instance written under the lock fully visible to a
  // thread that takes that fast path.
  private volatile ServersDao _serversDao;

  private volatile CloudUsersDao _cloudUsersDao;

  private volatile CloudServerOfflineCapabilitiesDao _cloudServerOfflineCapabilitiesDao;

  private volatile ChannelsDao _channelsDao;

  private volatile LicensesDao _licensesDao;

  private volatile CameraPlaceholdersDao _cameraPlaceholdersDao;

  private volatile ChannelStatisticsDao _channelStatisticsDao;

  private volatile ModulesDao _modulesDao;

  private volatile TemplateDao _templateDao;

  private volatile TemplateChannelsDao _templateChannelsDao;

  // Built lazily like the other DAOs; its converter list is also registered in
  // getRequiredTypeConverters.
  private volatile PurchaseDao _purchaseDao;

  // Room's base class calls this once while initialising, with the builder's configuration.
  // Nothing is opened here: the returned helper opens the file on its first getWritableDatabase or
  // getReadableDatabase call, and that is when the delegate's create, migrate, validate and open
  // steps run.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 12 is compared with the file's user_version. At 0, RoomOpenHelper runs createAllTables
    // and then onCreate. For a lower version, say 11, it runs the configured migrations from 11 to
    // 12 and then onValidateSchema, or drops and recreates the tables if destructive fallback is
    // allowed. The first hash string passed at the end must equal the one createAllTables writes
    // into room_master_table, or a later open will reject the file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(12) {
      // Runs only for a file with no schema yet. IF NOT EXISTS on every statement means that a
      // rerun over tables that are already there leaves them and their rows in place instead of
      // raising an error.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id is an INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases the rowid: an insert
        // without an id gets the current maximum plus one, and the id of a deleted highest row can
        // be handed out again. The two DEFAULT clauses must match the defaults "0" and "0.0"
        // expected in onValidateSchema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `servers` (`id` INTEGER NOT NULL, `server_guid` TEXT NOT NULL, `registrator_type` TEXT NOT NULL, `name` TEXT NOT NULL, `connection_name` TEXT NOT NULL, `address` TEXT NOT NULL, `sdk_port` INTEGER, `video_port` INTEGER, `user` TEXT NOT NULL, `password` TEXT NOT NULL, `fingerprint` TEXT, `server_connection_key` TEXT, `show_network_channels` INTEGER NOT NULL, `use_cloud_login` INTEGER NOT NULL, `is_enabled` INTEGER NOT NULL, `is_added` INTEGER NOT NULL, `last_view_time_stamp` INTEGER NOT NULL DEFAULT 0, `frequency_use` REAL NOT NULL DEFAULT 0.0, PRIMARY KEY(`id`))");
        // Not unique, so several servers may share a (server_guid, registrator_type) pair; this
        // only speeds lookups by that pair or by server_guid alone.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_servers_server_guid_registrator_type` ON `servers` (`server_guid`, `registrator_type`)");
        // Two rows with the same address and sdk_port violate this index. SQLite treats NULLs in a
        // unique index as distinct, though, so two rows with the same address and a NULL sdk_port
        // are both accepted.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_servers_address_sdk_port` ON `servers` (`address`, `sdk_port`)");
        // AUTOINCREMENT keeps the highest id ever used in sqlite_sequence, so ids are never
        // reused: if 5 was the top id and is deleted, the next insert still gets 6.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `cloud_users` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `username` TEXT NOT NULL)");
        // At most one row per username; a second insert of the same name hits a constraint
        // conflict that the DAO's insert strategy must handle.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_cloud_users_username` ON `cloud_users` (`username`)");
        // Keyed by the (cloud_user_id, server_id) pair. Deleting a cloud user or a server deletes
        // its rows here, but only while foreign keys are enforced on the connection. With ON
        // UPDATE NO ACTION, changing a referenced servers.id or cloud_users.id while rows here
        // still point at it is a constraint violation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `cloud_server_offline_capabilities` (`cloud_user_id` INTEGER NOT NULL, `server_id` INTEGER NOT NULL, `serialized_trails` TEXT, `offline_password` TEXT, PRIMARY KEY(`cloud_user_id`, `server_id`), FOREIGN KEY(`cloud_user_id`) REFERENCES `cloud_users`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`server_id`) REFERENCES `servers`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // The composite key's index leads with cloud_user_id, so it cannot serve lookups by
        // server_id alone. This index covers those lookups, including the cascade search when a
        // server row is deleted.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_cloud_server_offline_capabilities_server_id` ON `cloud_server_offline_capabilities` (`server_id`)");
        // Keyed by (guid, server_guid), so one guid may appear once per server. server_guid is
        // plain text with no foreign key, so deleting a server leaves its channels here. Rows
        // inserted without stream_enabled get 1.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `channels` (`guid` TEXT NOT NULL, `name` TEXT NOT NULL, `origin` INTEGER NOT NULL, `have_mainstream` INTEGER NOT NULL, `have_substream` INTEGER NOT NULL, `codec` TEXT NOT NULL, `remote_name` TEXT NOT NULL, `parent_name` TEXT NOT NULL, `remote_guid` TEXT NOT NULL, `server_guid` TEXT NOT NULL, `ratio_type` TEXT NOT NULL, `ratio_value` REAL NOT NULL, `is_merged` INTEGER NOT NULL, `have_voice_comm` INTEGER NOT NULL, `is_removed` INTEGER NOT NULL, `resource_type` INTEGER NOT NULL, `stream_enabled` INTEGER NOT NULL DEFAULT 1, PRIMARY KEY(`guid`, `server_guid`))");
        // The primary key index leads with guid, so filtering channels by server_guid alone needs
        // this separate index.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_channels_server_guid` ON `channels` (`server_guid`)");
        // id is a rowid alias as in servers; template_channels rows reference it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `templates` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `pattern` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Deleting a template removes its template_channels rows through the cascade, with foreign
        // keys on. channel_id is plain text and references no table, so channel rows and template
        // rows are not tied together here.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `template_channels` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `template_id` INTEGER NOT NULL, `channel_id` TEXT NOT NULL, `position` TEXT NOT NULL, FOREIGN KEY(`template_id`) REFERENCES `templates`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Lets the cascade and lookups by template_id find child rows without a full scan.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_template_channels_template_id` ON `template_channels` (`template_id`)");
        // One row per guid; rows inserted without blocked get 0.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `camera_placeholders` (`guid` TEXT NOT NULL, `name` TEXT NOT NULL, `user` TEXT NOT NULL, `blocked` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`guid`))");
        // Column viewCount keeps its camelCase name, and the expected schema below must spell it
        // the same way.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `channel_statistics` (`guid` TEXT NOT NULL, `viewCount` INTEGER NOT NULL, PRIMARY KEY(`guid`))");
        // onValidateSchema expects an index with exactly this name on channel_statistics, so
        // renaming it here alone would make every open fail validation.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_channel_guid` ON `channel_statistics` (`guid`)");
        // Unlike cloud_server_offline_capabilities, ON UPDATE CASCADE here rewrites server_id when
        // a servers.id changes, and deleting a server deletes its modules.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `modules` (`key` TEXT NOT NULL, `server_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `url` TEXT NOT NULL, `lang` TEXT NOT NULL, PRIMARY KEY(`key`, `server_id`), FOREIGN KEY(`server_id`) REFERENCES `servers`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_modules_server_id` ON `modules` (`server_id`)");
        // One license row per server_guid; data must be a non-null BLOB, and server_guid has no
        // foreign key to servers.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `licenses` (`server_guid` TEXT NOT NULL, `updated_time` INTEGER NOT NULL, `hash` TEXT NOT NULL, `data` BLOB NOT NULL, `is_uploaded` INTEGER NOT NULL, PRIMARY KEY(`server_guid`))");
        // Room reads this table on every open to compare the stored schema hash with the one this
        // class expects.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The id is fixed so that INSERT OR REPLACE always overwrites the same single row instead
        // of adding one per create.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3b12f4daae7a888dd9e97cc2bed798ab')");
      }

      // Used when Room rebuilds the schema destructively: every table and its rows are dropped,
      // callbacks are told, and createAllTables then runs again. Table names here must stay in
      // step with createAllTables, or a dropped table would be missing or a stale one would
      // survive.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `servers`");
        _db.execSQL("DROP TABLE IF EXISTS `cloud_users`");
        _db.execSQL("DROP TABLE IF EXISTS `cloud_server_offline_capabilities`");
        _db.execSQL("DROP TABLE IF EXISTS `channels`");
        _db.execSQL("DROP TABLE IF EXISTS `templates`");
        _db.execSQL("DROP TABLE IF EXISTS `template_channels`");
        _db.execSQL("DROP TABLE IF EXISTS `camera_placeholders`");
        _db.execSQL("DROP TABLE IF EXISTS `channel_statistics`");
        _db.execSQL("DROP TABLE IF EXISTS `modules`");
        _db.execSQL("DROP TABLE IF EXISTS `licenses`");
        // mCallbacks is null when no callback was added to the builder. The indexed loop walks the
        // list in the order the callbacks were added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a brand-new file, so callbacks see every table already
      // present and can seed rows into them.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after any create or migration and a passing validation.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored before anything else so the base class's database methods work even if a callback
        // below queries through this database object.
        mDatabase = _db;
        // The cascades of cloud_server_offline_capabilities, template_channels and modules need
        // foreign keys on.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up the tracker's bookkeeping on this connection, so writes to the listed tables can
        // be reported to DAO observers.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            // User callbacks run last, so they see foreign keys on and tracking ready.
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Removes Room's FTS sync triggers before migrations run; createAllTables creates none, so
      // with this schema there are normally none to remove.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing needs to happen after migrations: validation follows and onOpen does the
      // per-connection setup.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // The expected defaults are those the migrations write; Room compares a default only when
      // the expected one is not null.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(
          SupportSQLiteDatabase _db) {
        // Each table is checked the same way: build the expected TableInfo from columns, foreign
        // keys and indices, read the live one with TableInfo.read, and compare them with equals. A
        // Column takes name, type, not-null flag, position in the primary key (0 meaning not in
        // it) and default. The capacity 18 equals the column count.
        final HashMap<String, TableInfo.Column> _columnsServers = new HashMap<String, TableInfo.Column>(18);
        // Position 1 with every other column at 0 makes id the sole primary key column.
        _columnsServers.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServers.put("server_guid", new TableInfo.Column("server_guid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServers.put("registrator_type", new TableInfo.Column("registrator_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServers.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServers.put("connection_name", new TableInfo.Column("connection_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServers.put("address", new TableInfo.Column("address", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // sdk_port and video_port are expected nullable, matching the SQL; this is why the unique
        // address-and-port index admits repeated NULL ports.
        _columnsServers.put("sdk_port", new TableInfo.Column("sdk_port", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServers.put("video_port", new TableInfo.Column("video_port", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServers.put("user", new TableInfo.Column("user", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServers.put("password", new TableInfo.Column("password", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServers.put("fingerprint", new TableInfo.Column("fingerprint", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServers.put("server_connection_key", new TableInfo.Column("server_connection_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServers.put("show_network_channels", new TableInfo.Column("show_network_channels", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServers.put("use_cloud_login", new TableInfo.Column("use_cloud_login", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServers.put("is_enabled", new TableInfo.Column("is_enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServers.put("is_added", new TableInfo.Column("is_added", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // A row inserted without these two columns gets 0 and 0.0; a migrated table lacking either
        // default would no longer equal this description.
        _columnsServers.put("last_view_time_stamp", new TableInfo.Column("last_view_time_stamp", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsServers.put("frequency_use", new TableInfo.Column("frequency_use", "REAL", true, 0, "0.0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysServers = new HashSet<TableInfo.ForeignKey>(0);
        // An Index compares its name, unique flag and column list. If a migration created
        // index_servers_address_sdk_port without UNIQUE, the tables would differ and the open
        // would stop.
        final HashSet<TableInfo.Index> _indicesServers = new HashSet<TableInfo.Index>(2);
        _indicesServers.add(new TableInfo.Index("index_servers_server_guid_registrator_type", false, Arrays.asList("server_guid", "registrator_type")));
        _indicesServers.add(new TableInfo.Index("index_servers_address_sdk_port", true, Arrays.asList("address", "sdk_port")));
        final TableInfo _infoServers = new TableInfo("servers", _columnsServers, _foreignKeysServers, _indicesServers);
        final TableInfo _existingServers = TableInfo.read(_db, "servers");
        if (!_infoServers.equals(_existingServers)) {
          // Returning at the first mismatch means only that table is reported, with the expected
          // and found dumps, and RoomOpenHelper aborts the open with this message.
          return new RoomOpenHelper.ValidationResult(false, "servers(dssl.client.db.entity.ServerEntity).\n"
                  + " Expected:\n" + _infoServers + "\n"
                  + " Found:\n" + _existingServers);
        }
        // SQLite's table_info reports no AUTOINCREMENT flag, so this check covers the id column's
        // type, NOT NULL and key position only.
        final HashMap<String, TableInfo.Column> _columnsCloudUsers = new HashMap<String, TableInfo.Column>(2);
        _columnsCloudUsers.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudUsers.put("username", new TableInfo.Column("username", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCloudUsers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCloudUsers = new HashSet<TableInfo.Index>(1);
        _indicesCloudUsers.add(new TableInfo.Index("index_cloud_users_username", true, Arrays.asList("username")));
        final TableInfo _infoCloudUsers = new TableInfo("cloud_users", _columnsCloudUsers, _foreignKeysCloudUsers, _indicesCloudUsers);
        final TableInfo _existingCloudUsers = TableInfo.read(_db, "cloud_users");
        if (!_infoCloudUsers.equals(_existingCloudUsers)) {
          return new RoomOpenHelper.ValidationResult(false, "cloud_users(dssl.client.db.entity.CloudUserEntity).\n"
                  + " Expected:\n" + _infoCloudUsers + "\n"
                  + " Found:\n" + _existingCloudUsers);
        }
        // Positions 1 and 2 fix the key order as (cloud_user_id, server_id); a table keyed the
        // other way round would fail here.
        final HashMap<String, TableInfo.Column> _columnsCloudServerOfflineCapabilities = new HashMap<String, TableInfo.Column>(4);
        _columnsCloudServerOfflineCapabilities.put("cloud_user_id", new TableInfo.Column("cloud_user_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudServerOfflineCapabilities.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudServerOfflineCapabilities.put("serialized_trails", new TableInfo.Column("serialized_trails", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudServerOfflineCapabilities.put("offline_password", new TableInfo.Column("offline_password", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCloudServerOfflineCapabilities = new HashSet<TableInfo.ForeignKey>(2);
        // ForeignKey takes the referenced table, the ON DELETE action, the ON UPDATE action, then
        // the local and referenced columns, so this reads delete CASCADE and update NO ACTION, as
        // in the CREATE statement.
        _foreignKeysCloudServerOfflineCapabilities.add(new TableInfo.ForeignKey("cloud_users", "CASCADE", "NO ACTION", Arrays.asList("cloud_user_id"), Arrays.asList("id")));
        _foreignKeysCloudServerOfflineCapabilities.add(new TableInfo.ForeignKey("servers", "CASCADE", "NO ACTION", Arrays.asList("server_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesCloudServerOfflineCapabilities = new HashSet<TableInfo.Index>(1);
        _indicesCloudServerOfflineCapabilities.add(new TableInfo.Index("index_cloud_server_offline_capabilities_server_id", false, Arrays.asList("server_id")));
        final TableInfo _infoCloudServerOfflineCapabilities = new TableInfo("cloud_server_offline_capabilities", _columnsCloudServerOfflineCapabilities, _foreignKeysCloudServerOfflineCapabilities, _indicesCloudServerOfflineCapabilities);
        final TableInfo _existingCloudServerOfflineCapabilities = TableInfo.read(_db, "cloud_server_offline_capabilities");
        if (!_infoCloudServerOfflineCapabilities.equals(_existingCloudServerOfflineCapabilities)) {
          return new RoomOpenHelper.ValidationResult(false, "cloud_server_offline_capabilities(dssl.client.db.entity.CloudServerOfflineCapabilitiesEntity).\n"
                  + " Expected:\n" + _infoCloudServerOfflineCapabilities + "\n"
                  + " Found:\n" + _existingCloudServerOfflineCapabilities);
        }
        // guid has key position 1 and server_guid position 2, even though server_guid is the tenth
        // column: the position is the order inside the key, not in the table.
        final HashMap<String, TableInfo.Column> _columnsChannels = new HashMap<String, TableInfo.Column>(17);
        _columnsChannels.put("guid", new TableInfo.Column("guid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannels.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannels.put("origin", new TableInfo.Column("origin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannels.put("have_mainstream", new TableInfo.Column("have_mainstream", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannels.put("have_substream", new TableInfo.Column("have_substream", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannels.put("codec", new TableInfo.Column("codec", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannels.put("remote_name", new TableInfo.Column("remote_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannels.put("parent_name", new TableInfo.Column("parent_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannels.put("remote_guid", new TableInfo.Column("remote_guid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannels.put("server_guid", new TableInfo.Column("server_guid", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannels.put("ratio_type", new TableInfo.Column("ratio_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannels.put("ratio_value", new TableInfo.Column("ratio_value", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannels.put("is_merged", new TableInfo.Column("is_merged", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannels.put("have_voice_comm", new TableInfo.Column("have_voice_comm", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannels.put("is_removed", new TableInfo.Column("is_removed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannels.put("resource_type", new TableInfo.Column("resource_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The one default in channels; it must match the DEFAULT 1 written by createAllTables and
        // the migrations.
        _columnsChannels.put("stream_enabled", new TableInfo.Column("stream_enabled", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChannels = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChannels = new HashSet<TableInfo.Index>(1);
        _indicesChannels.add(new TableInfo.Index("index_channels_server_guid", false, Arrays.asList("server_guid")));
        final TableInfo _infoChannels = new TableInfo("channels", _columnsChannels, _foreignKeysChannels, _indicesChannels);
        final TableInfo _existingChannels = TableInfo.read(_db, "channels");
        if (!_infoChannels.equals(_existingChannels)) {
          return new RoomOpenHelper.ValidationResult(false, "channels(dssl.client.db.entity.ChannelModel).\n"
                  + " Expected:\n" + _infoChannels + "\n"
                  + " Found:\n" + _existingChannels);
        }
        // templates declares no foreign keys or indices of its own; the link runs from
        // template_channels to it.
        final HashMap<String, TableInfo.Column> _columnsTemplates = new HashMap<String, TableInfo.Column>(3);
        _columnsTemplates.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplates.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplates.put("pattern", new TableInfo.Column("pattern", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTemplates = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTemplates = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTemplates = new TableInfo("templates", _columnsTemplates, _foreignKeysTemplates, _indicesTemplates);
        final TableInfo _existingTemplates = TableInfo.read(_db, "templates");
        if (!_infoTemplates.equals(_existingTemplates)) {
          return new RoomOpenHelper.ValidationResult(false, "templates(dssl.client.db.entity.TemplateEntity).\n"
                  + " Expected:\n" + _infoTemplates + "\n"
                  + " Found:\n" + _existingTemplates);
        }
        // id here is AUTOINCREMENT in the SQL, but as with cloud_users that part cannot be seen by
        // this comparison.
        final HashMap<String, TableInfo.Column> _columnsTemplateChannels = new HashMap<String, TableInfo.Column>(4);
        _columnsTemplateChannels.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateChannels.put("template_id", new TableInfo.Column("template_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateChannels.put("channel_id", new TableInfo.Column("channel_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateChannels.put("position", new TableInfo.Column("position", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTemplateChannels = new HashSet<TableInfo.ForeignKey>(1);
        // Delete cascades from templates, update takes no action, matching the CREATE statement.
        _foreignKeysTemplateChannels.add(new TableInfo.ForeignKey("templates", "CASCADE", "NO ACTION", Arrays.asList("template_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesTemplateChannels = new HashSet<TableInfo.Index>(1);
        _indicesTemplateChannels.add(new TableInfo.Index("index_template_channels_template_id", false, Arrays.asList("template_id")));
        final TableInfo _infoTemplateChannels = new TableInfo("template_channels", _columnsTemplateChannels, _foreignKeysTemplateChannels, _indicesTemplateChannels);
        final TableInfo _existingTemplateChannels = TableInfo.read(_db, "template_channels");
        if (!_infoTemplateChannels.equals(_existingTemplateChannels)) {
          return new RoomOpenHelper.ValidationResult(false, "template_channels(dssl.client.db.entity.TemplateChannelEntity).\n"
                  + " Expected:\n" + _infoTemplateChannels + "\n"
                  + " Found:\n" + _existingTemplateChannels);
        }
        // blocked is the only column here with an expected default.
        final HashMap<String, TableInfo.Column> _columnsCameraPlaceholders = new HashMap<String, TableInfo.Column>(4);
        _columnsCameraPlaceholders.put("guid", new TableInfo.Column("guid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraPlaceholders.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraPlaceholders.put("user", new TableInfo.Column("user", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCameraPlaceholders.put("blocked", new TableInfo.Column("blocked", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCameraPlaceholders = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCameraPlaceholders = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCameraPlaceholders = new TableInfo("camera_placeholders", _columnsCameraPlaceholders, _foreignKeysCameraPlaceholders, _indicesCameraPlaceholders);
        final TableInfo _existingCameraPlaceholders = TableInfo.read(_db, "camera_placeholders");
        if (!_infoCameraPlaceholders.equals(_existingCameraPlaceholders)) {
          return new RoomOpenHelper.ValidationResult(false, "camera_placeholders(dssl.client.db.entity.CameraPlaceholderEntity).\n"
                  + " Expected:\n" + _infoCameraPlaceholders + "\n"
                  + " Found:\n" + _existingCameraPlaceholders);
        }
        // The column map keys are the exact column names, so viewCount must keep this casing.
        final HashMap<String, TableInfo.Column> _columnsChannelStatistics = new HashMap<String, TableInfo.Column>(2);
        _columnsChannelStatistics.put("guid", new TableInfo.Column("guid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChannelStatistics.put("viewCount", new TableInfo.Column("viewCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChannelStatistics = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChannelStatistics = new HashSet<TableInfo.Index>(1);
        // Non-unique index on guid named index_channel_guid, the same name createAllTables uses.
        _indicesChannelStatistics.add(new TableInfo.Index("index_channel_guid", false, Arrays.asList("guid")));
        final TableInfo _infoChannelStatistics = new TableInfo("channel_statistics", _columnsChannelStatistics, _foreignKeysChannelStatistics, _indicesChannelStatistics);
        final TableInfo _existingChannelStatistics = TableInfo.read(_db, "channel_statistics");
        if (!_infoChannelStatistics.equals(_existingChannelStatistics)) {
          return new RoomOpenHelper.ValidationResult(false, "channel_statistics(dssl.client.db.entity.ChannelStatistics).\n"
                  + " Expected:\n" + _infoChannelStatistics + "\n"
                  + " Found:\n" + _existingChannelStatistics);
        }
        // key and server_id form the primary key in that order, positions 1 and 2.
        final HashMap<String, TableInfo.Column> _columnsModules = new HashMap<String, TableInfo.Column>(5);
        _columnsModules.put("key", new TableInfo.Column("key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsModules.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsModules.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsModules.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsModules.put("lang", new TableInfo.Column("lang", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysModules = new HashSet<TableInfo.ForeignKey>(1);
        // Both actions are CASCADE here, unlike every other foreign key in this schema.
        _foreignKeysModules.add(new TableInfo.ForeignKey("servers", "CASCADE", "CASCADE", Arrays.asList("server_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesModules = new HashSet<TableInfo.Index>(1);
        _indicesModules.add(new TableInfo.Index("index_modules_server_id", false, Arrays.asList("server_id")));
        final TableInfo _infoModules = new TableInfo("modules", _columnsModules, _foreignKeysModules, _indicesModules);
        final TableInfo _existingModules = TableInfo.read(_db, "modules");
        if (!_infoModules.equals(_existingModules)) {
          return new RoomOpenHelper.ValidationResult(false, "modules(dssl.client.db.entity.ModuleEntity).\n"
                  + " Expected:\n" + _infoModules + "\n"
                  + " Found:\n" + _existingModules);
        }
        // licenses has no foreign keys or indices besides its primary key on server_guid.
        final HashMap<String, TableInfo.Column> _columnsLicenses = new HashMap<String, TableInfo.Column>(5);
        _columnsLicenses.put("server_guid", new TableInfo.Column("server_guid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLicenses.put("updated_time", new TableInfo.Column("updated_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLicenses.put("hash", new TableInfo.Column("hash", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLicenses.put("data", new TableInfo.Column("data", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLicenses.put("is_uploaded", new TableInfo.Column("is_uploaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLicenses = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLicenses = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLicenses = new TableInfo("licenses", _columnsLicenses, _foreignKeysLicenses, _indicesLicenses);
        final TableInfo _existingLicenses = TableInfo.read(_db, "licenses");
        if (!_infoLicenses.equals(_existingLicenses)) {
          return new RoomOpenHelper.ValidationResult(false, "licenses(dssl.client.db.entity.LicenseEntity).\n"
                  + " Expected:\n" + _infoLicenses + "\n"
                  + " Found:\n" + _existingLicenses);
        }
        // Reached only when all ten tables match; the open then goes on to onOpen.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "3b12f4daae7a888dd9e97cc2bed798ab", "d76b9cd1e4a018c6d2a9acd908f1021e");
    // The name comes from the builder; a null name gives an in-memory database that is lost when
    // closed.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory is the one set on the builder, or Room's default backed by the platform's
    // SQLite.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists the tables observers may watch; the names must match the created tables exactly. Both
  // maps are empty because this schema has no FTS tables and no views.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "servers","cloud_users","cloud_server_offline_capabilities","channels","templates","template_channels","camera_placeholders","channel_statistics","modules","licenses");
  }

  // Deletes every row but keeps the tables, indices and schema version. assertNotMainThread throws
  // on the main thread unless the builder allowed main-thread queries.
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    final boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // Postpones foreign key checks to commit. The DELETE order therefore does not matter,
        // since every table is empty by the time the checks run.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // DELETE without WHERE empties a table but leaves sqlite_sequence alone: if cloud_users last
      // issued id 7, the next insert after clearing still gets 8.
      _db.execSQL("DELETE FROM `servers`");
      _db.execSQL("DELETE FROM `cloud_users`");
      _db.execSQL("DELETE FROM `cloud_server_offline_capabilities`");
      _db.execSQL("DELETE FROM `channels`");
      _db.execSQL("DELETE FROM `templates`");
      _db.execSQL("DELETE FROM `template_channels`");
      _db.execSQL("DELETE FROM `camera_placeholders`");
      _db.execSQL("DELETE FROM `channel_statistics`");
      _db.execSQL("DELETE FROM `modules`");
      _db.execSQL("DELETE FROM `licenses`");
      // If any DELETE throws, this is skipped and endTransaction below rolls everything back, so
      // no table is left half cleared.
      super.setTransactionSuccessful();
    } finally {
      // Commits or rolls back; once no transaction remains, the base class also has the
      // invalidation tracker check for changed tables so observers refresh.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        // Turns enforcement back on for older devices, in the finally block so it happens even
        // when a DELETE failed.
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // A FULL checkpoint copies write-ahead log pages into the main file, so the deleted data
      // does not linger in the log; the result cursor is closed at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when the caller already holds one
      // and the endTransaction above only closed a nested level. When it runs, it rebuilds the
      // file and frees the emptied pages.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation needs, so Room can check
  // at build time that the builder supplied them. All eleven DAOs are listed, each through its
  // implementation's getRequiredConverters.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ServersDao.class, ServersDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CloudUsersDao.class, CloudUsersDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CloudServerOfflineCapabilitiesDao.class, CloudServerOfflineCapabilitiesDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ChannelsDao.class, ChannelsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(LicensesDao.class, LicensesDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CameraPlaceholdersDao.class, CameraPlaceholdersDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ChannelStatisticsDao.class, ChannelStatisticsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ModulesDao.class, ModulesDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TemplateDao.class, TemplateDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TemplateChannelsDao.class, TemplateChannelsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PurchaseDao.class, PurchaseDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Double-checked locking. Most calls return the volatile field without locking; the first
  // callers lock this object and test again. If threads A and B both see null, A builds the DAO
  // under the lock, and B then finds it set and returns A's instance. Every getter below locks the
  // same monitor.
  @Override
  public ServersDao getServersDao() {
    if (_serversDao != null) {
      return _serversDao;
    } else {
      synchronized(this) {
        if(_serversDao == null) {
          _serversDao = new ServersDao_Impl(this);
        }
        return _serversDao;
      }
    }
  }

  @Override
  public CloudUsersDao getCloudUsersDao() {
    if (_cloudUsersDao != null) {
      return _cloudUsersDao;
    } else {
      synchronized(this) {
        if(_cloudUsersDao == null) {
          _cloudUsersDao = new CloudUsersDao_Impl(this);
        }
        return _cloudUsersDao;
      }
    }
  }

  @Override
  public CloudServerOfflineCapabilitiesDao getCloudServerOfflineCapabilitiesDao() {
    if (_cloudServerOfflineCapabilitiesDao != null) {
      return _cloudServerOfflineCapabilitiesDao;
    } else {
      synchronized(this) {
        if(_cloudServerOfflineCapabilitiesDao == null) {
          _cloudServerOfflineCapabilitiesDao = new CloudServerOfflineCapabilitiesDao_Impl(this);
        }
        return _cloudServerOfflineCapabilitiesDao;
      }
    }
  }

  @Override
  public ChannelsDao getChannelsDao() {
    if (_channelsDao != null) {
      return _channelsDao;
    } else {
      synchronized(this) {
        if(_channelsDao == null) {
          _channelsDao = new ChannelsDao_Impl(this);
        }
        return _channelsDao;
      }
    }
  }

  @Override
  public LicensesDao getLicensesDao() {
    if (_licensesDao != null) {
      return _licensesDao;
    } else {
      synchronized(this) {
        if(_licensesDao == null) {
          _licensesDao = new LicensesDao_Impl(this);
        }
        return _licensesDao;
      }
    }
  }

  // The method name differs from the DAO type it returns, but it follows the same lazy pattern
  // with its own field.
  @Override
  public CameraPlaceholdersDao getCamerasDao() {
    if (_cameraPlaceholdersDao != null) {
      return _cameraPlaceholdersDao;
    } else {
      synchronized(this) {
        if(_cameraPlaceholdersDao == null) {
          _cameraPlaceholdersDao = new CameraPlaceholdersDao_Impl(this);
        }
        return _cameraPlaceholdersDao;
      }
    }
  }

  @Override
  public ChannelStatisticsDao getChannelStatisticsDao() {
    if (_channelStatisticsDao != null) {
      return _channelStatisticsDao;
    } else {
      synchronized(this) {
        if(_channelStatisticsDao == null) {
          _channelStatisticsDao = new ChannelStatisticsDao_Impl(this);
        }
        return _channelStatisticsDao;
      }
    }
  }

  @Override
  public ModulesDao getModulesDao() {
    if (_modulesDao != null) {
      return _modulesDao;
    } else {
      synchronized(this) {
        if(_modulesDao == null) {
          _modulesDao = new ModulesDao_Impl(this);
        }
        return _modulesDao;
      }
    }
  }

  @Override
  public TemplateDao getTemplateDao() {
    if (_templateDao != null) {
      return _templateDao;
    } else {
      synchronized(this) {
        if(_templateDao == null) {
          _templateDao = new TemplateDao_Impl(this);
        }
        return _templateDao;
      }
    }
  }

  @Override
  public TemplateChannelsDao getTemplateChannelsDao() {
    if (_templateChannelsDao != null) {
      return _templateChannelsDao;
    } else {
      synchronized(this) {
        if(_templateChannelsDao == null) {
          _templateChannelsDao = new TemplateChannelsDao_Impl(this);
        }
        return _templateChannelsDao;
      }
    }
  }

  // Same lazy pattern; the instance is built on the first call, not when the database opens.
  @Override
  public PurchaseDao getPurchaseDao() {
    if (_purchaseDao != null) {
      return _purchaseDao;
    } else {
      synchronized(this) {
        if(_purchaseDao == null) {
          _purchaseDao = new PurchaseDao_Impl(this);
        }
        return _purchaseDao;
      }
    }
  }
}
