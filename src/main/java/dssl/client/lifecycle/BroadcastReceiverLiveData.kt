/*
 * Base for a LiveData fed by a broadcast receiver: subclasses supply the receiver and the filter,
 * and post values from the receiver. Registering on the application context keeps the registration
 * from holding an activity.
 */
package dssl.client.lifecycle

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import androidx.lifecycle.LiveData

/**
 * A LiveData whose receiver is registered with its filter while the LiveData has active observers.
 */
abstract class BroadcastReceiverLiveData<T>(context: Context) : LiveData<T>() {

    protected val applicationContext: Context = context.applicationContext

    /**
     * Must return the same object on every read, because unregister needs the receiver that was
     * registered.
     */
    abstract val receiver: BroadcastReceiver

    abstract val filter: IntentFilter

    /**
     * onActive and onInactive alternate, so each registration is matched by exactly one
     * unregistration.
     */
    override fun onActive() {
        applicationContext.registerReceiver(receiver, filter)
    }

    override fun onInactive() {
        applicationContext.unregisterReceiver(receiver)
    }
}
