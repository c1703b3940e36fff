/*
 * Starts the process: it records itself and its context for static access, and sets Firebase
 * Remote Config defaults for the feature toggles. It then builds the Dagger component and uses it
 * to reconnect stored servers and queue the loading of saved templates. WorkManager gets a default
 * configuration.
 */
package dssl.client

import android.app.Application
import androidx.work.Configuration
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import dssl.client.di.AppComponent
import dssl.client.di.DaggerAppComponent
import dssl.client.featuretoggle.FeatureToggleRegistry
import dssl.client.news.di.NewsModule

class TrassirApp : Application(), Configuration.Provider {

    lateinit var appComponent: AppComponent

    lateinit var remoteConfig: FirebaseRemoteConfig

    override fun onCreate() {
        super.onCreate()
        // Set first, so getInstance, and through it MainActivity's injector, works for everything
        // after this line.
        instance = this
        // MainActivity later replaces this with itself in its own onCreate.
        MainActivity.context = this
        remoteConfig = FirebaseRemoteConfig.getInstance()
        // These values are returned for their keys until fetched values have been activated.
        remoteConfig.setDefaults(
            mapOf(
                FeatureToggleRegistry.H265_ENABLED to true,
                FeatureToggleRegistry.MONEY_OPERATIONS_PERMITTED to false,
                FeatureToggleRegistry.EXPORT_PROMOTING_ENABLED to false,
                NewsModule.NEWS_ENABLED to false
            )
        )
        // Built before the two calls below, which both take their objects from the component.
        appComponent = DaggerAppComponent.builder().application(this).build()
        appComponent.getCloudConnectionManager().connectStoredServers()
        // Queued onto the database thread, so the templates are not yet in Settings when onCreate
        // returns.
        appComponent.getTemplateRepository().loadTemplates(appComponent.getSettings())
    }

    /**
     * WorkManager is initialised on first use with this configuration.
     */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    companion object {
        private lateinit var instance: TrassirApp

        // Throws UninitializedPropertyAccessException if called before onCreate has set the
        // instance.
        @JvmStatic
        fun getInstance(): TrassirApp = instance
    }
}
