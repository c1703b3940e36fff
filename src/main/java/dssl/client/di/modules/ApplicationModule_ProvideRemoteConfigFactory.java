/*
 * Hands out FirebaseRemoteConfig by asking ApplicationModule on every get(); the module returns
 * FirebaseRemoteConfig.getInstance(), so callers share the default instance even though nothing is
 * cached here.
 */
package dssl.client.di.modules;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings("unchecked")
public final class ApplicationModule_ProvideRemoteConfigFactory implements Factory<FirebaseRemoteConfig> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideRemoteConfigFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public FirebaseRemoteConfig get() {
    return provideRemoteConfig(module);
  }

  public static ApplicationModule_ProvideRemoteConfigFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideRemoteConfigFactory(module);
  }

  /**
   * checkNotNullFromProvides throws a NullPointerException if the module yields null, so injected
   * fields never receive a null config.
   */
  public static FirebaseRemoteConfig provideRemoteConfig(ApplicationModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideRemoteConfig());
  }
}
