/*
 * Checks how NavigationUtils.getScreenWrapperFromDestination turns each Destination into a wrapper
 * holding a screen. The open helper builds the wrapper, checks the screen's class and that no
 * navigation params were attached, and checks section_number against the expected layout. It then
 * returns the arguments bundle so each test can read the keys the destination wrote. Objects
 * passed in are compared with assertSame, since a bundle that has not been parcelled hands back
 * the same instance. Only GroupedWall and VideoPager carry navigation params, so they are checked
 * without open.
 */
package dssl.client.navigation

import android.os.Bundle
import dssl.client.R
import dssl.client.billing.ScreenAccountManagement
import dssl.client.channelsgroup.model.ChannelsGroup
import dssl.client.channelsgroup.ui.ScreenChannelsGroup
import dssl.client.db.data.alarms.Alarm
import dssl.client.db.data.alarms.AlarmProcessingInfo
import dssl.client.db.entity.alarms.AlarmWithPendingUpdatesView
import dssl.client.models.AlarmStatus
import dssl.client.modules.ui.ScreenModulesAdaptive
import dssl.client.myservices.ui.ScreenMyServices
import dssl.client.navigation.NavigationUtils.Destination
import dssl.client.news.ui.NewsFeedScreen
import dssl.client.news.ui.NewsScreen
import dssl.client.restful.ChannelId
import dssl.client.restful.Template
import dssl.client.screens.Screen
import dssl.client.screens.ScreenCloud
import dssl.client.screens.ScreenReview
import dssl.client.screens.ScreenSetup
import dssl.client.screens.ScreenVideoPager
import dssl.client.screens.alarms.categories.ScreenAlarmCategories
import dssl.client.screens.alarms.content.ScreenAlarmContent
import dssl.client.screens.alarms.details.ScreenAlarmDetails
import dssl.client.screens.alarms.list.ScreenAlarms
import dssl.client.screens.archive.ScreenArchive
import dssl.client.screens.cloud.CloudRegistrationUserData
import dssl.client.screens.cloud.ScreenCloudRegistration
import dssl.client.screens.cloud.ScreenCloudRegistrationForms
import dssl.client.screens.cloud.ScreenLegalUserPaymentDetails
import dssl.client.screens.cloudchannel.ScreenChannelSetup
import dssl.client.screens.cloudchannel.ScreenSubscriptionChannelInfo
import dssl.client.screens.cloudchannel.history.HealthHistoryTableView
import dssl.client.screens.cloudchannel.tariffs.PaymentRequestDone
import dssl.client.screens.cloudchannel.tariffs.PaymentRequestScreen
import dssl.client.screens.cloudchannel.tariffs.ScreenChannelTariffChange
import dssl.client.screens.editor.ScreenTemplateEditor
import dssl.client.screens.legal.ScreenLegalEntityBilling
import dssl.client.screens.wall.Wall2
import dssl.client.screens.wall.WallAdapter
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Every Destination opens its screen with its arguments. */
@RunWith(RobolectricTestRunner::class)
class NavigationUtilsTest {

    /**
     * Shared by the channel tests so that assertSame can show this very instance reached the
     * bundle.
     */
    private val channel = ChannelId("ch1", "srv1")

    /** Opens the destination, checks the screen's class and that no params reach the wrapper. */
    private inline fun <reified T : Screen> open(destination: Destination, layout: Int? = null): Bundle {
        val wrapper = NavigationUtils.getScreenWrapperFromDestination(destination)
        // The reified type makes the is-check possible. The message is the name of the class
        // actually built, so a failure names the wrong screen.
        assertTrue(wrapper.screen.javaClass.name, wrapper.screen is T)
        assertNull(wrapper.navigationParams)
        val args = wrapper.screen.requireArguments()
        // Screen reads the section (its layout) from the arguments when its view is created.
        if (layout == null) assertNotEquals(0, args.getInt("section_number")) else assertEquals(layout, args.getInt("section_number"))
        return args
    }

