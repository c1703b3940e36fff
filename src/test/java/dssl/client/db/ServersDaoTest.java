/*
 * Exercises ServersDao against an in-memory Room database: inserting and updating servers, finding
 * them by guid and type, by address and port, or through a cloud user, removing unused local
 * servers, and watching fingerprint changes. Each test instance builds its own database and close
 * drops it, so no rows carry over between tests. Rows in tables the DAO does not write are added
 * with raw SQL through write.
 */
package dssl.client.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.room.Room;
import androidx.sqlite.db.SupportSQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import dssl.client.db.dao.ServersDao;
import dssl.client.db.data.ServerStatistics;
import dssl.client.db.entity.CloudUserEntity;
import dssl.client.db.entity.ServerEntity;
import io.reactivex.subscribers.TestSubscriber;

@RunWith(RobolectricTestRunner.class)
public class ServersDaoTest {
	/**
	 * Main-thread queries are allowed because every test calls blockingGet on the test thread.
	 */
	private final MainDatabase database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), MainDatabase.class)
			.allowMainThreadQueries()
			.build();
	private final ServersDao dao = database.getServersDao();

	@After
	public void close() {
		database.close();
	}

	@Test
	public void serversAreStoredUpdatedAndFound() {
		dao.insert(server(1, "guid-1", "cloud_trassir", 80, true, "fp"));
		dao.insert(server(2, "guid-2", "registrator", 3080, false, null));
		// Replaces row 2 as a whole, including its name and statistics, before updateServerGuid
		// changes only its guid.
		dao.update(new ServerEntity(2, "guid-2", "registrator", "renamed", "c", "127.0.0.1", 3080, null,
				"u", "p", null, null, false, false, true, false, new ServerStatistics(5, 0.5)));
		dao.updateServerGuid(2, "guid-3");

		// Port 3080 picks out row 2, since both servers share the host 127.0.0.1.
		ServerEntity local = dao.getLocalServer("127.0.0.1", 3080).blockingGet();
		assertEquals("renamed", local.getName());
		assertEquals("guid-3", local.getServerGuid());
		assertEquals(new ServerStatistics(5, 0.5), local.getServerStatistics());
		assertEquals(1, dao.getServer("guid-1", "cloud_trassir").blockingGet().getId());
		// Only server 1 was inserted with added set to true, so the list has one entry.
		assertEquals(1, dao.getAddedServers().blockingGet().size());
	}

	@Test
	public void cloudServersAreFoundThroughTheirUser() {
		dao.insert(server(1, "guid-1", "cloud_trassir", 80, true, null));
		database.getCloudUsersDao().insertIfEmpty(new CloudUserEntity("user", 0));
		// A second insert for the same user is refused with -1, so the user table keeps one row.
		// The raw insert below refers to cloud user 1 and server 1.
		assertEquals(-1, database.getCloudUsersDao().insertIfEmpty(new CloudUserEntity("user", 0)));
		write("INSERT INTO cloud_server_offline_capabilities (cloud_user_id, server_id, serialized_trails) VALUES (?, ?, ?)", 1, 1, "trail");

		assertEquals(1, dao.getTrailedCloudServers("user").blockingGet().size());
		assertEquals(1, dao.getCloudServers("user", true).blockingGet().size());
		assertEquals(0, dao.getCloudServers("user", false).blockingGet().size());
	}

	@Test
	public void unusedLocalServersAreRemoved() {
		dao.insert(server(1, "guid-1", "registrator", 80, false, null));
		dao.insert(server(2, "guid-2", "registrator", 81, false, null));
		write("INSERT INTO templates (id, name, pattern) VALUES (?, ?, ?)", 1, "t", "1x1");
		// Only server 2 is referred to by a template channel, whose id ends in guid-2, and only
		// server 2 survives the removal below.
		write("INSERT INTO template_channels (template_id, channel_id, position) VALUES (?, ?, ?)", 1, "ch@LSID-guid-2", "0");

		dao.removeUnusedLocalServers();

		assertNull(dao.getServer(1).blockingGet());
		assertEquals("guid-2", dao.getServer(2).blockingGet().getServerGuid());
	}

	@Test
	public void fingerprintUpdatesAreObserved() {
		dao.insert(server(1, "guid-1", "cloud_trassir", 80, true, "fp-1"));
		// The subscriber first gets the stored fingerprint, so awaitCount(1) waits for fp-1 before
		// the update, and the update then emits fp-2.
		TestSubscriber<String> fingerprints = dao.getFingerprintUpdates("guid-1").test();
		fingerprints.awaitCount(1);

		dao.updateFingerprint("guid-1", "fp-2");

		fingerprints.awaitCount(2);
		fingerprints.assertValues("fp-1", "fp-2");
		fingerprints.dispose();
	}

	private void write(String sql, Object... args) {
		SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
		db.execSQL(sql, args);
	}

	private static ServerEntity server(int id, String guid, String type, int sdkPort, boolean added, String fingerprint) {
		return new ServerEntity(id, guid, type, "server " + id, "c", "127.0.0.1", sdkPort, null, "u", "p",
				fingerprint, null, false, false, added, added, new ServerStatistics(0, 0.0));
	}
}
