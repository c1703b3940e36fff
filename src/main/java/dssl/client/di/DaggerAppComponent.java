package dssl.client.di;

import android.app.Application;
import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;
import dssl.client.db.AlarmsDatabase;
import dssl.client.db.MainDatabase;
import dssl.client.di.modules.ApplicationModule;
import dssl.client.di.modules.ApplicationModule_BindContextFactory;
import dssl.client.di.modules.DatabaseModule;
import dssl.client.di.modules.DatabaseModule_ProvideAlarmsDatabaseFactory;
import dssl.client.di.modules.DatabaseModule_ProvideDatabaseFactory;

import javax.inject.Provider;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class DaggerAppComponent implements AppComponent {
  private final DaggerAppComponent appComponent = this;

  private Provider<Application> applicationProvider;

  private Provider<Context> bindContextProvider;

  private Provider<MainDatabase> provideDatabaseProvider;

  private Provider<AlarmsDatabase> provideAlarmsDatabaseProvider;

  private DaggerAppComponent(ApplicationModule applicationModuleParam,
      DatabaseModule databaseModuleParam, Application applicationParam) {
    initialize(applicationModuleParam, databaseModuleParam, applicationParam);
  }

  public static AppComponent.Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final ApplicationModule applicationModuleParam,
      final DatabaseModule databaseModuleParam, final Application applicationParam) {
    this.applicationProvider = InstanceFactory.create(applicationParam);
    this.bindContextProvider = ApplicationModule_BindContextFactory.create(applicationModuleParam, applicationProvider);
    this.provideDatabaseProvider = DoubleCheck.provider(DatabaseModule_ProvideDatabaseFactory.create(databaseModuleParam, bindContextProvider));
    this.provideAlarmsDatabaseProvider = DoubleCheck.provider(DatabaseModule_ProvideAlarmsDatabaseFactory.create(databaseModuleParam, bindContextProvider));
  }

  @Override
  public MainDatabase getDatabase() {
    return provideDatabaseProvider.get();
  }

  @Override
  public AlarmsDatabase getAlarmsDatabase() {
    return provideAlarmsDatabaseProvider.get();
  }

  private static final class Builder implements AppComponent.Builder {
    private Application application;

    @Override
    public Builder application(Application application) {
      this.application = Preconditions.checkNotNull(application);
      return this;
    }

    @Override
    public AppComponent build() {
      Preconditions.checkBuilderRequirement(application, Application.class);
      return new DaggerAppComponent(new ApplicationModule(), new DatabaseModule(), application);
    }
  }
}
