/*
 * Checks that the Room database reaches schema version 12 from the app's own file, from a fresh
 * file, and from version 1 along two sets of migrations. Each file-based test first calls
 * writeFile to leave a plain SQLite file at a chosen user version. It then calls open, which
 * builds a separate Room instance over that file with the given migrations and opens it for
 * writing; that is when Room creates or migrates the schema.
 */
package dssl.client.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainDatabaseTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void appComponentOpensTheDatabaseAtVersion12() {
		// getInstance is the app's own instance over its own file, so this checks the version the
		// running app ends up with.
		assertEquals(12, MainDatabase.getInstance().getOpenHelper().getWritableDatabase().getVersion());
	}

	@Test
	public void freshDatabaseMatchesItsValidation() {
		// Room validates a new file only when it is not empty, so a table it does not know is
		// there before createAllTables runs.
		writeFile("fresh.db", 0, "CREATE TABLE unrelated (x INTEGER)");
		assertEquals(12, open("fresh.db", ALL).getVersion());
	}

	@Test
	public void version1MigratesThroughOneToThree() {
		writeFile("direct.db", 1);
		// With every migration registered, as the app component registers them, Room takes 1→3.
		assertEquals(12, open("direct.db", ALL).getVersion());
	}

	@Test
	public void version1MigratesThroughTrails() {
		writeFile("steps.db", 1);
		// Only the single-step migrations are given here, so Room must chain 1→2→3 and onward to
		// 12. The query below then asserts that no object named trails is left in sqlite_master.
		SupportSQLiteDatabase db = open("steps.db", MainDatabase.MIGRATION_1_2, MainDatabase.MIGRATION_2_3,
				MainDatabase.MIGRATION_3_4, MainDatabase.MIGRATION_4_5, MainDatabase.MIGRATION_5_6,
				MainDatabase.MIGRATION_6_7, MainDatabase.MIGRATION_7_8, MainDatabase.MIGRATION_8_9,
				MainDatabase.MIGRATION_9_10, MainDatabase.MIGRATION_10_11, MainDatabase.MIGRATION_11_12);
		assertEquals(12, db.getVersion());
		Cursor trails = db.query("SELECT name FROM sqlite_master WHERE name = ?", new Object[]{"trails"});
		assertEquals(0, trails.getCount());
		trails.close();
	}

	/**
	 * Holds both the two-step path through version 2 and the direct 1_3 migration, so a version-1
	 * file has two routes to version 3.
	 */
	private static final Migration[] ALL = {MainDatabase.MIGRATION_1_2, MainDatabase.MIGRATION_2_3,
			MainDatabase.MIGRATION_1_3, MainDatabase.MIGRATION_3_4, MainDatabase.MIGRATION_4_5,
			MainDatabase.MIGRATION_5_6, MainDatabase.MIGRATION_6_7, MainDatabase.MIGRATION_7_8,
			MainDatabase.MIGRATION_8_9, MainDatabase.MIGRATION_9_10, MainDatabase.MIGRATION_10_11,
			MainDatabase.MIGRATION_11_12};

	// The app opens its own file at start, so these checks use files of their own.
	private SupportSQLiteDatabase open(String name, Migration... migrations) {
		// The instance is never closed. getWritableDatabase makes Room open the file now, so a
		// failing migration or validation fails the test at this call.
		return Room.databaseBuilder(context, MainDatabase.class, name).addMigrations(migrations).build()
				.getOpenHelper().getWritableDatabase();
	}

	// A plain file at the given version. At version 1 it holds none of the tables the migrations touch.
	private void writeFile(String name, int version, String... statements) {
		// openOrCreateDatabase needs the databases directory to exist, and it may not exist before
		// anything has been opened.
		context.getDatabasePath(name).getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(name), null);
		for (String sql : statements) {
			db.execSQL(sql);
		}
		// Stored as SQLite's user_version, which Room reads as the file's starting version; 0
		// makes Room treat the file as new.
		db.setVersion(version);
		db.close();
	}
}
