/*
 * Maps a navigation request, expressed as a Destination value, to the Screen instance that should
 * be shown and any navigation parameters that go with it. Callers build one of the Destination
 * subtypes with that screen's arguments and pass it to getScreenWrapperFromDestination. That
 * method builds a new screen through the matching factory and wraps it in a ScreenWrapper. The
 * mapping keeps no state, so every call returns a fresh screen, even for the same destination.
 */
package dssl.client.navigation

import dssl.client.billing.ScreenAccountManagement
import dssl.client.channelsgroup.model.DynamicChannelsGroup
import dssl.client.channelsgroup.ui.ScreenChannelsGroup
import dssl.client.db.data.alarms.Alarm
import dssl.client.modules.ui.ScreenModulesAdaptive
import dssl.client.myservices.ui.ScreenMyServices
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
import dssl.client.screens.cloudchannel.tariffs.PaymentRequestScreen
import dssl.client.screens.cloudchannel.tariffs.ScreenChannelTariffChange
import dssl.client.screens.editor.ScreenTemplateEditor
import dssl.client.screens.legal.ScreenLegalEntityBilling
import dssl.client.screens.wall.Wall2
import dssl.client.screens.wall.WallAdapter

class NavigationUtils {

    /**
     * Each subtype holds exactly the arguments its screen factory needs, and the companion method
     * forwards them unchanged. Because the class is sealed and the when in
     * getScreenWrapperFromDestination is used as an expression, adding a subtype without adding a
     * branch there fails to compile.
     */
    sealed class Destination {
        object Wall: Destination()
        object Review: Destination()
        class AlarmCategories(val channelId: String) : Destination()
        class ChannelTariffChange(val channelId: ChannelId) : Destination()
        object Setup: Destination()
        class News(val latestNewsId: Long) : Destination()
        object LegalEntityBilling: Destination()
        object LegalUserPaymentDetails: Destination()
        object AccountManagement: Destination()
        object ModulesAdaptive: Destination()
        object NewsFeed: Destination()
        object MyServices: Destination()
        class CloudRegistration(val userData: CloudRegistrationUserData) : Destination()
        object CloudLogin: Destination()
        object CloudRegistrationForms: Destination()
        object PaymentRequest: Destination()
        class PaymentRequestDone(val isError: Boolean) : Destination()
        class TemplateEditor(val template: Template, val title: String) : Destination()
        class Archive(val channelId: ChannelId, val hq: Boolean, val hw: Boolean) : Destination()
        class HealthHistoryTable(val channelId: ChannelId) : Destination()
        /**
         * When defaultScreen is left at its null default, null is passed straight to
         * ScreenChannelSetup.newInstance, so that factory decides which settings page opens first.
         */
        class ChannelSetup(val channelId: ChannelId, val defaultScreen: ScreenChannelSetup.ChannelSettingsScreens? = null) : Destination()
        class AlarmDetails(val alarmId: Long) : Destination()
        class Alarms(val alarmCategoryId: Long, val channelGuid: String) : Destination()
        class AlarmContent(val alarm: Alarm, val contentIndex: Int) : Destination()
        class ChannelsGroup(val channelsGroup: DynamicChannelsGroup) : Destination()
        /**
         * Of all the destinations, only this one and VideoPager carry navigation params, and here
         * they are required rather than nullable.
         */
        class GroupedWall(val group: WallAdapter.Group,
                          val columnCountPortrait: Int,
                          val columnCountLandscape: Int,
                          val params: Screen.NavigationParams,
        ) : Destination()

        /**
         * startIndex is handed to ScreenVideoPager as given and is not checked against channelIds
         * here. params may be null, which yields the same wrapper as the destinations that carry
         * no params.
         */
        class VideoPager(val channelIds: Array<ChannelId>, val startIndex: Int,
                         val animateHamburgerOnDismiss: Boolean = true,
                         val params: Screen.NavigationParams?,
        ) : Destination()

        class SubscriptionChannelInfo(val channelId: ChannelId) : Destination()

    }

    /**
     * navigationParams stays null unless the destination carries params. Only the GroupedWall and
     * VideoPager branches set it, so any consumer must handle null for every other screen.
     */
    data class ScreenWrapper(val screen: Screen, val navigationParams: Screen.NavigationParams? = null)

