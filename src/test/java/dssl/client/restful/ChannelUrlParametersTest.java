/*
 * Checks the query parameters that makeChannelRequestingParams builds for a channel. Local and
 * remote channels of a connected stub server name the server that owns them. Cloud camera channels
 * use p2p unless they are paid or lost, and channels of a cloud server or with an empty server id
 * get no server or this server. The harness is a field, so JUnit builds a fresh stub for each test
 * instance, and close stops it.
 */
package dssl.client.restful;

import static org.junit.Assert.assertEquals;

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

/** The channel= and server= parameters of local, remote and cloud channels. */
@RunWith(RobolectricTestRunner.class)
public class ChannelUrlParametersTest {
	private final StoredServerHarness fixture = new StoredServerHarness(
			new VideoServerStub.Channel("c1", "Gate"),
			new VideoServerStub.Channel("r1", "Branch gate").remote("branch-guid", "Branch").gpioOutput("g1", "Door", false));

	@After
	public void close() {
		fixture.close();
	}

	/** A channel of a cloud camera, made and stored as the program makes them. */
	private Channel cloudChannel(String deviceGuid) {
		// The camera comes from the app's cloud so that getStrongServer and getCameraByDeviceGuid
		// can find it; storing the channel under the camera's id makes it that camera's only
		// channel.
		CloudCamera camera = StoredServerHarness.app().getCloud().addCamera(deviceGuid);
		Channel channel = new Channel(camera, "cam");
		Server.Channels channels = new Server.Channels();
		channels.put(channel.id.getChannelId(), channel);
		StoredServerHarness.app().getSettings().setServerChannels(camera.id, channels);
		return channel;
	}

	@Test
	public void localRemoteAndCloudChannelsNameTheirServer() throws Exception {
		Server server = fixture.connected();
		Server.Channels channels = StoredServerHarness.app().getSettings().getServerChannels(server.id);
		assertEquals("channel=c1&server=" + fixture.stub.guid(), server.makeChannelRequestingParams(channels.get("c1").id));
		ChannelId remote = channels.get("r1").id;
		assertEquals("channel=r1&server=branch-guid", server.makeChannelRequestingParams(remote));

		// the server answers GPIO of a remote channel only when asked with the remote server's GUID
		TestObserver<Void> opened = Completable.create(emitter -> server.openGpioControl(remote, new CompletableHandler(emitter))).test();
		opened.awaitTerminalEvent(10, TimeUnit.SECONDS);
		opened.assertComplete();
		// Completing is not enough: the connector name Door shows that the stub's GPIO answer for
		// r1 was stored on the channel.
		assertEquals("Door", channels.get("r1").gpio.gpio_connectors.get(0).name);

		Channel cloud = cloudChannel("device-1");
		Server camera = StoredServerHarness.app().getSettings().getStrongServer(cloud.id);
		assertEquals("channel=cam&server=p2p", camera.makeChannelRequestingParams(cloud.id));
	}

	@Test
	public void aPaidOrLostCloudChannelIsNotAddressedPeerToPeer() throws Exception {
		Channel channel = cloudChannel("device-2");
		Server camera = StoredServerHarness.app().getCloud().getCameraByDeviceGuid("device-2");
		// Once a tariff is set, the server parameter is dropped while the service stays active.
		channel.tariff = "archive-7";
		assertEquals("channel=cam", camera.makeChannelRequestingParams(channel.id));

		channel.isActiveService = false;
		// An inactive service brings p2p back even with a tariff, unless the second argument is
		// false.
		assertEquals("channel=cam&server=p2p", camera.makeChannelRequestingParams(channel.id));
		assertEquals("channel=cam", camera.makeChannelRequestingParams(channel.id, false));

		channel.tariff = null;
		// With no tariff, a lost resource type alone also drops the server parameter.
		channel.resource_type = CloudResponseParser.ChannelResourceType.CHANNEL_LOST;
		assertEquals("channel=cam", camera.makeChannelRequestingParams(channel.id));
	}

	@Test
	public void aCloudServerChannelHasNoServerAndAnUnlistedOneTakesThisServer() throws Exception {
		Server server = fixture.connected();
		ChannelId cloudServerChannel = new ChannelId("c9", "cloud-server-guid");
		// A channel flagged as coming from a cloud server gets no server parameter, while an empty
		// server id is filled with the connected server's id.
		cloudServerChannel.fromCloudTrassir = true;
		assertEquals("channel=c9", server.makeChannelRequestingParams(cloudServerChannel));
		assertEquals("channel=c9&server=" + server.id, server.makeChannelRequestingParams(new ChannelId("c9", "")));
	}
}
