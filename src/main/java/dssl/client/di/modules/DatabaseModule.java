/*
 * Opens the two Room databases once per component and exposes the main database's DAOs as
 * bindings. The DAO providers depend on the singleton MainDatabase, so every DAO, however often
 * injected, works against the same open "main.db".
 */
package dssl.client.di.modules;

import android.content.Context;

import androidx.room.Room;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import dssl.client.db.AlarmsDatabase;
import dssl.client.db.MainDatabase;
import dssl.client.db.dao.CameraPlaceholdersDao;
import dssl.client.db.dao.ChannelStatisticsDao;
import dssl.client.db.dao.ChannelsDao;
import dssl.client.db.dao.CloudUsersDao;
import dssl.client.db.dao.ServersDao;
import dssl.client.db.dao.TemplateChannelsDao;
import dssl.client.db.dao.TemplateDao;

@Module
public class DatabaseModule {
  @Provides
  @Singleton
  MainDatabase provideDatabase(Context context) {
    // Room walks these steps from the file's stored version, preferring the step that reaches
    // furthest, so a version-1 file takes MIGRATION_1_3 then 3_4 through 11_12, and a version-2
    // file starts with 2_3. A new schema version needs its step appended here; with no path and no
    // destructive fallback, opening the database throws.
    return Room.databaseBuilder(context, MainDatabase.class, "main.db")
        .addMigrations(MainDatabase.MIGRATION_1_2, MainDatabase.MIGRATION_2_3,
            MainDatabase.MIGRATION_1_3, MainDatabase.MIGRATION_3_4, MainDatabase.MIGRATION_4_5,
            MainDatabase.MIGRATION_5_6, MainDatabase.MIGRATION_6_7, MainDatabase.MIGRATION_7_8,
            MainDatabase.MIGRATION_8_9, MainDatabase.MIGRATION_9_10, MainDatabase.MIGRATION_10_11,
            MainDatabase.MIGRATION_11_12)
        .build();
  }

  @Provides
  @Singleton
  AlarmsDatabase provideAlarmsDatabase(Context context) {
    // With no migrations supplied, any version change drops and recreates the tables, so stored
    // alarms are lost on a schema upgrade.
    return Room.databaseBuilder(context, AlarmsDatabase.class, "alarms.db")
        .fallbackToDestructiveMigration()
        .build();
  }

  /**
   * DAO bindings are unscoped; each injection asks the singleton MainDatabase again for its DAO.
   */
  @Provides
  ServersDao provideServersDao(MainDatabase database) {
    return database.getServersDao();
  }

  @Provides
  ChannelsDao provideChannelsDao(MainDatabase database) {
    return database.getChannelsDao();
  }

  @Provides
  CameraPlaceholdersDao provideCameraPlaceholdersDao(MainDatabase database) {
    return database.getCamerasDao();
  }

  @Provides
  ChannelStatisticsDao provideChannelStatisticsDao(MainDatabase database) {
    return database.getChannelStatisticsDao();
  }

  @Provides
  CloudUsersDao provideCloudUsersDao(MainDatabase database) {
    return database.getCloudUsersDao();
  }

  @Provides
  TemplateDao provideTemplateDao(MainDatabase database) {
    return database.getTemplateDao();
  }

  @Provides
  TemplateChannelsDao provideTemplateChannelsDao(MainDatabase database) {
    return database.getTemplateChannelsDao();
  }
}
