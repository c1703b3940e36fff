/*
 * Fills the cloud, settings, workManager and preferences fields of a ScreenAddManually instance
 * for dagger. create wraps four providers. injectMembers reads one value from each provider and
 * hands it to the matching static inject method, which assigns the field directly.
 */
package dssl.client.screens.setup;

import android.content.SharedPreferences;

import androidx.work.WorkManager;

import dagger.MembersInjector;

import dssl.client.restful.Cloud;
import dssl.client.restful.Settings;

import javax.inject.Provider;

public final class ScreenAddManually_MembersInjector implements MembersInjector<ScreenAddManually> {
  private final Provider<Cloud> cloudProvider;

  private final Provider<Settings> settingsProvider;

  private final Provider<WorkManager> workManagerProvider;

  private final Provider<SharedPreferences> preferencesProvider;

  public ScreenAddManually_MembersInjector(Provider<Cloud> cloudProvider,
      Provider<Settings> settingsProvider, Provider<WorkManager> workManagerProvider,
      Provider<SharedPreferences> preferencesProvider) {
    this.cloudProvider = cloudProvider;
    this.settingsProvider = settingsProvider;
    this.workManagerProvider = workManagerProvider;
    this.preferencesProvider = preferencesProvider;
  }

  public static MembersInjector<ScreenAddManually> create(Provider<Cloud> cloudProvider,
      Provider<Settings> settingsProvider, Provider<WorkManager> workManagerProvider,
      Provider<SharedPreferences> preferencesProvider) {
    return new ScreenAddManually_MembersInjector(cloudProvider, settingsProvider, workManagerProvider, preferencesProvider);
  }

  @Override
  public void injectMembers(ScreenAddManually instance) {
    // Fields are set in a fixed order, cloud first and preferences last. Each provider is asked
    // once per call, so injecting the same screen twice may replace its objects.
    injectCloud(instance, cloudProvider.get());
    injectSettings(instance, settingsProvider.get());
    injectWorkManager(instance, workManagerProvider.get());
    injectPreferences(instance, preferencesProvider.get());
  }

  /**
   * Static so that a caller can set one field alone. Because the field is assigned directly from
   * this class, it must be visible from this package and cannot be private in ScreenAddManually.
   */
  public static void injectCloud(ScreenAddManually instance, Cloud cloud) {
    instance.cloud = cloud;
  }

  public static void injectSettings(ScreenAddManually instance, Settings settings) {
    instance.settings = settings;
  }

  public static void injectWorkManager(ScreenAddManually instance, WorkManager workManager) {
    instance.workManager = workManager;
  }

  public static void injectPreferences(ScreenAddManually instance, SharedPreferences preferences) {
    instance.preferences = preferences;
  }
}
