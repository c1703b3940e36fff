/*
 * Supplies a CloudConnectionManager for injection by collecting a Context, ServerRepository, Cloud
 * and DeviceFactory from four providers and passing them to ConnectionModule.provideCCM. The
 * factory stores only the module and the providers, so each get() fetches all four dependencies
 * anew and builds through the module again. The static create and provideCCM methods offer the
 * same construction without and with an existing factory instance.
 */
package dssl.client.di.modules;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import dssl.client.data.ServerRepository;
import dssl.client.restful.Cloud;
import dssl.client.restful.DeviceFactory;
import dssl.client.util.CloudConnectionManager;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class ConnectionModule_ProvideCCMFactory implements Factory<CloudConnectionManager> {
  private final ConnectionModule module;

  private final Provider<Context> contextProvider;

  private final Provider<ServerRepository> serverRepositoryProvider;

  private final Provider<Cloud> cloudProvider;

  private final Provider<DeviceFactory> deviceFactoryProvider;

  public ConnectionModule_ProvideCCMFactory(ConnectionModule module,
      Provider<Context> contextProvider, Provider<ServerRepository> serverRepositoryProvider,
      Provider<Cloud> cloudProvider, Provider<DeviceFactory> deviceFactoryProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.serverRepositoryProvider = serverRepositoryProvider;
    this.cloudProvider = cloudProvider;
    this.deviceFactoryProvider = deviceFactoryProvider;
  }

  @Override
  public CloudConnectionManager get() {
    // Providers are queried in parameter order, so any side effects of creating these dependencies
    // happen in that order: context, repository, cloud, device factory.
    return provideCCM(module, contextProvider.get(), serverRepositoryProvider.get(), cloudProvider.get(), deviceFactoryProvider.get());
  }

  public static ConnectionModule_ProvideCCMFactory create(ConnectionModule module,
      Provider<Context> contextProvider, Provider<ServerRepository> serverRepositoryProvider,
      Provider<Cloud> cloudProvider, Provider<DeviceFactory> deviceFactoryProvider) {
    return new ConnectionModule_ProvideCCMFactory(module, contextProvider, serverRepositoryProvider, cloudProvider, deviceFactoryProvider);
  }

  public static CloudConnectionManager provideCCM(ConnectionModule instance, Context context,
      ServerRepository serverRepository, Cloud cloud, DeviceFactory deviceFactory) {
    // If the module returns null, checkNotNullFromProvides throws here, so consumers never receive
    // a null CloudConnectionManager.
    return Preconditions.checkNotNullFromProvides(instance.provideCCM(context, serverRepository, cloud, deviceFactory));
  }
}
