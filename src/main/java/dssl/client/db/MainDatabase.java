/*
 * Defines the app's Room database: ten entity tables at schema version 12, one DAO accessor per
 * data area, a static accessor for the shared instance, and a chain of Migration objects that
 * rewrite the SQLite schema one version at a time. When Room is given these migrations it runs
 * them in order from the stored version up to 12, so each migration assumes exactly the schema the
 * previous one left. Version 1 has two routes to version 3, through 2 or directly, and both end
 * with the tables built by createCloudServerTables.
 */
package dssl.client.db;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import dssl.client.TrassirApp;
import dssl.client.db.dao.CameraPlaceholdersDao;
import dssl.client.db.dao.ChannelStatisticsDao;
import dssl.client.db.dao.ChannelsDao;
import dssl.client.db.dao.CloudServerOfflineCapabilitiesDao;
import dssl.client.db.dao.CloudUsersDao;
import dssl.client.db.dao.LicensesDao;
import dssl.client.db.dao.PurchaseDao;
import dssl.client.db.dao.ServersDao;
import dssl.client.db.dao.TemplateChannelsDao;
import dssl.client.db.dao.TemplateDao;
import dssl.client.db.entity.CameraPlaceholderEntity;
import dssl.client.db.entity.ChannelModel;
import dssl.client.db.entity.ChannelStatistics;
import dssl.client.db.entity.CloudServerOfflineCapabilitiesEntity;
import dssl.client.db.entity.CloudUserEntity;
import dssl.client.db.entity.LicenseEntity;
import dssl.client.db.entity.ModuleEntity;
import dssl.client.db.entity.ServerEntity;
import dssl.client.db.entity.TemplateChannelEntity;
import dssl.client.db.entity.TemplateEntity;
import dssl.client.modules.repository.ModulesDao;

/**
 * The SQL in every migration has to produce the same tables, columns, keys and indexes that Room
 * derives from these entities, because Room checks the migrated schema against them; changing an
 * entity therefore means raising the version and adding a matching Migration. With exportSchema
 * false, no schema file is written for comparison.
 */
@Database(
		entities = {ServerEntity.class, CloudUserEntity.class, CloudServerOfflineCapabilitiesEntity.class,
				ChannelModel.class, TemplateEntity.class, TemplateChannelEntity.class,
				CameraPlaceholderEntity.class, ChannelStatistics.class, ModuleEntity.class,
				LicenseEntity.class},
		version = 12,
		exportSchema = false)
public abstract class MainDatabase extends RoomDatabase {
	public abstract ServersDao getServersDao();
	public abstract CloudUsersDao getCloudUsersDao();
	public abstract CloudServerOfflineCapabilitiesDao getCloudServerOfflineCapabilitiesDao();
	public abstract ChannelsDao getChannelsDao();
	public abstract LicensesDao getLicensesDao();
	public abstract CameraPlaceholdersDao getCamerasDao();
	public abstract ChannelStatisticsDao getChannelStatisticsDao();
	public abstract ModulesDao getModulesDao();
	public abstract TemplateDao getTemplateDao();
	public abstract TemplateChannelsDao getTemplateChannelsDao();
	public abstract PurchaseDao getPurchaseDao();

	// Does not build a database; it reads the one held by the application's dependency component,
	// so it only works once the application singleton and its component exist.
	public static MainDatabase getInstance() {
		return TrassirApp.Companion.getInstance().getAppComponent().getDatabase();
	}

	// Adds a trails table with one row per server_guid; MIGRATION_2_3 removes it again.
	public static final Migration MIGRATION_1_2 = new Migration(1,2) {
		@Override
		public void migrate(@NonNull SupportSQLiteDatabase database) {
			final String sql = "CREATE TABLE `trails` " +
					"(" +
					"`server_guid` TEXT NOT NULL, " +
					"`trail` TEXT NOT NULL, " +
					"`account` TEXT, " +
					"PRIMARY KEY(`server_guid`)" +
					")";
			database.execSQL(sql);
		}
	};

	// Drops trails before creating the cloud tables, so a version-2 database ends with the same
	// schema as one migrated by MIGRATION_1_3.
	public static final Migration MIGRATION_2_3 = new Migration(2,3) {
		@Override
		public void migrate(@NonNull SupportSQLiteDatabase database) {
			database.execSQL("DROP TABLE `trails`");
			createCloudServerTables(database);
		}
	};

