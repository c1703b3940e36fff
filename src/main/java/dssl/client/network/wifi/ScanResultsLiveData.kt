/*
 * Publishes the latest Wi-Fi scan results as observable data, refreshing on scan-results and
 * location-mode broadcasts and on every activation; without fine-location permission it publishes
 * an empty list instead of reading WifiManager.
 */
package dssl.client.network.wifi

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Build

import androidx.core.content.getSystemService

import dssl.client.extensions.isPermissionGranted
import dssl.client.lifecycle.BroadcastReceiverLiveData

class ScanResultsLiveData(context: Context) : BroadcastReceiverLiveData <List<ScanResult>> (context) {

  override val receiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      updateScanResults()
    }
  }

  override val filter = IntentFilter().apply {
    addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
    // Location-mode changes are only listened for on API 23 and above; below that, only
    // scan-result broadcasts trigger a refresh.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      addAction(LocationManager.MODE_CHANGED_ACTION)
    }
  }

  /**
   * Fetched anew on each access; throws IllegalStateException when the system has no WifiManager.
   */
  private val wifiManager : WifiManager
    get() = applicationContext.getSystemService<WifiManager>() ?: throw IllegalStateException("${WifiManager::class.java.canonicalName} is not a supported system service.")

  override fun onActive() {
    super.onActive()
    updateScanResults()
  }

  fun updateScanResults() {
    value = if (applicationContext.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) wifiManager.scanResults else listOf()
  }

}
