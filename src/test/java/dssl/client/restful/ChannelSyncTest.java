/*
 * Checks how a stub video server's channel list reaches Settings and the channel table. Each test
 * builds a harness around a stub with two local channels, one remote channel of a branch server
 * and one channel marked as a zombie, and takes the connected server. It then reads Settings and
 * the rows from channelRows. The second test changes the stub's list and turns the server off and
 * on so the next list is fetched, then checks which channels became lost or live again.
 */
package dssl.client.restful;

import static dssl.client.StoredServerHarness.app;
import static dssl.client.StoredServerHarness.await;
import static dssl.client.StoredServerHarness.channelRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dssl.client.StoredServerHarness;
import dssl.client.stubs.videoserver.VideoServerStub;

@RunWith(RobolectricTestRunner.class)
public class ChannelSyncTest {
	private StoredServerHarness harness;
	private String guid;

	@Before
	public void start() throws Exception {
		harness = new StoredServerHarness(new VideoServerStub.Channel("cam-1", "Gate"),
				new VideoServerStub.Channel("cam-2", "Yard"),
				new VideoServerStub.Channel("cam-r", "Branch door").remote("branch-guid", "Branch"),
				new VideoServerStub.Channel("cam-z", "Old hall"));
		// A zombie channel is listed by the stub, yet it must stay out of the server's channels
		// and be stored as lost, as the first test checks.
		harness.stub.setZombie("cam-z", true);
		guid = harness.stub.guid();
	}

	@After
	public void stop() {
		harness.close();
	}

	@Test
	public void channelsAreSyncedIntoSettingsAndTheDatabase() {
		Server server = harness.connected();
		Settings settings = app().getSettings();

		assertEquals(Set.of("cam-1", "cam-2", "cam-r"), server.getServerChannels().keySet());
		assertEquals(harness.stub.name(), settings.getChannel(new ChannelId("cam-1", guid)).parentDeviceName);
		// A remote channel's key joins the channel id, the local server GUID after @LSID- and the
		// remote server's GUID after @RSID-.
		Channel remote = server.getChannel("cam-r@LSID-" + guid + "@RSID-branch-guid");
		assertEquals("Branch", remote.parentDeviceName);
		assertTrue(settings.getLostChannel(new ChannelId("cam-z", guid)).isLost());
		// The rows are written after the channel list arrives, so the test waits for all four
		// before comparing; the zombie's row is the only one with 1 in its second field.
		await("four channel rows", () -> channelRows().size() == 4);
		assertEquals(List.of("cam-1|0|0||0.0", "cam-2|0|0||0.0", "cam-r|0|0|branch-guid|0.0", "cam-z|1|0||0.0"),
				channelRows());
	}

	@Test
	public void vanishedChannelBecomesLostAndKeepsItsPreferences() {
		Server server = harness.connected();
		Settings settings = app().getSettings();
		ChannelId yard = new ChannelId("cam-2", guid);
		Channel channel = settings.getChannel(yard);
		channel.setFavourite(true);
		channel.setMute(true);
		channel.updateRatioValue(1.5f);
		await("the ratio saved", () -> app().getContext().getSharedPreferences("RatioPrefs", 0).contains("cam-2"));

		harness.stub.removeChannel("cam-2");
		harness.stub.setZombie("cam-z", false);
		// Disabling and then enabling the server makes it fetch the channel list again.
		server.disable();
		server.enable();
		ChannelId hall = new ChannelId("cam-z", guid);
		await("the next channel list", () -> settings.getLostChannel(yard) != null && settings.getLostChannel(hall) == null);

		LostChannel lost = (LostChannel) settings.getLostChannel(yard);
		assertTrue(lost.getRemoved());
		assertEquals(1.5f, lost.ratio_value, 0);
		assertTrue(lost.isMuted());
		assertTrue(Channel.isFavourite(lost.id));
		assertNull(settings.getChannel(yard));
		assertEquals("a zombie listed again is live", "Old hall", settings.getChannel(hall).name);
		// The lost channel's row keeps its ratio 1.5, and both flags after its id turn from 0 to
		// 1.
		await("the lost channel's row", () -> channelRows().contains("cam-2|1|1||1.5"));
		assertEquals(List.of("cam-1|0|0||0.0", "cam-2|1|1||1.5", "cam-r|0|0|branch-guid|0.0", "cam-z|0|0||0.0"),
				channelRows());
	}
}