	// Lets a version-1 database reach version 3 without creating and then dropping the trails
	// table.
	public static final Migration MIGRATION_1_3 = new  Migration(1,3) {
		@Override
		public void migrate(@NonNull SupportSQLiteDatabase database) {
			createCloudServerTables(database);
		}
	};

	public static final Migration MIGRATION_3_4 = new Migration(3, 4) {
		@Override
		public void migrate(@NonNull SupportSQLiteDatabase database) {
			// SQLite cannot alter an index, so the unique guid/registrator_type index from
			// createCloudServerTables is dropped and recreated under the same name without UNIQUE.
			database.execSQL("DROP INDEX `index_servers_server_guid_registrator_type`");
			database.execSQL("CREATE INDEX `index_servers_server_guid_registrator_type` ON `servers` (`server_guid`, `registrator_type`)");
			// Makes address plus sdk_port unique across servers; since sdk_port is nullable and
			// SQLite treats NULLs as distinct in unique indexes, rows with a NULL port do not
			// conflict.
			database.execSQL("CREATE UNIQUE INDEX `index_servers_address_sdk_port` ON `servers` (`address`, `sdk_port`)");
			database.execSQL("CREATE INDEX `index_cloud_server_offline_capabilities_server_id` ON `cloud_server_offline_capabilities` (`server_id`)");

			// The composite key lets the same channel guid exist once per server_guid.
			database.execSQL("CREATE TABLE `channels` ("
					+ "`guid` TEXT NOT NULL, "
					+ "`name` TEXT NOT NULL, "
					+ "`have_mainstream` INTEGER NOT NULL, "
					+ "`have_substream` INTEGER NOT NULL, "
					+ "`codec` TEXT NOT NULL, "
					+ "`remote_name` TEXT NOT NULL, "
					+ "`remote_guid` TEXT NOT NULL, "
					+ "`server_guid` TEXT NOT NULL, "
					+ "`ratio_type` TEXT NOT NULL, "
					+ "`ratio_value` REAL NOT NULL, "
					+ "`is_merged` INTEGER NOT NULL, "
					+ "`have_voice_comm` INTEGER NOT NULL, "
					+ "`is_removed` INTEGER NOT NULL, "
					+ "`resource_type` INTEGER NOT NULL, "
					+ "PRIMARY KEY(`guid`, `server_guid`))");

			database.execSQL("CREATE INDEX `index_channels_server_guid` ON `channels` (`server_guid`)");

			database.execSQL("CREATE TABLE `templates` (" +
					"`id` INTEGER PRIMARY KEY NOT NULL, " +
					"`name` TEXT NOT NULL," +
					"`pattern` TEXT NOT NULL)");

			// Each row places a channel in a template; the foreign key is declared to delete these
			// rows when their template is deleted.
			database.execSQL("CREATE TABLE `template_channels` (" +
					"`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
					"`template_id` INTEGER NOT NULL, " +
					"`channel_id` TEXT NOT NULL, " +
					"`position` TEXT NOT NULL, " +
					"FOREIGN KEY(`template_id`) REFERENCES `templates`(`id`) ON DELETE CASCADE)");
		}
	};

