/*
 * Builds the whole object graph behind AppComponent. initialize wires every binding into a
 * Provider once, in dependency order, and each getter calls get() on the matching provider.
 * Providers wrapped in DoubleCheck create their object on the first get() and return that same
 * object afterwards; the others build a fresh object on every call. Screens are injected through
 * per-screen subcomponent factories collected into a class-keyed map for
 * DispatchingAndroidInjector, and each subcomponent takes its members from this component's
 * providers. An instance can only be made through builder(), which requires the Application.
 */
package dssl.client.di;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.WorkManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dssl.client.auth.Authentication;
import dssl.client.billing.BillingManager;
import dssl.client.cloud.AlarmsRepository;
import dssl.client.cloud.AlarmsRepository_Factory;
import dssl.client.cloud.PushRecipientRegistry;
import dssl.client.cloud.PushRecipientRegistry_Factory;
import dssl.client.data.CameraRepository;
import dssl.client.data.CameraRepository_Factory;
import dssl.client.data.CloudUserRepository;
import dssl.client.data.CloudUserRepository_Factory;
import dssl.client.data.ServerRepository;
import dssl.client.data.ServerRepository_Factory;
import dssl.client.data.TemplateRepository;
import dssl.client.data.TemplateRepository_Factory;
import dssl.client.db.AlarmsDatabase;
import dssl.client.db.MainDatabase;
import dssl.client.db.dao.CameraPlaceholdersDao;
import dssl.client.db.dao.ChannelStatisticsDao;
import dssl.client.db.dao.ChannelsDao;
import dssl.client.db.dao.CloudUsersDao;
import dssl.client.db.dao.ServersDao;
import dssl.client.db.dao.TemplateChannelsDao;
import dssl.client.db.dao.TemplateDao;
import dssl.client.di.modules.ApplicationModule;
import dssl.client.di.modules.ApplicationModule_BindContextFactory;
import dssl.client.di.modules.ApplicationModule_ProvideLocaleFactory;
import dssl.client.di.modules.ApplicationModule_ProvideRemoteConfigFactory;
import dssl.client.di.modules.ApplicationModule_ProvideSharedPreferencesFactory;
import dssl.client.di.modules.AuthModule;
import dssl.client.di.modules.AuthModule_ProvideAuthenticatorFactory;
import dssl.client.di.modules.BillingModule;
import dssl.client.di.modules.BillingModule_ProvideBillingManagerFactory;
import dssl.client.di.modules.BillingModule_ProvideWorkManagerFactory;
import dssl.client.di.modules.ConnectionModule;
import dssl.client.di.modules.ConnectionModule_ProvideCCMFactory;
import dssl.client.di.modules.DatabaseModule;
import dssl.client.di.modules.DatabaseModule_ProvideAlarmsDatabaseFactory;
import dssl.client.di.modules.DatabaseModule_ProvideCameraPlaceholdersDaoFactory;
import dssl.client.di.modules.DatabaseModule_ProvideChannelStatisticsDaoFactory;
import dssl.client.di.modules.DatabaseModule_ProvideChannelsDaoFactory;
import dssl.client.di.modules.DatabaseModule_ProvideCloudUsersDaoFactory;
import dssl.client.di.modules.DatabaseModule_ProvideDatabaseFactory;
import dssl.client.di.modules.DatabaseModule_ProvideServersDaoFactory;
import dssl.client.di.modules.DatabaseModule_ProvideTemplateChannelsDaoFactory;
import dssl.client.di.modules.DatabaseModule_ProvideTemplateDaoFactory;
import dssl.client.di.modules.ScreensModule_ContributeScreenAddManually;
import dssl.client.di.modules.ScreensModule_ContributeScreenCameraDiscovery;
import dssl.client.di.modules.ScreensModule_ContributeScreenCloud;
import dssl.client.di.modules.ScreensModule_ContributeScreenVideo2;
import dssl.client.network.Connection;
import dssl.client.network.Connection_Factory;
import dssl.client.network.Tube;
import dssl.client.network.Tube_Factory;
import dssl.client.news.di.NewsModule;
import dssl.client.news.di.NewsModule_ProvideNewsRepositoryFactory;
import dssl.client.news.repository.NewsRepository;
import dssl.client.news.repository.NewsRepositoryImpl_Factory;
import dssl.client.news.repository.NewsRepositoryNoop_Factory;
import dssl.client.restful.Cloud;
import dssl.client.restful.Cloud_Factory;
import dssl.client.restful.DeviceFactory;
import dssl.client.restful.DeviceFactory_Factory;
import dssl.client.restful.Settings;
import dssl.client.restful.Settings_Factory;
import dssl.client.screens.ScreenCloud;
import dssl.client.screens.ScreenCloud_MembersInjector;
import dssl.client.screens.ScreenVideo2;
import dssl.client.screens.ScreenVideo2_MembersInjector;
import dssl.client.screens.setup.ScreenAddManually;
import dssl.client.screens.setup.ScreenAddManually_MembersInjector;
import dssl.client.screens.setup.ScreenCameraDiscovery;
import dssl.client.screens.setup.ScreenCameraDiscovery_MembersInjector;
import dssl.client.services.SsdpCameraDiscovery;
import dssl.client.util.CloudConnectionManager;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

