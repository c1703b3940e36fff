package dssl.client.di.modules;

import android.app.Application;
import android.content.Context;

import dagger.Module;
import dagger.Provides;

@Module
public class ApplicationModule {
  @Provides
  Context bindContext(Application application) {
    return application;
  }
}