	public static final Migration MIGRATION_4_5 = new Migration(4, 5) {
		@Override
		public void migrate(@NonNull SupportSQLiteDatabase database) {
			// existing columns, with 0 as the new `origin` value in its place
			final String columns = "`guid`, `name`, 0, `have_mainstream`, `have_substream`, "
			+ "`codec`, `remote_name`, `remote_guid`, `server_guid`, "
			+ "`ratio_type`, `ratio_value`, `is_merged`, `have_voice_comm`, "
			+ "`is_removed`, `resource_type`";

			// SQLite's ADD COLUMN only appends at the end, so the table is rebuilt to place origin
			// third, then filled from the old table.
			database.execSQL("CREATE TABLE `new_channels` ("
							+ "`guid` TEXT NOT NULL, "
							+ "`name` TEXT NOT NULL, "
							+ "`origin` INTEGER NOT NULL, "
							+ "`have_mainstream` INTEGER NOT NULL, "
							+ "`have_substream` INTEGER NOT NULL, "
							+ "`codec` TEXT NOT NULL, "
							+ "`remote_name` TEXT NOT NULL, "
							+ "`remote_guid` TEXT NOT NULL, "
							+ "`server_guid` TEXT NOT NULL, "
							+ "`ratio_type` TEXT NOT NULL, "
							+ "`ratio_value` REAL NOT NULL, "
							+ "`is_merged` INTEGER NOT NULL, "
							+ "`have_voice_comm` INTEGER NOT NULL, "
							+ "`is_removed` INTEGER NOT NULL, "
							+ "`resource_type` INTEGER NOT NULL, "
							+ "PRIMARY KEY(`guid`, `server_guid`))"
			);

			// INSERT ... SELECT matches by position, so the column list must follow new_channels'
			// column order exactly; for example, the literal 0 lands in origin, the third column.
			final String insert = "INSERT INTO `new_channels`"
					+ " SELECT " + columns + " FROM `channels`";

			database.execSQL(insert);
			database.execSQL("DROP TABLE `channels`");
			database.execSQL("ALTER TABLE `new_channels` RENAME TO `channels`");
			// The old index disappeared with DROP TABLE and is recreated on the renamed table.
			database.execSQL("CREATE INDEX `index_channels_server_guid` ON `channels` (`server_guid`)");

			database.execSQL("CREATE TABLE `camera_placeholders` ("
					+ "`guid` TEXT PRIMARY KEY NOT NULL, "
					+ "`name` TEXT NOT NULL, `user` TEXT NOT NULL)");

			// SQLite needs a non-null default to add a NOT NULL column, so existing servers get 0
			// and 0.0.
			database.execSQL("ALTER TABLE `servers` ADD COLUMN `last_view_time_stamp` INTEGER DEFAULT 0 NOT NULL");
			database.execSQL("ALTER TABLE `servers` ADD COLUMN `frequency_use` REAL DEFAULT 0.0 NOT NULL");
		}
	};

	final static public Migration MIGRATION_5_6 = new Migration(5, 6) {
		@Override
		public void migrate(@NonNull SupportSQLiteDatabase database) {
			// Unlike MIGRATION_4_5, the old channel rows are not copied; the table is recreated
			// empty with the added parent_name column.
			database.execSQL("DROP TABLE `channels`");
			database.execSQL("CREATE TABLE `channels` ("
					+ "`guid` TEXT NOT NULL, "
					+ "`name` TEXT NOT NULL, "
					+ "`origin` INTEGER NOT NULL, "
					+ "`have_mainstream` INTEGER NOT NULL, "
					+ "`have_substream` INTEGER NOT NULL, "
					+ "`codec` TEXT NOT NULL, "
					+ "`remote_name` TEXT NOT NULL, "
					+ "`parent_name` TEXT NOT NULL, "
					+ "`remote_guid` TEXT NOT NULL, "
					+ "`server_guid` TEXT NOT NULL, "
					+ "`ratio_type` TEXT NOT NULL, "
					+ "`ratio_value` REAL NOT NULL, "
					+ "`is_merged` INTEGER NOT NULL, "
					+ "`have_voice_comm` INTEGER NOT NULL, "
					+ "`is_removed` INTEGER NOT NULL, "
					+ "`resource_type` INTEGER NOT NULL, "
					+ "PRIMARY KEY(`guid`, `server_guid`))");
			database.execSQL("CREATE INDEX `index_channels_server_guid` ON `channels` (`server_guid`)");
		}
	};

	final static public Migration MIGRATION_6_7 = new Migration(6, 7) {
		@Override
		public void migrate(@NonNull SupportSQLiteDatabase database) {
			// One view counter per channel guid.
			database.execSQL("CREATE TABLE `channel_statistics` (`guid` TEXT NOT NULL, `viewCount` INTEGER NOT NULL, PRIMARY KEY(`guid`))");
			database.execSQL("CREATE INDEX `index_channel_guid` ON `channel_statistics` (`guid`)");
		}
	};

	final static public Migration MIGRATION_7_8 = new Migration(7, 8) {
		@Override
		public void migrate(@NonNull SupportSQLiteDatabase database) {
			// DEFAULT(1) gives every existing channel stream_enabled = 1 and satisfies NOT NULL.
			database.execSQL("ALTER TABLE `channels` ADD COLUMN `stream_enabled` INTEGER DEFAULT(1) NOT NULL");
		}
	};


	final static public Migration MIGRATION_8_9 = new Migration(8, 9) {
		@Override
		public void migrate(@NonNull SupportSQLiteDatabase database) {
			// Modules are keyed per server; changing or deleting a servers id is declared to
			// cascade to its modules. IF NOT EXISTS lets the step run when the table is already
			// there.
			database.execSQL("CREATE TABLE IF NOT EXISTS `modules` (" +
					"`key` TEXT NOT NULL, " +
					"`server_id` INTEGER NOT NULL, " +
					"`name` TEXT NOT NULL, " +
					"`url` TEXT NOT NULL, " +
					"`lang` TEXT NOT NULL, " +
					"PRIMARY KEY(`key`, `server_id`), " +
					"FOREIGN KEY(`server_id`) REFERENCES `servers`(`id`) " +
					"ON UPDATE CASCADE ON DELETE CASCADE " +
					")");
		}
	};

