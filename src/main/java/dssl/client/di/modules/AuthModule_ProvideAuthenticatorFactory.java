/*
 * Supplies an Authentication for injection by pulling a Context, SharedPreferences and a locale
 * string from their providers and passing them to AuthModule.provideAuthenticator. The factory
 * holds no result, so each get() asks all three providers again and calls the module method again;
 * create builds the factory, and the static provideAuthenticator does the same work for callers
 * that already have the arguments.
 */
package dssl.client.di.modules;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import dssl.client.auth.Authentication;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class AuthModule_ProvideAuthenticatorFactory implements Factory<Authentication> {
  private final AuthModule module;

  private final Provider<Context> contextProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<String> localeProvider;

  public AuthModule_ProvideAuthenticatorFactory(AuthModule module,
      Provider<Context> contextProvider,
      Provider<SharedPreferences> sharedPreferencesProvider, Provider<String> localeProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.localeProvider = localeProvider;
  }

  @Override
  public Authentication get() {
    // Arguments are fetched in the order of provideAuthenticator's parameters: context,
    // preferences, then locale.
    return provideAuthenticator(module, contextProvider.get(), sharedPreferencesProvider.get(), localeProvider.get());
  }

  public static AuthModule_ProvideAuthenticatorFactory create(AuthModule module,
      Provider<Context> contextProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<String> localeProvider) {
    return new AuthModule_ProvideAuthenticatorFactory(module, contextProvider, sharedPreferencesProvider, localeProvider);
  }

  public static Authentication provideAuthenticator(AuthModule instance, Context context,
      SharedPreferences sharedPreferences, String locale) {
    // A null from the module is turned into an exception here rather than being injected.
    return Preconditions.checkNotNullFromProvides(instance.provideAuthenticator(context, sharedPreferences, locale));
  }
}
