/*
 * Supplies DeviceFactory instances to the dependency graph: get() asks the providers and builds a
 * new factory on each call, while create() and newInstance() let other code build one directly.
 */
package dssl.client.restful;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dssl.client.network.Connection;
import dssl.client.network.Tube;
import javax.inject.Provider;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class DeviceFactory_Factory implements Factory<DeviceFactory> {
  private final Provider<Connection> connectionProvider;

  private final Provider<Tube> tubeProvider;

  public DeviceFactory_Factory(Provider<Connection> connectionProvider,
      Provider<Tube> tubeProvider) {
    this.connectionProvider = connectionProvider;
    this.tubeProvider = tubeProvider;
  }

  @Override
  public DeviceFactory get() {
    // The Connection is fetched at once, but the Tube provider is wrapped by DoubleCheck.lazy, so
    // the Tube is obtained on the first get() of the Lazy and reused after that.
    return newInstance(connectionProvider.get(), DoubleCheck.lazy(tubeProvider));
  }

  public static DeviceFactory_Factory create(Provider<Connection> connectionProvider,
      Provider<Tube> tubeProvider) {
    return new DeviceFactory_Factory(connectionProvider, tubeProvider);
  }

  public static DeviceFactory newInstance(Connection connection, dagger.Lazy<Tube> tube) {
    return new DeviceFactory(connection, tube);
  }
}
