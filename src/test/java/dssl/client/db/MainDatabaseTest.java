package dssl.client.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.Room;
import androidx.sqlite.db.SupportSQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainDatabaseTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void freshDatabaseFromAppComponentOpensAtVersion12() {
		// Room validates a new file only when it is not empty, so a table it does not know is
		// there before createAllTables runs.
		writeFile("main.db", 0, "CREATE TABLE unrelated (x INTEGER)");
		assertEquals(12, MainDatabase.getInstance().getOpenHelper().getWritableDatabase().getVersion());
	}

	@Test
	public void version1MigratesThroughOneToThree() {
		writeFile("main.db", 1);
		// The app component's builder registers every migration, so Room takes 1→3.
		assertEquals(12, MainDatabase.getInstance().getOpenHelper().getWritableDatabase().getVersion());
	}

	@Test
	public void version1MigratesThroughTrails() {
		writeFile("steps.db", 1);
		MainDatabase database = Room.databaseBuilder(context, MainDatabase.class, "steps.db")
				.addMigrations(MainDatabase.MIGRATION_1_2, MainDatabase.MIGRATION_2_3,
						MainDatabase.MIGRATION_3_4, MainDatabase.MIGRATION_4_5, MainDatabase.MIGRATION_5_6,
						MainDatabase.MIGRATION_6_7, MainDatabase.MIGRATION_7_8, MainDatabase.MIGRATION_8_9,
						MainDatabase.MIGRATION_9_10, MainDatabase.MIGRATION_10_11, MainDatabase.MIGRATION_11_12)
				.build();
		SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
		assertEquals(12, db.getVersion());
		Cursor trails = db.query("SELECT name FROM sqlite_master WHERE name = ?", new Object[]{"trails"});
		assertEquals(0, trails.getCount());
		trails.close();
		database.close();
	}

	// A plain file at the given version. At version 1 it holds none of the tables the migrations touch.
	private void writeFile(String name, int version, String... statements) {
		context.getDatabasePath(name).getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(name), null);
		for (String sql : statements) {
			db.execSQL(sql);
		}
		db.setVersion(version);
		db.close();
	}
}
