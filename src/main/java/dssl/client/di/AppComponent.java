/*
 * Dagger component for the whole application. It combines the bindings of the listed modules, and
 * its methods hand application-wide objects to code that is not injected itself. The builder must
 * receive the Application before build(), and that instance is bound so modules can depend on it.
 */
package dssl.client.di;

import android.app.Application;
import android.content.Context;

import javax.inject.Provider;
import javax.inject.Singleton;

import dagger.BindsInstance;
import dagger.Component;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.AndroidSupportInjectionModule;
import dssl.client.auth.Authentication;
import dssl.client.billing.BillingManager;
import dssl.client.data.ServerRepository;
import dssl.client.data.TemplateRepository;
import dssl.client.db.AlarmsDatabase;
import dssl.client.db.MainDatabase;
import dssl.client.di.modules.ApplicationModule;
import dssl.client.di.modules.AuthModule;
import dssl.client.di.modules.BillingModule;
import dssl.client.di.modules.ConnectionModule;
import dssl.client.di.modules.DatabaseModule;
import dssl.client.di.modules.ScreensModule;
import dssl.client.news.di.NewsModule;
import dssl.client.news.repository.NewsRepository;
import dssl.client.restful.Cloud;
import dssl.client.restful.Settings;
import dssl.client.util.CloudConnectionManager;

@Singleton
@Component(modules = {ApplicationModule.class, DatabaseModule.class, AuthModule.class,
    BillingModule.class, ConnectionModule.class, NewsModule.class,
    AndroidSupportInjectionModule.class, ScreensModule.class})
public interface AppComponent {
  MainDatabase getDatabase();

  AlarmsDatabase getAlarmsDatabase();

  Context getContext();

  Settings getSettings();

  // Returns the provider itself, so a caller can fetch Settings when it needs them instead of at
  // once.
  Provider<Settings> getSettingsProvider();

  ServerRepository getServerRepository();

  TemplateRepository getTemplateRepository();

  Cloud getCloud();

  CloudConnectionManager getCloudConnectionManager();

  Authentication getAuthentication();

  BillingManager getBillingManager();

  NewsRepository getNewsRepository();

  // Injects the screens that ScreensModule registers with Android injection.
  DispatchingAndroidInjector<Object> getAndroidInjector();

  @Component.Builder
  interface Builder {
    @BindsInstance
    Builder application(Application application);

    /**
     * Fails if application() was never called.
     */
    AppComponent build();
  }
}
