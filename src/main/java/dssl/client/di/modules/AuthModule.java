/*
 * Binds one Authentication per component, built from the application Context, the default
 * SharedPreferences and the unqualified language String bound in ApplicationModule.
 */
package dssl.client.di.modules;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.Module;
import dagger.Provides;
import dssl.client.auth.Authentication;

import javax.inject.Singleton;

@Module
public class AuthModule {
  @Provides
  @Singleton
  Authentication provideAuthenticator(Context context, SharedPreferences sharedPreferences, String locale) {
    return new Authentication(context, sharedPreferences, locale);
  }
}
