package dssl.client.di;

import android.app.Application;

import javax.inject.Singleton;

import dagger.BindsInstance;
import dagger.Component;
import dssl.client.db.AlarmsDatabase;
import dssl.client.db.MainDatabase;
import dssl.client.di.modules.ApplicationModule;
import dssl.client.di.modules.DatabaseModule;

@Singleton
@Component(modules = {ApplicationModule.class, DatabaseModule.class})
public interface AppComponent {
  MainDatabase getDatabase();

  AlarmsDatabase getAlarmsDatabase();

  @Component.Builder
  interface Builder {
    @BindsInstance
    Builder application(Application application);

    AppComponent build();
  }
}
