/*
 * Reports how a payment request ended: an error message or a done message, chosen by the flag
 * newInstance stored. A second line says whether billing now counts as paid, read once when the
 * view is created. The root view is cast to TextView.
 */
package dssl.client.screens.cloudchannel.tariffs

import android.os.Bundle
import android.view.View
import android.widget.TextView
import dssl.client.R
import dssl.client.TrassirApp
import dssl.client.screens.Screen

class PaymentRequestDone : Screen() {

    init {
        setSectionId(R.layout.screen_payment_request_done)
    }

    override fun getScreenTitle(): String = getString(R.string.title_payment_request_done)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without the argument, getBoolean yields false, so the done message is shown.
        val error = requireArguments().getBoolean(ARG_IS_ERROR)
        val paid = TrassirApp.getInstance().appComponent.billingManager.isPaid
        (view as TextView).text = getString(if (error) R.string.payment_error else R.string.payment_done) + "\n" +
                getString(if (paid) R.string.billing_paid else R.string.billing_unpaid)
    }

    companion object {
        private const val ARG_IS_ERROR = "is_error"

        fun newInstance(isError: Boolean) = PaymentRequestDone().apply {
            requireArguments().putBoolean(ARG_IS_ERROR, isError)
        }
    }
}
