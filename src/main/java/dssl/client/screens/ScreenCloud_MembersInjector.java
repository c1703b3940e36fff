/*
 * Supplies the Cloud dependency to a ScreenCloud: injectMembers asks the provider for an instance
 * and passes it to injectCloud, which writes the package-visible cloud field directly.
 */
package dssl.client.screens;

import dagger.MembersInjector;

import dssl.client.restful.Cloud;

import javax.inject.Provider;

public final class ScreenCloud_MembersInjector implements MembersInjector<ScreenCloud> {
  private final Provider<Cloud> cloudProvider;

  public ScreenCloud_MembersInjector(Provider<Cloud> cloudProvider) {
    this.cloudProvider = cloudProvider;
  }

  public static MembersInjector<ScreenCloud> create(Provider<Cloud> cloudProvider) {
    return new ScreenCloud_MembersInjector(cloudProvider);
  }

  @Override
  public void injectMembers(ScreenCloud instance) {
    // The provider is asked anew on every injection rather than cached here.
    injectCloud(instance, cloudProvider.get());
  }

  public static void injectCloud(ScreenCloud instance, Cloud cloud) {
    instance.cloud = cloud;
  }
}