	final static public Migration MIGRATION_9_10 = new Migration(9, 10) {
		@Override
		public void migrate(@NonNull SupportSQLiteDatabase database) {
			// Indexes the foreign key columns of template_channels and modules; IF NOT EXISTS
			// keeps a rerun from failing.
			database.execSQL("CREATE INDEX IF NOT EXISTS `index_template_channels_template_id` " +
					"ON `template_channels` (`template_id`)");
			database.execSQL("CREATE INDEX IF NOT EXISTS `index_modules_server_id` " +
					"ON `modules` (`server_id`)");
		}
	};

	final static public Migration MIGRATION_10_11 = new Migration(10, 11) {
		@Override
		public void migrate(@NonNull SupportSQLiteDatabase database) {
			// Holds one license record per server_guid.
			database.execSQL("CREATE TABLE IF NOT EXISTS `licenses` (" +
					"`server_guid` TEXT NOT NULL, " +
					"`updated_time` INTEGER NOT NULL, " +
					"`hash` TEXT NOT NULL, " +
					"`data` BLOB NOT NULL, " +
					"`is_uploaded` INTEGER NOT NULL, " +
					"PRIMARY KEY(`server_guid`)" +
					")");
		}
	};

	final static public Migration MIGRATION_11_12 = new Migration(11, 12) {
		@Override
		public void migrate(@NonNull SupportSQLiteDatabase database) {
			// DEFAULT(0) gives existing placeholders blocked = 0 and satisfies NOT NULL.
			database.execSQL("ALTER TABLE `camera_placeholders` " +
					"ADD COLUMN `blocked` INTEGER DEFAULT(0) NOT NULL");
		}
	};

	// Shared by MIGRATION_2_3 and MIGRATION_1_3 so that both routes create identical cloud_users,
	// servers and cloud_server_offline_capabilities tables.
	private static void createCloudServerTables(SupportSQLiteDatabase database) {
		database.execSQL("CREATE TABLE `cloud_users` (" +
				"`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
				"`username` TEXT NOT NULL)");

		// No two cloud users can share a username.
		database.execSQL("CREATE UNIQUE INDEX `index_cloud_users_username` ON `cloud_users` (`username`)");

		final String sql = "CREATE TABLE `servers` (" +
				"`id` INTEGER PRIMARY KEY NOT NULL, " +
				"`server_guid` TEXT NOT NULL, " +
				"`registrator_type` TEXT NOT NULL, " +
				"`name` TEXT NOT NULL, " +
				"`connection_name` TEXT NOT NULL, " +
				"`address` TEXT NOT NULL, " +
				"`sdk_port` INTEGER, " +
				"`video_port` INTEGER, " +
				"`user` TEXT NOT NULL, " +
				"`password` TEXT NOT NULL, " +
				"`fingerprint` TEXT, " +
				"`server_connection_key` TEXT, " +
				"`show_network_channels` INTEGER NOT NULL, " +
				"`use_cloud_login` INTEGER NOT NULL, " +
				"`is_enabled` INTEGER NOT NULL, " +
				"`is_added` INTEGER NOT NULL" +
				")";

		database.execSQL(sql);
		// Created unique here; MIGRATION_3_4 replaces it with a non-unique index of the same name.
		database.execSQL("CREATE UNIQUE INDEX `index_servers_server_guid_registrator_type` ON `servers` (`server_guid`, `registrator_type`)");

		// One row per cloud user and server pair; deleting either the user or the server is
		// declared to delete the row.
		final String sqlOfflineInfo = "CREATE TABLE `cloud_server_offline_capabilities` " +
				"(" +
				"`cloud_user_id` INTEGER NOT NULL, " +
				"`server_id` INTEGER NOT NULL, " +
				"`serialized_trails` TEXT, " +
				"`offline_password` TEXT, " +
				"PRIMARY KEY(`cloud_user_id`, `server_id`), " +
				"FOREIGN KEY(`cloud_user_id`) REFERENCES `cloud_users`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE, " +
				"FOREIGN KEY(`server_id`) REFERENCES `servers`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE" +
				")";

		database.execSQL(sqlOfflineInfo);
	}
}
