/*
 * Injects a Cloud, a Settings and a CameraRepository into a ScreenVideo2. injectMembers asks each
 * provider for a value on every call, in the order cloud, settings, repository, and writes the
 * results straight into the screen's fields. The static inject methods set one field from a given
 * value without any provider.
 */
package dssl.client.screens;

import dagger.MembersInjector;

import dssl.client.data.CameraRepository;
import dssl.client.restful.Cloud;
import dssl.client.restful.Settings;

import javax.inject.Provider;

public final class ScreenVideo2_MembersInjector implements MembersInjector<ScreenVideo2> {
  private final Provider<Cloud> cloudProvider;

  private final Provider<Settings> settingsProvider;

  private final Provider<CameraRepository> cameraRepositoryProvider;

  public ScreenVideo2_MembersInjector(Provider<Cloud> cloudProvider,
      Provider<Settings> settingsProvider, Provider<CameraRepository> cameraRepositoryProvider) {
    this.cloudProvider = cloudProvider;
    this.settingsProvider = settingsProvider;
    this.cameraRepositoryProvider = cameraRepositoryProvider;
  }

  public static MembersInjector<ScreenVideo2> create(Provider<Cloud> cloudProvider,
      Provider<Settings> settingsProvider, Provider<CameraRepository> cameraRepositoryProvider) {
    return new ScreenVideo2_MembersInjector(cloudProvider, settingsProvider, cameraRepositoryProvider);
  }

  @Override
  public void injectMembers(ScreenVideo2 instance) {
    // Whether each get returns a new or a shared instance depends on how the provider was built.
    injectCloud(instance, cloudProvider.get());
    injectSettings(instance, settingsProvider.get());
    injectCameraRepository(instance, cameraRepositoryProvider.get());
  }

  public static void injectCloud(ScreenVideo2 instance, Cloud cloud) {
    instance.cloud = cloud;
  }

  public static void injectSettings(ScreenVideo2 instance, Settings settings) {
    instance.settings = settings;
  }

  public static void injectCameraRepository(ScreenVideo2 instance,
      CameraRepository cameraRepository) {
    instance.cameraRepository = cameraRepository;
  }
}
