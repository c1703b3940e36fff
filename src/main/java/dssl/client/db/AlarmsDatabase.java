/*
 * Room database holding alarms, their categories and content rows, pending alarm updates and two
 * views over these tables, reached only through AlarmsDao. exportSchema is false, so no schema
 * file is written.
 */
package dssl.client.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import dssl.client.db.dao.alarms.AlarmsDao;
import dssl.client.db.entity.alarms.AlarmEntity;
import dssl.client.db.entity.alarms.AlarmWithPendingUpdatesView;
import dssl.client.db.entity.alarms.CategoryEntity;
import dssl.client.db.entity.alarms.ImageContentEntity;
import dssl.client.db.entity.alarms.LastAlarmView;
import dssl.client.db.entity.alarms.P2PChannelContentEntity;
import dssl.client.db.entity.alarms.PendingAlarmBatchUpdateEntity;
import dssl.client.db.entity.alarms.PendingAlarmUpdateEntity;
import dssl.client.db.entity.alarms.TrassirChannelContentEntity;

/**
 * Local copy of the cloud's alarms. It is a cache, so the app component opens it with destructive
 * migration.
 */
@Database(
		entities = {CategoryEntity.class, AlarmEntity.class, ImageContentEntity.class,
				TrassirChannelContentEntity.class, P2PChannelContentEntity.class,
				PendingAlarmUpdateEntity.class, PendingAlarmBatchUpdateEntity.class},
		views = {LastAlarmView.class, AlarmWithPendingUpdatesView.class},
		version = 3,
		exportSchema = false)
public abstract class AlarmsDatabase extends RoomDatabase {
	// Room implements this. Changing any listed entity or view requires a version above 3,
	// otherwise opening the database fails Room's schema check.
	public abstract AlarmsDao getAlarmsDao();
}
