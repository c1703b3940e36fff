/*
 * Shows one channel's label and, on a second line of the same text view, whether billing counts as
 * paid. The channel id comes from newInstance's arguments. The paid flag is read once from the
 * billing manager when the view is created, so it does not change while the screen stays open. The
 * layout's root must be a TextView, because the whole view is cast to one.
 */
package dssl.client.screens.cloudchannel

import android.os.Bundle
import android.view.View
import android.widget.TextView
import dssl.client.R
import dssl.client.TrassirApp
import dssl.client.restful.ChannelId
import dssl.client.screens.Screen

class ScreenSubscriptionChannelInfo : Screen() {

    init {
        setSectionId(R.layout.screen_subscription_channel_info)
    }

    override fun getScreenTitle(): String = getString(R.string.title_subscription_channel_info)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val channelId = requireArguments().getParcelable<ChannelId>(ARG_CHANNEL_ID)!!
        val paid = TrassirApp.getInstance().appComponent.billingManager.isPaid
        (view as TextView).text = getString(R.string.channel_label, channelId.id) + "\n" +
                getString(if (paid) R.string.billing_paid else R.string.billing_unpaid)
    }

    companion object {
        private const val ARG_CHANNEL_ID = "channel_id"

        fun newInstance(channelId: ChannelId) = ScreenSubscriptionChannelInfo().apply {
            requireArguments().putParcelable(ARG_CHANNEL_ID, channelId)
        }
    }
}
