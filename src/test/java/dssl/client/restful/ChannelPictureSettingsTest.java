/*
 * Checks that a connected server's flip, rotation and aspect ratio for channel c1 are read from
 * the stub into the client's Channel. It also checks that a fixed ratio survives conversion to the
 * stored model and back. The stub's values are set first, then updateFliprotate and updateRatio
 * fetch them, each wrapped in a Completable.
 */
package dssl.client.restful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import dssl.client.StoredServerHarness;
import dssl.client.network.handlers.CompletableHandler;
import dssl.client.stubs.videoserver.VideoServerStub;
import io.reactivex.Completable;
import io.reactivex.observers.TestObserver;

/** Flip, rotate and aspect ratio of a channel of a connected server. */
@RunWith(RobolectricTestRunner.class)
public class ChannelPictureSettingsTest {
	private final StoredServerHarness fixture = new StoredServerHarness(new VideoServerStub.Channel("c1", "Gate"));

	@After
	public void close() {
		fixture.close();
	}

	private Channel channel(Server server) {
		return StoredServerHarness.app().getSettings().getServerChannels(server.id).get("c1");
	}

	@Test
	public void flipRotateAndRatioAreFetchedAndApplied() throws Exception {
		Server server = fixture.connected();
		ChannelId id = channel(server).id;
		fixture.stub.setFlip("c1", "hmirror");
		fixture.stub.setRotate("c1", "rotate270");
		fixture.stub.setAspectRatio("c1", "4:3");

		// andThen starts the ratio fetch only after the flip and rotate fetch completes.
		TestObserver<Void> fetched = Completable.create(emitter -> server.updateFliprotate(id, new CompletableHandler(emitter)))
				.andThen(Completable.create(emitter -> server.updateRatio(id, new CompletableHandler(emitter)))).test();
		fetched.awaitTerminalEvent(10, TimeUnit.SECONDS);
		fetched.assertComplete();

		Channel channel = channel(server);
		// The stub's hmirror arrives as OPERATION_FLIP_V.
		assertEquals(Channel.FlipOperations.OPERATION_FLIP_V, channel.flip_operation);
		assertEquals(Channel.RotateOperations.OPERATION_ROTATE_270, channel.rotate_operation);
		assertTrue(channel.have_fliprotate);
		assertEquals(Channel.AspectRatio.RATIO_FIXED, channel.aspect_ratio_type);
		// The 4:3 setting is read as the float 4/3 and compared with a small tolerance.
		assertEquals(4f / 3f, channel.ratio_value, 1e-6);
		// A round trip through toModel and fromModel keeps both the fixed ratio type and its
		// value.
		Channel stored = Channel.fromModel(channel.toModel());
		assertEquals(Channel.AspectRatio.RATIO_FIXED, stored.aspect_ratio_type);
		assertEquals(4f / 3f, stored.ratio_value, 1e-6);
	}

	@Test
	public void anAutomaticRatioFromTheServerUnfixesTheChannel() throws Exception {
		// Set before connecting, so the connection already loads a fixed ratio.
		fixture.stub.setAspectRatio("c1", "16:9");
		Server server = fixture.connected();
		assertEquals(Channel.AspectRatio.RATIO_FIXED, channel(server).aspect_ratio_type);
		// Changed on the stub only; the client stays fixed until updateRatio reads the new value.
		fixture.stub.setAspectRatio("c1", "auto");

		TestObserver<Void> fetched = Completable.create(emitter -> server.updateRatio(channel(server).id, new CompletableHandler(emitter))).test();
		fetched.awaitTerminalEvent(10, TimeUnit.SECONDS);
		fetched.assertComplete();
		assertEquals(Channel.AspectRatio.RATIO_AUTO, channel(server).aspect_ratio_type);
	}
}
