/*
 * Builds CameraAddedViewModel objects for dagger from six providers: two strings, a boolean,
 * Cloud, Settings and WorkManager. create stores the providers, get pulls one value from each of
 * them, and newInstance passes those values straight to the view-model constructor.
 */
package dssl.client.screens.setup;

import androidx.work.WorkManager;

import dagger.internal.Factory;

import dssl.client.restful.Cloud;
import dssl.client.restful.Settings;

import javax.inject.Provider;

public final class CameraAddedViewModel_Factory implements Factory<CameraAddedViewModel> {
  /**
   * Camera name and camera id are both String providers, so only their position tells them apart.
   * Swapping them in the constructor, in create or in newInstance still compiles but hands the
   * view model the wrong values.
   */
  private final Provider<String> cameraNameProvider;

  private final Provider<String> cameraIdProvider;

  private final Provider<Boolean> isSubscribeProvider;

  private final Provider<Cloud> cloudProvider;

  private final Provider<Settings> settingsProvider;

  private final Provider<WorkManager> workManagerProvider;

  public CameraAddedViewModel_Factory(Provider<String> cameraNameProvider,
      Provider<String> cameraIdProvider, Provider<Boolean> isSubscribeProvider,
      Provider<Cloud> cloudProvider, Provider<Settings> settingsProvider,
      Provider<WorkManager> workManagerProvider) {
    this.cameraNameProvider = cameraNameProvider;
    this.cameraIdProvider = cameraIdProvider;
    this.isSubscribeProvider = isSubscribeProvider;
    this.cloudProvider = cloudProvider;
    this.settingsProvider = settingsProvider;
    this.workManagerProvider = workManagerProvider;
  }

  @Override
  public CameraAddedViewModel get() {
    // Every provider is asked again on each call, so each call builds a new view model from
    // whatever the providers return at that moment.
    return newInstance(cameraNameProvider.get(), cameraIdProvider.get(), isSubscribeProvider.get(), cloudProvider.get(), settingsProvider.get(), workManagerProvider.get());
  }

  public static CameraAddedViewModel_Factory create(Provider<String> cameraNameProvider,
      Provider<String> cameraIdProvider, Provider<Boolean> isSubscribeProvider,
      Provider<Cloud> cloudProvider, Provider<Settings> settingsProvider,
      Provider<WorkManager> workManagerProvider) {
    return new CameraAddedViewModel_Factory(cameraNameProvider, cameraIdProvider, isSubscribeProvider, cloudProvider, settingsProvider, workManagerProvider);
  }

  /**
   * Takes a primitive boolean, so the Boolean from isSubscribeProvider is unboxed in get.
   */
  public static CameraAddedViewModel newInstance(String cameraName, String cameraId,
      boolean isSubscribe, Cloud cloud, Settings settings, WorkManager workManager) {
    return new CameraAddedViewModel(cameraName, cameraId, isSubscribe, cloud, settings, workManager);
  }
}
