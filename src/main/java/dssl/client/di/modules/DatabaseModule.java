package dssl.client.di.modules;

import android.content.Context;

import androidx.room.Room;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import dssl.client.db.AlarmsDatabase;
import dssl.client.db.MainDatabase;

@Module
public class DatabaseModule {
  @Provides
  @Singleton
  MainDatabase provideDatabase(Context context) {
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
    return Room.databaseBuilder(context, AlarmsDatabase.class, "alarms.db")
        .fallbackToDestructiveMigration()
        .build();
  }
}
