/*
 * Supplies the language String by calling ApplicationModule.provideLocale on every get(), with no
 * caching.
 */
package dssl.client.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings("unchecked")
public final class ApplicationModule_ProvideLocaleFactory implements Factory<String> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideLocaleFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public String get() {
    return provideLocale(module);
  }

  public static ApplicationModule_ProvideLocaleFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideLocaleFactory(module);
  }

  /**
   * Static path for callers without a factory; get() also goes through it, so a null language
   * fails here with a NullPointerException on both paths.
   */
  public static String provideLocale(ApplicationModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideLocale());
  }
}
