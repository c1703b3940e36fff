/*
 * Sets the cloud and discovery fields of a ScreenCameraDiscovery instance for dagger.
 * injectMembers takes one Cloud and one SsdpCameraDiscovery from the providers kept by create and
 * assigns them through the static inject methods.
 */
package dssl.client.screens.setup;

import dagger.MembersInjector;

import dssl.client.restful.Cloud;
import dssl.client.services.SsdpCameraDiscovery;

import javax.inject.Provider;

public final class ScreenCameraDiscovery_MembersInjector implements MembersInjector<ScreenCameraDiscovery> {
  private final Provider<Cloud> cloudProvider;

  private final Provider<SsdpCameraDiscovery> discoveryProvider;

  public ScreenCameraDiscovery_MembersInjector(Provider<Cloud> cloudProvider,
      Provider<SsdpCameraDiscovery> discoveryProvider) {
    this.cloudProvider = cloudProvider;
    this.discoveryProvider = discoveryProvider;
  }

  public static MembersInjector<ScreenCameraDiscovery> create(Provider<Cloud> cloudProvider,
      Provider<SsdpCameraDiscovery> discoveryProvider) {
    return new ScreenCameraDiscovery_MembersInjector(cloudProvider, discoveryProvider);
  }

  @Override
  public void injectMembers(ScreenCameraDiscovery instance) {
    // Cloud is assigned before discovery. Both fields are written directly, so they must be
    // visible from this package.
    injectCloud(instance, cloudProvider.get());
    injectDiscovery(instance, discoveryProvider.get());
  }

  public static void injectCloud(ScreenCameraDiscovery instance, Cloud cloud) {
    instance.cloud = cloud;
  }

  public static void injectDiscovery(ScreenCameraDiscovery instance,
      SsdpCameraDiscovery discovery) {
    instance.discovery = discovery;
  }
}
