/*
 * Dagger module for application-wide basics: the Application doubles as the Context, and that
 * Context feeds the default SharedPreferences; the language code and the FirebaseRemoteConfig
 * instance come from global lookups.
 */
package dssl.client.di.modules;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Locale;

import dagger.Module;
import dagger.Provides;

@Module
public class ApplicationModule {
  /**
   * Every binding that asks for a Context therefore gets the Application, never an activity.
   */
  @Provides
  Context bindContext(Application application) {
    return application;
  }

  @Provides
  SharedPreferences provideSharedPreferences(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context);
  }

  /**
   * The user's language, e.g. "en".
   */
  @Provides
  String provideLocale() {
    // Unscoped, so each injection reads the current default locale again.
    return Locale.getDefault().getLanguage();
  }

  @Provides
  FirebaseRemoteConfig provideRemoteConfig() {
    return FirebaseRemoteConfig.getInstance();
  }
}
