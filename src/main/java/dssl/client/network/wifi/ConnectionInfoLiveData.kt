/*
 * Publishes the current Wi-Fi connection info as observable data. The receiver and filter
 * overridden here are handed to the base class. Each matching broadcast, and each activation,
 * reads WifiManager again and sets the value.
 */
package dssl.client.network.wifi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build

import androidx.core.content.getSystemService

import dssl.client.lifecycle.BroadcastReceiverLiveData

class ConnectionInfoLiveData(context: Context) : BroadcastReceiverLiveData <WifiInfo> (context) {

  override val receiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      updateConnectionInfo()
    }
  }

  override val filter = IntentFilter().apply {
    addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      addAction(LocationManager.MODE_CHANGED_ACTION)
    }
  }

  /**
   * Looked up on every access rather than cached; throws IllegalStateException when the system has
   * no WifiManager.
   */
  private val wifiManager : WifiManager
    get() = applicationContext.getSystemService<WifiManager>() ?: throw IllegalStateException("${WifiManager::class.java.canonicalName} is not a supported system service.")

  override fun onActive() {
    super.onActive()
    updateConnectionInfo()
  }

  fun updateConnectionInfo() {
    value = wifiManager.connectionInfo
  }
}