    @Test
    fun destinationsWithoutArguments() {
        // A plain Wall writes no group, unlike GroupedWall below.
        open<Wall2>(Destination.Wall, R.layout.screen_wall).also { assertNull(it.getSerializable("group")) }
        open<ScreenSetup>(Destination.Setup, R.layout.screen_setup)
        // Review and CloudLogin are checked only for their class and a non-zero section.
        open<ScreenReview>(Destination.Review)
        open<ScreenCloud>(Destination.CloudLogin)
        open<ScreenAccountManagement>(Destination.AccountManagement, R.layout.screen_account_management)
        open<ScreenLegalEntityBilling>(Destination.LegalEntityBilling, R.layout.screen_legal_entity_billing)
        open<ScreenLegalUserPaymentDetails>(Destination.LegalUserPaymentDetails, R.layout.screen_legal_user_payment_details)
        open<ScreenModulesAdaptive>(Destination.ModulesAdaptive, R.layout.screen_modules_adaptive)
        open<ScreenMyServices>(Destination.MyServices, R.layout.screen_my_services)
        open<NewsFeedScreen>(Destination.NewsFeed, R.layout.screen_news_feed)
        open<ScreenCloudRegistrationForms>(Destination.CloudRegistrationForms, R.layout.screen_cloud_registration_forms)
        open<PaymentRequestScreen>(Destination.PaymentRequest, R.layout.screen_payment_request)
    }

    @Test
    fun channelDestinationsKeepTheChannel() {
        // Each of these destinations puts the channel under channel_id unchanged.
        assertSame(channel, open<ScreenChannelTariffChange>(Destination.ChannelTariffChange(channel), R.layout.screen_channel_tariff_change).getParcelable("channel_id"))
        assertSame(channel, open<ScreenSubscriptionChannelInfo>(Destination.SubscriptionChannelInfo(channel), R.layout.screen_subscription_channel_info).getParcelable("channel_id"))
        assertSame(channel, open<HealthHistoryTableView>(Destination.HealthHistoryTable(channel), R.layout.screen_health_history).getParcelable("channel_id"))
        open<ScreenArchive>(Destination.Archive(channel, true, false), R.layout.screen_archive).also {
            assertSame(channel, it.getParcelable("channel_id"))
            assertTrue(it.getBoolean("hq"))
            // containsKey is needed because getBoolean also returns false for a missing key, so
            // this shows that hw is written as false.
            assertTrue(it.containsKey("hw") && !it.getBoolean("hw"))
        }
        open<ScreenChannelSetup>(Destination.ChannelSetup(channel), R.layout.screen_channel_setup).also {
            assertSame(channel, it.getParcelable("channel_id"))
            // Without a second argument, no default_screen is written.
            assertNull(it.getSerializable("default_screen"))
        }
        val tariff = ScreenChannelSetup.ChannelSettingsScreens.TARIFF
        // With a second argument, the enum value is stored under default_screen; the layout is not
        // checked here.
        assertSame(tariff, open<ScreenChannelSetup>(Destination.ChannelSetup(channel, tariff)).getSerializable("default_screen"))
    }

