package dssl.client.screens.setup

import androidx.lifecycle.ViewModel
import androidx.work.WorkManager
import dssl.client.restful.Cloud
import dssl.client.restful.Settings
import javax.inject.Inject
import javax.inject.Named

/**
 * The result of adding a camera: its name and id, and whether a cloud subscription applies to it.
 */
class CameraAddedViewModel @Inject constructor(
    @Named("cameraName") val cameraName: String,
    @Named("cameraId") val cameraId: String,
    @Named("isSubscribe") val isSubscribe: Boolean,
    private val cloud: Cloud,
    private val settings: Settings,
    private val workManager: WorkManager
) : ViewModel()
