/*
 * Builds Cloud instances for Dagger from nine dependency providers. get() resolves eight of them
 * immediately and passes Settings as a Lazy wrapped with DoubleCheck, which obtains Settings on
 * the first access and reuses it for that Cloud afterwards. The constructor and create only store
 * the providers. newInstance calls the Cloud constructor directly with already resolved values.
 * Each get() builds a new Cloud, and the factory itself caches nothing.
 */
package dssl.client.restful;

import android.content.Context;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import dssl.client.cloud.AlarmsRepository;
import dssl.client.cloud.PushRecipientRegistry;
import dssl.client.data.CameraRepository;
import dssl.client.data.CloudUserRepository;
import dssl.client.data.ServerRepository;
import dssl.client.network.Connection;

import javax.inject.Provider;

@SuppressWarnings("unused")
public final class Cloud_Factory implements Factory<Cloud> {
  private final Provider<Context> contextProvider;

  private final Provider<Connection> connectionProvider;

  private final Provider<PushRecipientRegistry> registryProvider;

  /**
   * This is the only provider that get() does not resolve; it is wrapped in a memoizing Lazy
   * instead.
   */
  private final Provider<Settings> settingsProvider;

  private final Provider<DeviceFactory> deviceFactoryProvider;

  private final Provider<ServerRepository> serverRepositoryProvider;

  private final Provider<CameraRepository> cameraRepositoryProvider;

  private final Provider<CloudUserRepository> cloudUserRepositoryProvider;

  private final Provider<AlarmsRepository> alarmsRepositoryProvider;

  /**
   * Only stores the providers, so nothing is resolved until get() is called.
   */
  public Cloud_Factory(
      Provider<Context> contextProvider,
      Provider<Connection> connectionProvider,
      Provider<PushRecipientRegistry> registryProvider,
      Provider<Settings> settingsProvider,
      Provider<DeviceFactory> deviceFactoryProvider,
      Provider<ServerRepository> serverRepositoryProvider,
      Provider<CameraRepository> cameraRepositoryProvider,
      Provider<CloudUserRepository> cloudUserRepositoryProvider,
      Provider<AlarmsRepository> alarmsRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.connectionProvider = connectionProvider;
    this.registryProvider = registryProvider;
    this.settingsProvider = settingsProvider;
    this.deviceFactoryProvider = deviceFactoryProvider;
    this.serverRepositoryProvider = serverRepositoryProvider;
    this.cameraRepositoryProvider = cameraRepositoryProvider;
    this.cloudUserRepositoryProvider = cloudUserRepositoryProvider;
    this.alarmsRepositoryProvider = alarmsRepositoryProvider;
  }

  @Override
  public Cloud get() {
    // The argument order must match the Cloud constructor's parameter order. DoubleCheck.lazy
    // defers the Settings lookup until the lazy's first get and returns that same instance on
    // later calls.
    return newInstance(contextProvider.get(), connectionProvider.get(), registryProvider.get(), DoubleCheck.lazy(settingsProvider), deviceFactoryProvider.get(), serverRepositoryProvider.get(), cameraRepositoryProvider.get(), cloudUserRepositoryProvider.get(), alarmsRepositoryProvider.get());
  }

  public static Cloud_Factory create(
      Provider<Context> contextProvider,
      Provider<Connection> connectionProvider,
      Provider<PushRecipientRegistry> registryProvider,
      Provider<Settings> settingsProvider,
      Provider<DeviceFactory> deviceFactoryProvider,
      Provider<ServerRepository> serverRepositoryProvider,
      Provider<CameraRepository> cameraRepositoryProvider,
      Provider<CloudUserRepository> cloudUserRepositoryProvider,
      Provider<AlarmsRepository> alarmsRepositoryProvider) {
    // Equivalent to calling the constructor.
    return new Cloud_Factory(contextProvider, connectionProvider, registryProvider, settingsProvider, deviceFactoryProvider, serverRepositoryProvider, cameraRepositoryProvider, cloudUserRepositoryProvider, alarmsRepositoryProvider);
  }

  /**
   * Usable without providers when the objects are already at hand, though Settings must still be
   * supplied as a Lazy.
   */
  public static Cloud newInstance(Context context, Connection connection,
      PushRecipientRegistry registry, Lazy<Settings> settings, DeviceFactory deviceFactory,
      ServerRepository serverRepository, CameraRepository cameraRepository,
      CloudUserRepository cloudUserRepository, AlarmsRepository alarmsRepository) {
    return new Cloud(context, connection, registry, settings, deviceFactory, serverRepository, cameraRepository, cloudUserRepository, alarmsRepository);
  }
}
