/*
 * Checks the GPIO outputs of channel c1 on a connected stub server: listing them with their
 * states, switching them, and picking up changes by polling, including after a failed poll. The
 * stub starts with output g1 low and g2 high. complete turns a callback-style call into a
 * Completable and waits for it to end. high reads an output's state from the client's GpioControl,
 * and gpioRequests counts the /gpio requests the stub has seen, which shows that polling is under
 * way.
 */
package dssl.client.restful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import dssl.client.StoredServerHarness;
import dssl.client.network.handlers.CompletableHandler;
import dssl.client.network.handlers.JsonResponseHandler;
import dssl.client.stubs.videoserver.VideoServerStub;
import dssl.client.video.GpioControl;
import io.reactivex.Completable;
import io.reactivex.observers.TestObserver;

/** The GPIO outputs of a channel of a connected server. */
@RunWith(RobolectricTestRunner.class)
public class ChannelGpioTest {
	private final StoredServerHarness fixture = new StoredServerHarness(new VideoServerStub.Channel("c1", "Gate")
			.gpioOutput("g1", "Door", false).gpioOutput("g2", "Light", true));

	@After
	public void close() {
		fixture.close();
	}

	private Channel channel(Server server) {
		// Looked up again on each call, from the app settings by server id.
		return StoredServerHarness.app().getSettings().getServerChannels(server.id).get("c1");
	}

	private static void complete(Consumer<JsonResponseHandler> request) {
		TestObserver<Void> done = Completable.create(emitter -> request.accept(new CompletableHandler(emitter))).test();
		done.awaitTerminalEvent(10, TimeUnit.SECONDS);
		// Fails if the request errors or does not end within 10 seconds.
		done.assertComplete();
	}

	private static boolean high(GpioControl gpio, String id) {
		for (GpioControl.Gpio output : gpio.gpio_connectors) {
			if (output.id.equals(id)) {
				return output.high;
			}
		}
		// An unknown id fails the test instead of reading as low.
		throw new AssertionError("no output " + id);
	}

	private long gpioRequests() {
		return fixture.stub.requestLog().stream().filter("/gpio"::equals).count();
	}

	@Test
	public void outputsAreListedSwitchedAndPolled() throws Exception {
		Server server = fixture.connected();
		Channel channel = channel(server);

		// There are two emissions: the first lacks the GPIO bit, and the second has it once the
		// outputs have been loaded into channel.gpio.
		List<Integer> capabilities = channel.asyncGetFullLiveCapabilities().test().awaitDone(10, TimeUnit.SECONDS).values();
		assertEquals(2, capabilities.size());
		assertEquals(0, capabilities.get(0) & Channel.CHANNEL_CAPABILITIES_GPIO);
		assertNotEquals(0, capabilities.get(1) & Channel.CHANNEL_CAPABILITIES_GPIO);
		GpioControl gpio = channel.gpio;
		assertEquals("Door", gpio.gpio_connectors.get(0).name);
		assertEquals("Light", gpio.gpio_connectors.get(1).name);
		assertFalse(high(gpio, "g1"));
		assertTrue(high(gpio, "g2"));

		complete(handler -> gpio.set_output_high("g1", handler));
		assertTrue(fixture.stub.gpioHigh("c1", "g1"));
		// The client's own copy is updated too, not only the stub.
		assertTrue(high(gpio, "g1"));
		complete(handler -> gpio.set_output_low("g1", handler));
		assertFalse(fixture.stub.gpioHigh("c1", "g1"));

		fixture.stub.setGpioHigh("c1", "g2", false); // switched by another client
		AtomicInteger updates = new AtomicInteger();
		// Setting a listener starts polling; the wait ends once a poll has read g2 as low and told
		// the listener.
		gpio.setGpioListener(updates::incrementAndGet);
		StoredServerHarness.await("the condition", () -> !high(gpio, "g2") && updates.get() > 0);
		// Cleared so that no listener outlives the test.
		gpio.setGpioListener(null);
	}

	@Test
	public void pollingGoesOnAfterAFailedPoll() throws Exception {
		Server server = fixture.connected();
		ChannelId id = channel(server).id;
		// Here the outputs are loaded with openGpioControl directly rather than through the
		// capabilities stream.
		complete(handler -> server.openGpioControl(id, handler));
		GpioControl gpio = channel(server).gpio;
		long before = gpioRequests();
		fixture.stub.setZombie("c1", true); // the server answers "channel not found"

		gpio.setGpioListener(() -> { });
		// Waits until at least one poll has reached the failing channel.
		StoredServerHarness.await("the condition", () -> gpioRequests() > before);
		fixture.stub.setZombie("c1", false);
		fixture.stub.setGpioHigh("c1", "g2", false);
		// A later poll still sees the change, so the failed poll did not end polling.
		StoredServerHarness.await("the condition", () -> !high(gpio, "g2"));
		gpio.setGpioListener(null);
	}

	@Test
	public void anUnknownChannelFailsAtOnce() throws Exception {
		Server server = fixture.connected();
		TestObserver<Void> opened = Completable.create(emitter ->
				server.openGpioControl(new ChannelId("missing", server.id), new CompletableHandler(emitter))).test();
		// No wait is needed, because the error is already there when test() returns.
		opened.assertError(error -> error.getMessage().contains("not found"));
	}
}