/**
 * Unchecked and raw-type warnings are suppressed because the screen factory providers are cast to
 * raw Provider when they are put into the injector map.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class DaggerAppComponent implements AppComponent {
  // Self reference handed to the subcomponent factories so they can reach this component's
  // providers.
  private final DaggerAppComponent appComponent = this;

  // Always returns the Application given to the builder; the context, and everything built from
  // it, derives from this.
  private Provider<Application> applicationProvider;

  // Not scoped, so each get() asks ApplicationModule for the context again.
  private Provider<Context> bindContextProvider;

  // Scoped, so there is one MainDatabase per component, and every main DAO provider reads from it.
  private Provider<MainDatabase> provideDatabaseProvider;

  // Scoped; in this graph only AlarmsRepository depends on it.
  private Provider<AlarmsDatabase> provideAlarmsDatabaseProvider;

  // Scoped, so Cloud, the screens and getSettings() all share one Settings.
  private Provider<Settings> settingsProvider;

  // Not scoped: each get() creates a new Connection.
  private Provider<Connection> connectionProvider;

  // Scoped; only Cloud receives it here.
  private Provider<PushRecipientRegistry> pushRecipientRegistryProvider;

  // Scoped and passed into DeviceFactory.
  private Provider<Tube> tubeProvider;

  // Scoped; Cloud and CloudConnectionManager share one DeviceFactory.
  private Provider<DeviceFactory> deviceFactoryProvider;

  // DAO providers are not scoped: each get() asks DatabaseModule again, always against the one
  // scoped MainDatabase.
  private Provider<ServersDao> provideServersDaoProvider;

  // Shared by ServerRepository and CameraRepository.
  private Provider<ChannelsDao> provideChannelsDaoProvider;

  // Scoped; used by Cloud, CloudConnectionManager and getServerRepository().
  private Provider<ServerRepository> serverRepositoryProvider;

  // Used only by CameraRepository.
  private Provider<CameraPlaceholdersDao> provideCameraPlaceholdersDaoProvider;

  // Used only by CameraRepository.
  private Provider<ChannelStatisticsDao> provideChannelStatisticsDaoProvider;

  // Not scoped, so Cloud and every ScreenVideo2 injection each get a separate CameraRepository.
  private Provider<CameraRepository> cameraRepositoryProvider;

  // Used only by CloudUserRepository.
  private Provider<CloudUsersDao> provideCloudUsersDaoProvider;

  // Not scoped; only Cloud asks for it here.
  private Provider<CloudUserRepository> cloudUserRepositoryProvider;

  // Scoped and built from the alarms database alone.
  private Provider<AlarmsRepository> alarmsRepositoryProvider;

  // Scoped and central: it is built from nine other providers, injected into all four screens, and
  // passed to CloudConnectionManager and BillingManager.
  private Provider<Cloud> cloudProvider;

  // Used only by TemplateRepository.
  private Provider<TemplateDao> provideTemplateDaoProvider;

  // Used only by TemplateRepository.
  private Provider<TemplateChannelsDao> provideTemplateChannelsDaoProvider;

  // Scoped, built over the two template DAOs.
  private Provider<TemplateRepository> templateRepositoryProvider;

  // Scoped; it depends on Cloud, so it must be wired after cloudProvider.
  private Provider<CloudConnectionManager> provideCCMProvider;

  // Not scoped; used by Authentication and ScreenAddManually.
  private Provider<SharedPreferences> provideSharedPreferencesProvider;

  // Not scoped, and it depends on no other binding.
  private Provider<String> provideLocaleProvider;

  // Scoped, so one Authentication serves the whole component.
  private Provider<Authentication> provideAuthenticatorProvider;

  // Not scoped; used by BillingManager and ScreenAddManually.
  private Provider<WorkManager> provideWorkManagerProvider;

  // Scoped; it depends on Cloud and WorkManager.
  private Provider<BillingManager> provideBillingManagerProvider;

  // Not scoped; only the news provider reads it.
  private Provider<FirebaseRemoteConfig> provideRemoteConfigProvider;

  // Scoped; NewsModule receives remote config plus both repository factories to produce it.
  private Provider<NewsRepository> provideNewsRepositoryProvider;

  // Each get() returns a new factory that creates ScreenCloud subcomponents.
  private Provider<ScreensModule_ContributeScreenCloud.ScreenCloudSubcomponent.Factory> screenCloudSubcomponentFactoryProvider;

  // Each get() returns a new factory that creates ScreenVideo2 subcomponents.
  private Provider<ScreensModule_ContributeScreenVideo2.ScreenVideo2Subcomponent.Factory> screenVideo2SubcomponentFactoryProvider;

  // Each get() returns a new factory that creates ScreenCameraDiscovery subcomponents.
  private Provider<ScreensModule_ContributeScreenCameraDiscovery.ScreenCameraDiscoverySubcomponent.Factory> screenCameraDiscoverySubcomponentFactoryProvider;

  // Each get() returns a new factory that creates ScreenAddManually subcomponents.
  private Provider<ScreensModule_ContributeScreenAddManually.ScreenAddManuallySubcomponent.Factory> screenAddManuallySubcomponentFactoryProvider;

  // Private, so only Builder creates instances. Every module is passed in, and all wiring is left
  // to initialize.
  private DaggerAppComponent(ApplicationModule applicationModuleParam,
      DatabaseModule databaseModuleParam, AuthModule authModuleParam,
      BillingModule billingModuleParam, ConnectionModule connectionModuleParam,
      NewsModule newsModuleParam, Application applicationParam) {
    initialize(applicationModuleParam, databaseModuleParam, authModuleParam, billingModuleParam,
        connectionModuleParam, newsModuleParam, applicationParam);
  }

  // The only way to obtain this component.
  public static AppComponent.Builder builder() {
    return new Builder();
  }

  // Maps each screen class to its subcomponent factory provider. DispatchingAndroidInjector looks
  // up the injected object's class here, so a screen missing from the map cannot be injected. The
  // map is rebuilt on every call.
  private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> mapOfClassOfAndProviderOfAndroidInjectorFactoryOf(
      ) {
    // The capacity of 4 equals the number of entries. Raw casts are needed because Java generics
    // do not accept a provider of a specific factory type where
    // Provider<AndroidInjector.Factory<?>> is expected.
    return MapBuilder.<Class<?>, Provider<AndroidInjector.Factory<?>>>newMapBuilder(4).put(ScreenCloud.class, (Provider) screenCloudSubcomponentFactoryProvider).put(ScreenVideo2.class, (Provider) screenVideo2SubcomponentFactoryProvider).put(ScreenCameraDiscovery.class, (Provider) screenCameraDiscoverySubcomponentFactoryProvider).put(ScreenAddManually.class, (Provider) screenAddManuallySubcomponentFactoryProvider).build();
  }

  // Each call builds a new injector over the same providers.
  private DispatchingAndroidInjector<Object> dispatchingAndroidInjectorOfObject() {
    // The second map, of injectors keyed by class name, is always empty here.
    return DispatchingAndroidInjector_Factory.newInstance(mapOfClassOfAndProviderOfAndroidInjectorFactoryOf(), Collections.<String, Provider<AndroidInjector.Factory<?>>>emptyMap());
  }

  // Order matters: each factory receives the provider fields assigned before it. Those fields are
  // read when the call runs, so moving a line above a provider it depends on would pass null.
  @SuppressWarnings("unchecked")
  private void initialize(final ApplicationModule applicationModuleParam,
      final DatabaseModule databaseModuleParam, final AuthModule authModuleParam,
      final BillingModule billingModuleParam, final ConnectionModule connectionModuleParam,
      final NewsModule newsModuleParam, final Application applicationParam) {
    // Anonymous providers defer building each screen factory until a screen is injected.
    this.screenCloudSubcomponentFactoryProvider = new Provider<ScreensModule_ContributeScreenCloud.ScreenCloudSubcomponent.Factory>() {
      @Override
      public ScreensModule_ContributeScreenCloud.ScreenCloudSubcomponent.Factory get() {
        return new ScreenCloudSubcomponentFactory(appComponent);
      }
    };
    // Same pattern for ScreenVideo2.
    this.screenVideo2SubcomponentFactoryProvider = new Provider<ScreensModule_ContributeScreenVideo2.ScreenVideo2Subcomponent.Factory>() {
      @Override
      public ScreensModule_ContributeScreenVideo2.ScreenVideo2Subcomponent.Factory get() {
        return new ScreenVideo2SubcomponentFactory(appComponent);
      }
    };
    // Same pattern for ScreenCameraDiscovery.
    this.screenCameraDiscoverySubcomponentFactoryProvider = new Provider<ScreensModule_ContributeScreenCameraDiscovery.ScreenCameraDiscoverySubcomponent.Factory>() {
      @Override
      public ScreensModule_ContributeScreenCameraDiscovery.ScreenCameraDiscoverySubcomponent.Factory get() {
        return new ScreenCameraDiscoverySubcomponentFactory(appComponent);
      }
    };
    // Same pattern for ScreenAddManually.
    this.screenAddManuallySubcomponentFactoryProvider = new Provider<ScreensModule_ContributeScreenAddManually.ScreenAddManuallySubcomponent.Factory>() {
      @Override
      public ScreensModule_ContributeScreenAddManually.ScreenAddManuallySubcomponent.Factory get() {
        return new ScreenAddManuallySubcomponentFactory(appComponent);
      }
    };
    // Returns the same given Application on every get().
    this.applicationProvider = InstanceFactory.create(applicationParam);
    this.bindContextProvider = ApplicationModule_BindContextFactory.create(applicationModuleParam, applicationProvider);
    // DoubleCheck builds the database on the first get() and returns that instance afterwards,
    // even when threads call get() at once.
    this.provideDatabaseProvider = DoubleCheck.provider(DatabaseModule_ProvideDatabaseFactory.create(databaseModuleParam, bindContextProvider));
    // The alarms database is a separate scoped instance, built from the same context provider.
    this.provideAlarmsDatabaseProvider = DoubleCheck.provider(DatabaseModule_ProvideAlarmsDatabaseFactory.create(databaseModuleParam, bindContextProvider));
    // Settings need only the context.
    this.settingsProvider = DoubleCheck.provider(Settings_Factory.create(bindContextProvider));
    // Left unscoped, so this provider is not wrapped in DoubleCheck.
    this.connectionProvider = Connection_Factory.create();
    this.pushRecipientRegistryProvider = DoubleCheck.provider(PushRecipientRegistry_Factory.create());
    this.tubeProvider = DoubleCheck.provider(Tube_Factory.create());
    // Needs connectionProvider and tubeProvider, so it comes after both.
    this.deviceFactoryProvider = DoubleCheck.provider(DeviceFactory_Factory.create(connectionProvider, tubeProvider));
    // Only the database provider is captured, so the database is not opened until a DAO is
    // requested.
    this.provideServersDaoProvider = DatabaseModule_ProvideServersDaoFactory.create(databaseModuleParam, provideDatabaseProvider);
    this.provideChannelsDaoProvider = DatabaseModule_ProvideChannelsDaoFactory.create(databaseModuleParam, provideDatabaseProvider);
    // Both DAO providers must exist first.
    this.serverRepositoryProvider = DoubleCheck.provider(ServerRepository_Factory.create(provideServersDaoProvider, provideChannelsDaoProvider));
    this.provideCameraPlaceholdersDaoProvider = DatabaseModule_ProvideCameraPlaceholdersDaoFactory.create(databaseModuleParam, provideDatabaseProvider);
    this.provideChannelStatisticsDaoProvider = DatabaseModule_ProvideChannelStatisticsDaoFactory.create(databaseModuleParam, provideDatabaseProvider);
    // Reuses the channels DAO provider that ServerRepository also takes.
    this.cameraRepositoryProvider = CameraRepository_Factory.create(provideCameraPlaceholdersDaoProvider, provideChannelsDaoProvider, provideChannelStatisticsDaoProvider);
    this.provideCloudUsersDaoProvider = DatabaseModule_ProvideCloudUsersDaoFactory.create(databaseModuleParam, provideDatabaseProvider);
    // Takes only the cloud users DAO provider.
    this.cloudUserRepositoryProvider = CloudUserRepository_Factory.create(provideCloudUsersDaoProvider);
    // Takes only the alarms database provider.
    this.alarmsRepositoryProvider = DoubleCheck.provider(AlarmsRepository_Factory.create(provideAlarmsDatabaseProvider));
    // Wired last among its nine dependencies, because every one of their providers must already be
    // assigned.
    this.cloudProvider = DoubleCheck.provider(Cloud_Factory.create(bindContextProvider, connectionProvider, pushRecipientRegistryProvider, settingsProvider, deviceFactoryProvider, serverRepositoryProvider, cameraRepositoryProvider, cloudUserRepositoryProvider, alarmsRepositoryProvider));
    this.provideTemplateDaoProvider = DatabaseModule_ProvideTemplateDaoFactory.create(databaseModuleParam, provideDatabaseProvider);
    this.provideTemplateChannelsDaoProvider = DatabaseModule_ProvideTemplateChannelsDaoFactory.create(databaseModuleParam, provideDatabaseProvider);
    // Takes the template DAO provider and the template channels DAO provider.
    this.templateRepositoryProvider = DoubleCheck.provider(TemplateRepository_Factory.create(provideTemplateDaoProvider, provideTemplateChannelsDaoProvider));
    // Takes the server repository, Cloud and the DeviceFactory providers, so it follows all three.
    this.provideCCMProvider = DoubleCheck.provider(ConnectionModule_ProvideCCMFactory.create(connectionModuleParam, bindContextProvider, serverRepositoryProvider, cloudProvider, deviceFactoryProvider));
    // Built from ApplicationModule and the context provider.
    this.provideSharedPreferencesProvider = ApplicationModule_ProvideSharedPreferencesFactory.create(applicationModuleParam, bindContextProvider);
    // Needs no other provider.
    this.provideLocaleProvider = ApplicationModule_ProvideLocaleFactory.create(applicationModuleParam);
    // Takes the preferences and locale providers assigned just above.
    this.provideAuthenticatorProvider = DoubleCheck.provider(AuthModule_ProvideAuthenticatorFactory.create(authModuleParam, bindContextProvider, provideSharedPreferencesProvider, provideLocaleProvider));
    // Built from BillingModule and the context provider.
    this.provideWorkManagerProvider = BillingModule_ProvideWorkManagerFactory.create(billingModuleParam, bindContextProvider);
    // Takes Cloud and WorkManager, both assigned above.
    this.provideBillingManagerProvider = DoubleCheck.provider(BillingModule_ProvideBillingManagerFactory.create(billingModuleParam, cloudProvider, provideWorkManagerProvider));
    // Needs no other provider.
    this.provideRemoteConfigProvider = ApplicationModule_ProvideRemoteConfigFactory.create(applicationModuleParam);
    // Both implementation factories are passed in, and NewsModule decides which repository to
    // return.
    this.provideNewsRepositoryProvider = DoubleCheck.provider(NewsModule_ProvideNewsRepositoryFactory.create(newsModuleParam, provideRemoteConfigProvider, NewsRepositoryImpl_Factory.create(), NewsRepositoryNoop_Factory.create()));
  }

  // Returns the same MainDatabase on every call.
  @Override
  public MainDatabase getDatabase() {
    return provideDatabaseProvider.get();
  }

  // Returns the same AlarmsDatabase on every call.
  @Override
  public AlarmsDatabase getAlarmsDatabase() {
    return provideAlarmsDatabaseProvider.get();
  }

  // Asks ApplicationModule on every call.
  @Override
  public Context getContext() {
    return bindContextProvider.get();
  }

  // Returns the same scoped Settings as the one injected into screens.
  @Override
  public Settings getSettings() {
    return settingsProvider.get();
  }

  // Hands out the scoped provider itself, so a later get() still yields the shared Settings.
  @Override
  public Provider<Settings> getSettingsProvider() {
    return settingsProvider;
  }

  // Returns the same scoped repository that Cloud received.
  @Override
  public ServerRepository getServerRepository() {
    return serverRepositoryProvider.get();
  }

  // Returns the same scoped TemplateRepository on every call.
  @Override
  public TemplateRepository getTemplateRepository() {
    return templateRepositoryProvider.get();
  }

  // Returns the one Cloud instance that the screens are also given.
  @Override
  public Cloud getCloud() {
    return cloudProvider.get();
  }

  // The first call also builds Cloud if it does not exist yet.
  @Override
  public CloudConnectionManager getCloudConnectionManager() {
    return provideCCMProvider.get();
  }

  // Returns the same Authentication on every call.
  @Override
  public Authentication getAuthentication() {
    return provideAuthenticatorProvider.get();
  }

  // The first call may build Cloud as well, since BillingManager depends on it.
  @Override
  public BillingManager getBillingManager() {
    return provideBillingManagerProvider.get();
  }

  // Returns the one NewsRepository that NewsModule chose.
  @Override
  public NewsRepository getNewsRepository() {
    return provideNewsRepositoryProvider.get();
  }

  // Each call returns a new injector.
  @Override
  public DispatchingAndroidInjector<Object> getAndroidInjector() {
    return dispatchingAndroidInjectorOfObject();
  }

  // Collects the one required input, the Application.
  private static final class Builder implements AppComponent.Builder {
    /**
     * Stays null until application() is called.
     */
    private Application application;

    @Override
    public Builder application(Application application) {
      // A null Application fails here, not later in build().
      this.application = Preconditions.checkNotNull(application);
      return this;
    }

    @Override
    public AppComponent build() {
      // Throws IllegalStateException if application() was never called.
      Preconditions.checkBuilderRequirement(application, Application.class);
      // Every module is created here with no arguments, so each component owns its own module
      // instances.
      return new DaggerAppComponent(new ApplicationModule(), new DatabaseModule(), new AuthModule(),
          new BillingModule(), new ConnectionModule(), new NewsModule(), application);
    }
  }

  // Created fresh by screenCloudSubcomponentFactoryProvider for each injection.
  private static final class ScreenCloudSubcomponentFactory implements ScreensModule_ContributeScreenCloud.ScreenCloudSubcomponent.Factory {
    private final DaggerAppComponent appComponent;

    private ScreenCloudSubcomponentFactory(DaggerAppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ScreensModule_ContributeScreenCloud.ScreenCloudSubcomponent create(ScreenCloud arg0) {
      // A null screen is rejected before a subcomponent is made.
      Preconditions.checkNotNull(arg0);
      return new ScreenCloudSubcomponentImpl(appComponent, arg0);
    }
  }

  // Holds only the parent component; the screen is passed again to inject().
  private static final class ScreenCloudSubcomponentImpl implements ScreensModule_ContributeScreenCloud.ScreenCloudSubcomponent {
    private final DaggerAppComponent appComponent;

    private final ScreenCloudSubcomponentImpl screenCloudSubcomponentImpl = this;

    /**
     * The screen argument is not stored.
     */
    private ScreenCloudSubcomponentImpl(DaggerAppComponent appComponent, ScreenCloud arg0Param) {
      this.appComponent = appComponent;
    }

    @Override
    public void inject(ScreenCloud arg0) {
      // The returned instance is discarded; injection works by mutating the screen in place.
      injectScreenCloud(arg0);
    }

    private ScreenCloud injectScreenCloud(ScreenCloud instance) {
      // The screen receives the shared scoped Cloud.
      ScreenCloud_MembersInjector.injectCloud(instance, appComponent.cloudProvider.get());
      return instance;
    }
  }

  // Created fresh for each ScreenVideo2 injection.
  private static final class ScreenVideo2SubcomponentFactory implements ScreensModule_ContributeScreenVideo2.ScreenVideo2Subcomponent.Factory {
    private final DaggerAppComponent appComponent;

    private ScreenVideo2SubcomponentFactory(DaggerAppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ScreensModule_ContributeScreenVideo2.ScreenVideo2Subcomponent create(ScreenVideo2 arg0) {
      // A null screen is rejected before a subcomponent is made.
      Preconditions.checkNotNull(arg0);
      return new ScreenVideo2SubcomponentImpl(appComponent, arg0);
    }
  }

  // Keeps only the parent, so it draws members from the parent's providers.
  private static final class ScreenVideo2SubcomponentImpl implements ScreensModule_ContributeScreenVideo2.ScreenVideo2Subcomponent {
    private final DaggerAppComponent appComponent;

    /**
     * The screen argument is not stored.
     */
    private ScreenVideo2SubcomponentImpl(DaggerAppComponent appComponent, ScreenVideo2 arg0Param) {
      this.appComponent = appComponent;
    }

    @Override
    public void inject(ScreenVideo2 arg0) {
      // Injection happens in place on the given screen.
      injectScreenVideo2(arg0);
    }

    private ScreenVideo2 injectScreenVideo2(ScreenVideo2 instance) {
      // Receives the shared Cloud.
      ScreenVideo2_MembersInjector.injectCloud(instance, appComponent.cloudProvider.get());
      // Receives the shared Settings.
      ScreenVideo2_MembersInjector.injectSettings(instance, appComponent.settingsProvider.get());
      // Unscoped, so every injection gets a new CameraRepository.
      ScreenVideo2_MembersInjector.injectCameraRepository(instance, appComponent.cameraRepositoryProvider.get());
      return instance;
    }
  }

  // Created fresh for each ScreenCameraDiscovery injection.
  private static final class ScreenCameraDiscoverySubcomponentFactory implements ScreensModule_ContributeScreenCameraDiscovery.ScreenCameraDiscoverySubcomponent.Factory {
    private final DaggerAppComponent appComponent;

    private ScreenCameraDiscoverySubcomponentFactory(DaggerAppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ScreensModule_ContributeScreenCameraDiscovery.ScreenCameraDiscoverySubcomponent create(ScreenCameraDiscovery arg0) {
      // A null screen is rejected here.
      Preconditions.checkNotNull(arg0);
      return new ScreenCameraDiscoverySubcomponentImpl(appComponent, arg0);
    }
  }

  // Keeps only the parent component.
  private static final class ScreenCameraDiscoverySubcomponentImpl implements ScreensModule_ContributeScreenCameraDiscovery.ScreenCameraDiscoverySubcomponent {
    private final DaggerAppComponent appComponent;

    /**
     * The screen argument is not stored.
     */
    private ScreenCameraDiscoverySubcomponentImpl(DaggerAppComponent appComponent, ScreenCameraDiscovery arg0Param) {
      this.appComponent = appComponent;
    }

    @Override
    public void inject(ScreenCameraDiscovery arg0) {
      // Injection happens in place on the given screen.
      injectScreenCameraDiscovery(arg0);
    }

    private ScreenCameraDiscovery injectScreenCameraDiscovery(ScreenCameraDiscovery instance) {
      // Receives the shared Cloud.
      ScreenCameraDiscovery_MembersInjector.injectCloud(instance, appComponent.cloudProvider.get());
      // Discovery is not a graph binding: each injection constructs a new SsdpCameraDiscovery
      // directly.
      ScreenCameraDiscovery_MembersInjector.injectDiscovery(instance, new SsdpCameraDiscovery());
      return instance;
    }
  }

  // Created fresh for each ScreenAddManually injection.
  private static final class ScreenAddManuallySubcomponentFactory implements ScreensModule_ContributeScreenAddManually.ScreenAddManuallySubcomponent.Factory {
    private final DaggerAppComponent appComponent;

    private ScreenAddManuallySubcomponentFactory(DaggerAppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ScreensModule_ContributeScreenAddManually.ScreenAddManuallySubcomponent create(ScreenAddManually arg0) {
      // A null screen is rejected here.
      Preconditions.checkNotNull(arg0);
      return new ScreenAddManuallySubcomponentImpl(appComponent, arg0);
    }
  }

  // Keeps only the parent component.
  private static final class ScreenAddManuallySubcomponentImpl implements ScreensModule_ContributeScreenAddManually.ScreenAddManuallySubcomponent {
    private final DaggerAppComponent appComponent;

    /**
     * The screen argument is not stored.
     */
    private ScreenAddManuallySubcomponentImpl(DaggerAppComponent appComponent, ScreenAddManually arg0Param) {
      this.appComponent = appComponent;
    }

    @Override
    public void inject(ScreenAddManually arg0) {
      // Injection happens in place on the given screen.
      injectScreenAddManually(arg0);
    }

    private ScreenAddManually injectScreenAddManually(ScreenAddManually instance) {
      // Receives the shared Cloud.
      ScreenAddManually_MembersInjector.injectCloud(instance, appComponent.cloudProvider.get());
      // Receives the shared Settings.
      ScreenAddManually_MembersInjector.injectSettings(instance, appComponent.settingsProvider.get());
      // WorkManager is unscoped, so BillingModule is asked again on each injection.
      ScreenAddManually_MembersInjector.injectWorkManager(instance, appComponent.provideWorkManagerProvider.get());
      // SharedPreferences is unscoped, so ApplicationModule is asked again on each injection.
      ScreenAddManually_MembersInjector.injectPreferences(instance, appComponent.provideSharedPreferencesProvider.get());
      return instance;
    }
  }
}
