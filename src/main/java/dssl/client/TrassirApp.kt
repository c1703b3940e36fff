package dssl.client

import android.app.Application
import dssl.client.di.AppComponent
import dssl.client.di.DaggerAppComponent

class TrassirApp : Application() {

    lateinit var appComponent: AppComponent

    override fun onCreate() {
        super.onCreate()
        instance = this
        appComponent = DaggerAppComponent.builder().application(this).build()
    }

    companion object {
        private lateinit var instance: TrassirApp

        @JvmStatic
        fun getInstance(): TrassirApp = instance
    }
}
