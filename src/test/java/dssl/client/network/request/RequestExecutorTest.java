/*
 * Checks how requests of a connected server are sent: in order on a shared queue, resent after a
 * new login when the session has expired, and held back when the device has no network. Each test
 * starts a harness with a stub video server holding one channel and connects a Server to it. The
 * stub's request log and counters are what the checks read. send wraps one request in a
 * Completable so a test can wait for it to end.
 */
package dssl.client.network.request;

import static dssl.client.StoredServerHarness.app;
import static dssl.client.StoredServerHarness.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dssl.client.R;
import dssl.client.StoredServerHarness;
import dssl.client.network.handlers.CompletableHandler;
import dssl.client.restful.Server;
import dssl.client.stubs.videoserver.VideoServerStub;
import io.reactivex.Completable;
import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class RequestExecutorTest {
	private StoredServerHarness harness;
	private Server server;

	@Before
	public void start() throws Exception {
		harness = new StoredServerHarness(new VideoServerStub.Channel("cam-1", "Gate"));
		server = harness.connected();
	}

	@After
	public void stop() {
		harness.close();
	}

	@Test
	public void requestsSharingAQueueRunOneAfterAnother() {
		// Connecting has already logged requests, so counts are taken from this point on.
		int sent = harness.stub.requestLog().size();
		// With each reply held for 150 ms, requests sent in parallel would overlap; a maxInFlight
		// of 1 shows that each waited for the one before.
		harness.stub.setReplyDelay(150);

		server.updateVersionInternal();
		server.updateNameInternal();
		server.updateChannelsInternal();

		await("three replies", () -> harness.stub.requestLog().size() == sent + 3);
		List<String> log = harness.stub.requestLog();
		assertEquals(List.of("/version", "/settings/name", "/channels"), log.subList(sent, log.size()));
		assertEquals(1, harness.stub.maxInFlight());
	}

	@Test
	public void expiredSessionIsRenewedAndTheRequestResent() {
		String oldSid = server.getCurrentSid();
		harness.stub.expireSessions();

		// The first request after expiry fails with the session error, and the server then clears
		// its session id.
		TestObserver<Void> expired = send(server::updateChannels);
		expired.awaitTerminalEvent(10, TimeUnit.SECONDS);
		expired.assertErrorMessage(Server.SESSION_EXPIRED_ERROR);
		await("the session id dropped", () -> server.getCurrentSid().isEmpty());

		int sent = harness.stub.requestLog().size();
		// Held replies keep the three requests below pending together, so sessionCount of 1 shows
		// they end up on one renewed session.
		harness.stub.setReplyDelay(200);
		server.updateNameInternal();
		TestObserver<Void> resent = send(request -> {
			request.setQueueName("Connections " + server.getName());
			server.updateChannels(request);
		});
		server.updateVersionInternal();
		resent.awaitTerminalEvent(10, TimeUnit.SECONDS);
		resent.assertComplete();
		assertTrue(harness.stub.requestLog().subList(sent, harness.stub.requestLog().size()).contains("/login"));
		assertNotEquals(oldSid, server.getCurrentSid());
		assertEquals(1, harness.stub.sessionCount());
	}

	@Test
	public void nothingIsSentWhileTheDeviceIsOffline() {
		int sent = harness.stub.requestLog().size();
		ConnectivityManager connectivity = (ConnectivityManager) app().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing Robolectric's active network info makes the device look offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);

		TestObserver<Void> noNetwork = send(server::updateChannels);
		noNetwork.awaitTerminalEvent(10, TimeUnit.SECONDS);
		noNetwork.assertErrorMessage(app().getContext().getString(R.string.server_error_not_available_network));
		// The unchanged log shows the request failed before it reached the stub.
		assertEquals(sent, harness.stub.requestLog().size());
	}

	/**
	 * Lets send take method references such as server::updateChannels, and lambdas that adjust the
	 * request before sending it.
	 */
	private interface Sender {
		void send(Request request);
	}

	/** Sends a request of the server through the given call; the observer ends with the request. */
	private TestObserver<Void> send(Sender sender) {
		// The request is made and sent only when test() subscribes. CompletableHandler then ends
		// the emitter with the request's result.
		return Completable.create(emitter -> {
			Request request = server.makeRequest();
			request.addHandler(new CompletableHandler(emitter));
			sender.send(request);
		}).test();
	}
}
