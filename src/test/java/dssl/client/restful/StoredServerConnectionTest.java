/*
 * Follows a stored server through connecting at start against a stub, a failed login, and going
 * offline and being retried. The harness starts a stub with one channel and a fixed version.
 * connected() and connectAtStart hand back the app's server, whose availability states, session
 * events and the stub's request log the tests then watch. Timed retries run only when the test
 * advances the paused main looper, so idleFor sets when a retry can happen.
 */
package dssl.client.restful;

import static dssl.client.StoredServerHarness.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dssl.client.StoredServerHarness;
import dssl.client.eventbus.Subscribe;
import dssl.client.events.SessionAvailableEvent;
import dssl.client.network.handlers.CompletableHandler;
import dssl.client.stubs.videoserver.VideoServerStub;
import io.reactivex.Completable;
import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class StoredServerConnectionTest {
	private StoredServerHarness harness;

	@Before
	public void start() throws Exception {
		harness = new StoredServerHarness(new VideoServerStub.Channel("cam-1", "Gate"));
		// The server shows this as version, which is the name joined to the first two numbers, and
		// as versionSDK, which is the third number.
		harness.stub.setVersion("Trassir", 4, 4, 7, "sp2", "gp1");
	}

	@After
	public void stop() {
		harness.close();
	}

	@Test
	public void storedServerIsConnectedAtStart() {
		Server server = harness.connected();

		assertEquals(Server.AvailabilityState.AVAILABLE, server.getAvailability());
		assertTrue(server.isOnline());
		assertEquals("Trassir-4.4", server.version);
		assertEquals(7, server.versionSDK);
		assertEquals(harness.stub.name(), server.getName());
		assertEquals(harness.stub.guid(), server.id);
		assertEquals(harness.stub.videoPort(), server.getVideoPort());
		// A single attempt: the connection at start succeeded the first time.
		assertEquals(1, server.attemptConnectionCount);
	}

	@Test
	public void wrongPasswordLeavesTheServerInactive() {
		Server server = harness.connectAtStart("wrong");
		await("the login to fail", () -> server.getAvailability() == Server.AvailabilityState.INACTIVE_CONNECTION);

		assertFalse(server.isOnline());
		assertEquals("invalid username or password", server.last_error);
		// Eleven seconds of looper time pass without a second login, so a rejected password is not
		// retried.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(List.of("/login"), harness.stub.requestLog());
	}

	@Test
	public void serverThatStopsAnsweringGoesOfflineAndIsRetried() throws Exception {
		Server server = harness.connected();
		Events events = new Events();
		server.getEventSubscription().subscribe(events);
		List<Server.AvailabilityState> states = new CopyOnWriteArrayList<>();
		server.getAvailabilityUpdates().subscribe(states::add);

		harness.stub.setOnline(false);
		// Asking for channels while the stub is offline is what makes the lost connection known.
		server.updateChannelsInternal();
		await("the server to go offline", () -> events.failed.size() == 1);
		assertFalse(server.isOnline());
		assertNotNull(server.last_error);
		// States are recorded as they happen, so the wait needs the retry timeout to have appeared
		// and the latest state to be NOT_AVAILABLE.
		await("the retry state", () -> states.contains(Server.AvailabilityState.WAIT_RECONNECTING_TIMEOUT)
				&& states.get(states.size() - 1) == Server.AvailabilityState.NOT_AVAILABLE);

		harness.stub.setOnline(true);
		int sent = harness.stub.requestLog().size();
		// A request made while the server is not available fails at once and never reaches the
		// stub, as the unchanged request count below shows.
		TestObserver<Void> refused = Completable.create(e -> server.updateName(new CompletableHandler(e))).test();
		refused.awaitTerminalEvent(10, TimeUnit.SECONDS);
		refused.assertErrorMessage("Server not available.");
		// The retry timer runs on the main looper: 9 s of it send nothing, and one more second
		// brings the retry.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertEquals("nothing is sent before the retry is due", sent, harness.stub.requestLog().size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		await("the retry to connect", () -> server.getAvailability() == Server.AvailabilityState.AVAILABLE
				&& !events.complete.isEmpty());
		// The retry begins with a login, which is the first request after the count taken earlier.
		assertEquals("/login", harness.stub.requestLog().get(sent));
		assertEquals(2, server.attemptConnectionCount);
	}

	/**
	 * Collects SessionAvailableEvent by tag; the copy-on-write lists let the bus add to them while
	 * the test's waits read them.
	 */
	static class Events {
		final List<SessionAvailableEvent> failed = new CopyOnWriteArrayList<>();
		final List<SessionAvailableEvent> complete = new CopyOnWriteArrayList<>();

		@Subscribe(tagged = Subscribe.Tags.Failed)
		void onFailed(SessionAvailableEvent event) {
			failed.add(event);
		}

		@Subscribe(tagged = Subscribe.Tags.Complete)
		void onComplete(SessionAvailableEvent event) {
			complete.add(event);
		}
	}
}