    @Test
    fun otherDestinationsKeepTheirArguments() {
        // getLong returns 0 for a key that holds an int, so 7L shows the id is stored as a long.
        assertEquals(7L, open<NewsScreen>(Destination.News(7), R.layout.screen_news).getLong("latest_news_id"))
        // The guid goes under channel_id here, but under channel_guid for Alarms below.
        assertEquals("ch-guid", open<ScreenAlarmCategories>(Destination.AlarmCategories("ch-guid"), R.layout.screen_alarm_categories).getString("channel_id"))
        assertEquals(42L, open<ScreenAlarmDetails>(Destination.AlarmDetails(42), R.layout.screen_alarm_details).getLong("alarm_id"))
        open<ScreenAlarms>(Destination.Alarms(3, "ch-guid"), R.layout.screen_alarms).also {
            assertEquals(3L, it.getLong("alarm_category_id"))
            assertEquals("ch-guid", it.getString("channel_guid"))
        }
        // Only what the alarm's view needs is filled in; its first value, 11, is the id the
        // content screen should receive.
        val alarm = Alarm(AlarmWithPendingUpdatesView(11, 3, "user", 0, 0, "dev", null, null, null, null, false, null,
            AlarmProcessingInfo(false, AlarmStatus.New)), emptyList(), emptyList(), emptyList())
        open<ScreenAlarmContent>(Destination.AlarmContent(alarm, 2), R.layout.screen_alarm_content).also {
            // The bundle holds the alarm's id rather than the Alarm object.
            assertEquals(11L, it.getLong("alarm_id"))
            assertEquals(2, it.getInt("content_index"))
        }
        val group = ChannelsGroup("Entrance")
        assertSame(group, open<ScreenChannelsGroup>(Destination.ChannelsGroup(group), R.layout.screen_channels_group).getSerializable("channels_group"))
        val user = CloudRegistrationUserData("user@example.com")
        assertSame(user, open<ScreenCloudRegistration>(Destination.CloudRegistration(user), R.layout.screen_cloud_registration).getSerializable("user_data"))
        assertTrue(open<PaymentRequestDone>(Destination.PaymentRequestDone(true), R.layout.screen_payment_request_done).getBoolean("is_error"))
        // The template editor is checked only for its class and a non-zero section.
        open<ScreenTemplateEditor>(Destination.TemplateEditor(Template(), "Edit"))
    }

    @Test
    fun groupedWallAndVideoPagerKeepTheirParams() {
        // The same params object goes to both wrappers, so assertSame can show it is passed
        // through as the same instance.
        val params = Screen.NavigationParams().apply { tag = "grouped"; replaceScreen = false }
        val group = WallAdapter.Group("Yard")
        val wall = NavigationUtils.getScreenWrapperFromDestination(Destination.GroupedWall(group, 2, 3, params))
        assertTrue(wall.screen is Wall2)
        assertSame(params, wall.navigationParams)
        wall.screen.requireArguments().also {
            // A grouped wall uses the same layout as the plain Wall.
            assertEquals(R.layout.screen_wall, it.getInt("section_number"))
            assertSame(group, it.getSerializable("group"))
            assertEquals(2, it.getInt("column_count_portrait"))
            assertEquals(3, it.getInt("column_count_landscape"))
        }

        // The start index is 1, so a missing key, which getInt reads as 0, would fail the check
        // below.
        val ids = arrayOf(channel, ChannelId("ch2", "srv1"))
        val pager = NavigationUtils.getScreenWrapperFromDestination(Destination.VideoPager(ids, 1, false, params))
        assertTrue(pager.screen is ScreenVideoPager)
        assertSame(params, pager.navigationParams)
        pager.screen.requireArguments().also {
            assertEquals(R.layout.screen_video_pager, it.getInt("section_number"))
            assertArrayEquals(ids, it.getParcelableArray("channel_ids"))
            assertEquals(1, it.getInt("start_index"))
            // As with hw above, containsKey shows that false was written rather than left out.
            assertTrue(it.containsKey("animate_hamburger_on_dismiss") && !it.getBoolean("animate_hamburger_on_dismiss"))
        }
        // Without params the pager's wrapper has none, and the hamburger animates by default.
        val plain = NavigationUtils.getScreenWrapperFromDestination(Destination.VideoPager(ids, 0, params = null))
        assertNull(plain.navigationParams)
        // getBoolean returns false for a missing key, so true here shows the default is written
        // into the bundle.
        assertTrue(plain.screen.requireArguments().getBoolean("animate_hamburger_on_dismiss"))
    }
}
