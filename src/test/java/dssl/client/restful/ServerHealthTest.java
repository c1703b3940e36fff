/*
 * Checks how a connected stub server's health is fetched, stored in Settings under the server's
 * connection key and announced to subscribers. It also covers answers that deny access and a
 * server that stops answering. Each test calls updateHealth with a fresh request and then waits on
 * Settings, since the answer arrives later.
 */
package dssl.client.restful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import dssl.client.StoredServerHarness;
import dssl.client.eventbus.Subscribe;
import dssl.client.events.RegistratorItemEvent;
import dssl.client.stubs.videoserver.VideoServerStub;

/** Health of a connected server. */
@RunWith(RobolectricTestRunner.class)
public class ServerHealthTest {
	private final StoredServerHarness fixture = new StoredServerHarness(
			new VideoServerStub.Channel("c1", "Gate"), new VideoServerStub.Channel("c2", "Yard"));

	@After
	public void close() {
		fixture.close();
	}

	private Health fetchHealth(Server server) {
		// Removing the stored health first makes the wait below end only on the answer to this
		// request, not on a health stored earlier.
		Settings settings = StoredServerHarness.app().getSettings();
		settings.removeServerHealths(server);
		server.updateHealth(server.makeRequest());
		StoredServerHarness.await("the condition", () -> settings.getServerHealth(server.connectionKey()) != null);
		return settings.getServerHealth(server.connectionKey());
	}

	@Test
	public void healthIsFetchedStoredAndAnnounced() throws Exception {
		Server server = fixture.connected();
		// Holds the announced event so the wait below can see it once the subscriber has run.
		AtomicReference<RegistratorItemEvent> announced = new AtomicReference<>();
		server.getEventSubscription().subscribe(new Object() {
			@Subscribe(tagged = Subscribe.Tags.Update)
			public void onItem(RegistratorItemEvent event) {
				announced.set(event);
			}
		});
		fixture.stub.setHealth("disks", 0);
		fixture.stub.setHealth("cpu_load", 37.5);
		// With c2 offline, the stub reports two enabled cameras and one online, as asserted below.
		fixture.stub.channel("c2").online = false;

		Health health = fetchHealth(server);
		assertEquals(0, health.disks);
		assertEquals(1, health.server);
		assertEquals(37.5, health.cpu, 0);
		assertEquals(2, health.cameras_enabled);
		assertEquals(1, health.cameras_online);
		assertFalse(health.access_denied);
		StoredServerHarness.await("the condition", () -> announced.get() != null);
		// The event carries the very Health object stored in Settings, not an equal copy.
		assertSame(health, announced.get().health);
		assertEquals(fixture.stub.name(), announced.get().title);
	}

	@Test
	public void accessDeniedStoresAnUnknownHealthFlaggedDenied() throws Exception {
		Server server = fixture.connected();
		fixture.stub.setHealthDenied(true);

		Settings settings = StoredServerHarness.app().getSettings();
		server.updateHealth(server.makeRequest());
		// The flag is part of the wait, since any health stored without it would end a plain null
		// check.
		StoredServerHarness.await("the condition", () -> {
			Health health = settings.getServerHealth(server.connectionKey());
			return health != null && health.access_denied;
		});
		Health health = settings.getServerHealth(server.connectionKey());
		// A denied answer stores -1 for the counts, yet the server stays online.
		assertEquals(-1, health.server);
		assertEquals(-1, health.cameras_enabled);
		assertTrue(server.isOnline());
	}

	@Test
	public void healthIsDroppedWhenTheServerStopsAnswering() throws Exception {
		Server server = fixture.connected();
		fetchHealth(server);
		fixture.stub.setOnline(false);

		server.updateHealth(server.makeRequest());
		StoredServerHarness.await("the condition", () -> !server.isOnline());
		// Going offline removes the stored health rather than keeping the last one.
		assertNull(StoredServerHarness.app().getSettings().getServerHealth(server.connectionKey()));
	}
}