    companion object {
        /**
         * Every call creates a new screen, so a caller that reuses a Destination still gets a
         * separate Screen instance. For ChannelsGroup the DynamicChannelsGroup is cast to
         * ChannelsGroup with as, which throws ClassCastException if the value is some other
         * implementation. Callers must therefore pass a ChannelsGroup there.
         */
        fun getScreenWrapperFromDestination(destination: Destination): ScreenWrapper {
            // Object destinations are matched by equality, and class destinations with is so that
            // their fields are smart-cast and readable inside the branch.
            return when (destination) {
                is Destination.ChannelTariffChange -> ScreenWrapper(ScreenChannelTariffChange.newInstance(destination.channelId))
                is Destination.LegalEntityBilling -> ScreenWrapper(ScreenLegalEntityBilling.newInstance())
                is Destination.AccountManagement -> ScreenWrapper(ScreenAccountManagement.newInstance())
                is Destination.ModulesAdaptive -> ScreenWrapper(ScreenModulesAdaptive.newInstance())
                is Destination.NewsFeed -> ScreenWrapper(NewsFeedScreen.newInstance())
                is Destination.News -> ScreenWrapper(NewsScreen.newInstance(destination.latestNewsId))
                is Destination.MyServices -> ScreenWrapper(ScreenMyServices.newInstance())
                is Destination.ChannelsGroup -> ScreenWrapper(
                    ScreenChannelsGroup.newInstance(
                        destination.channelsGroup as dssl.client.channelsgroup.model.ChannelsGroup
                    )
                )
                is Destination.PaymentRequest -> ScreenWrapper(PaymentRequestScreen.newInstance())
                is Destination.PaymentRequestDone -> ScreenWrapper(dssl.client.screens.cloudchannel.tariffs.PaymentRequestDone.newInstance(destination.isError))
                is Destination.AlarmDetails -> ScreenWrapper(ScreenAlarmDetails.newInstance(destination.alarmId))
                is Destination.CloudRegistrationForms -> ScreenWrapper(ScreenCloudRegistrationForms.newInstance())
                is Destination.CloudRegistration -> ScreenWrapper(ScreenCloudRegistration.newInstance(destination.userData))
                is Destination.GroupedWall -> {
                    // The grouped wall uses the same Wall2 factory as the plain Wall destination.
                    // Here it also gets the group and separate column counts, for example 2 in
                    // portrait and 4 in landscape, which are passed as given.
                    val wall = Wall2.newInstance(
                        destination.group,
                        destination.columnCountPortrait,
                        destination.columnCountLandscape
                    )
                    // Transitions are enabled on this screen before it is returned. They are not
                    // enabled for the plain Wall destination, so only the grouped wall gets them.
                    wall.enableTransitions()
                    // The caller's params travel in the wrapper instead of being passed to the
                    // screen factory.
                    ScreenWrapper(wall, destination.params)
                }
                is Destination.VideoPager -> {
                    // animateHamburgerOnDismiss defaults to true in the destination, so callers
                    // that omit it get the animation.
                    val screen = ScreenVideoPager.newInstance(
                        destination.channelIds,
                        destination.startIndex,
                        destination.animateHamburgerOnDismiss,
                    )
                    // Unlike GroupedWall, params may be null here, in which case the wrapper looks
                    // the same as the no-params default.
                    ScreenWrapper(screen, destination.params)
                }
                is Destination.Archive -> ScreenWrapper(
                    ScreenArchive.newInstance(
                        destination.channelId,
                        destination.hq,
                        destination.hw,
                    )
                )
                is Destination.TemplateEditor -> ScreenWrapper(ScreenTemplateEditor.newInstance(destination.template, destination.title))
                is Destination.HealthHistoryTable -> ScreenWrapper(HealthHistoryTableView.newInstance(destination.channelId))
                is Destination.ChannelSetup -> ScreenWrapper(
                    ScreenChannelSetup.newInstance(destination.channelId, destination.defaultScreen)
                )

                is Destination.Alarms -> ScreenWrapper(
                    ScreenAlarms.newInstance(destination.alarmCategoryId, destination.channelGuid)
                )

                is Destination.AlarmContent -> ScreenWrapper(
                    ScreenAlarmContent.newInstance(destination.alarm, destination.contentIndex)
                )

                // ScreenReview is built with its constructor, unlike the other screens, which are
                // created through newInstance factories.
                Destination.Review -> ScreenWrapper(ScreenReview())
                Destination.Setup -> ScreenWrapper(ScreenSetup.newInstance())
                // With no group or column counts, this relies on the no-argument Wall2 factory,
                // and transitions are not enabled.
                Destination.Wall -> ScreenWrapper(Wall2.newInstance())
                Destination.CloudLogin -> ScreenWrapper(ScreenCloud.newInstance())
                // As a singleton, LegalUserPaymentDetails carries no data, so the screen gets no
                // arguments.
                Destination.LegalUserPaymentDetails -> ScreenWrapper(ScreenLegalUserPaymentDetails.newInstance())
                is Destination.SubscriptionChannelInfo -> ScreenWrapper(ScreenSubscriptionChannelInfo.newInstance(destination.channelId))

                is Destination.AlarmCategories -> ScreenWrapper(ScreenAlarmCategories.newInstance(destination.channelId))
            }
        }
    }
}
