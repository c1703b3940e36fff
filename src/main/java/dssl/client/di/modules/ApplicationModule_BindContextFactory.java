/*
 * Supplies a Context for injection: get() fetches the Application from its provider and hands it
 * to ApplicationModule.bindContext, a new call each time with no caching.
 */
package dssl.client.di.modules;

import android.app.Application;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class ApplicationModule_BindContextFactory implements Factory<Context> {
  private final ApplicationModule module;

  private final Provider<Application> applicationProvider;

  public ApplicationModule_BindContextFactory(
      ApplicationModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Context get() {
    return bindContext(module, applicationProvider.get());
  }

  public static ApplicationModule_BindContextFactory create(
      ApplicationModule module, Provider<Application> applicationProvider) {
    return new ApplicationModule_BindContextFactory(module, applicationProvider);
  }

  /**
   * Lets callers bind a context without a factory instance; checkNotNullFromProvides throws if the
   * module returns null instead of passing null on.
   */
  public static Context bindContext(ApplicationModule instance, Application application) {
    return Preconditions.checkNotNullFromProvides(instance.bindContext(application));
  }
}
