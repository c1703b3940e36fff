/*
 * Shows only whether billing counts as paid, read once from the billing manager when the view is
 * created. The screen takes no arguments. Its layout root must be a TextView, since the whole view
 * is cast to one.
 */
package dssl.client.screens.cloudchannel.tariffs

import android.os.Bundle
import android.view.View
import android.widget.TextView
import dssl.client.R
import dssl.client.TrassirApp
import dssl.client.screens.Screen

class PaymentRequestScreen : Screen() {

    init {
        setSectionId(R.layout.screen_payment_request)
    }

    override fun getScreenTitle(): String = getString(R.string.title_payment_request)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val paid = TrassirApp.getInstance().appComponent.billingManager.isPaid
        (view as TextView).text = getString(if (paid) R.string.billing_paid else R.string.billing_unpaid)
    }

    companion object {
        fun newInstance() = PaymentRequestScreen()
    }
}
