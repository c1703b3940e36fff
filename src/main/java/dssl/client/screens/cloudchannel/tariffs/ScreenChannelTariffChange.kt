/*
 * Shows a channel's label above whether billing counts as paid, both in one text view that is the
 * layout's root. The channel id must come from newInstance's arguments, or the !! throws. The paid
 * flag is read once at view creation, so a payment made while the screen is open does not update
 * it.
 */
package dssl.client.screens.cloudchannel.tariffs

import android.os.Bundle
import android.view.View
import android.widget.TextView
import dssl.client.R
import dssl.client.TrassirApp
import dssl.client.restful.ChannelId
import dssl.client.screens.Screen

class ScreenChannelTariffChange : Screen() {

    init {
        setSectionId(R.layout.screen_channel_tariff_change)
    }

    override fun getScreenTitle(): String = getString(R.string.title_channel_tariff_change)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val channelId = requireArguments().getParcelable<ChannelId>(ARG_CHANNEL_ID)!!
        val paid = TrassirApp.getInstance().appComponent.billingManager.isPaid
        (view as TextView).text = getString(R.string.channel_label, channelId.id) + "\n" +
                getString(if (paid) R.string.billing_paid else R.string.billing_unpaid)
    }

    companion object {
        private const val ARG_CHANNEL_ID = "channel_id"

        fun newInstance(channelId: ChannelId) = ScreenChannelTariffChange().apply {
            requireArguments().putParcelable(ARG_CHANNEL_ID, channelId)
        }
    }
}
