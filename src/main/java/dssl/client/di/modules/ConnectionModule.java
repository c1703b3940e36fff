/*
 * Binds one CloudConnectionManager per component, combining the application Context, the server
 * repository, the Cloud client and the DeviceFactory it uses.
 */
package dssl.client.di.modules;

import android.content.Context;

import dagger.Module;
import dagger.Provides;
import dssl.client.data.ServerRepository;
import dssl.client.restful.Cloud;
import dssl.client.restful.DeviceFactory;
import dssl.client.util.CloudConnectionManager;

import javax.inject.Singleton;

@Module
public class ConnectionModule {
  /**
   * Singleton scope keeps every injection pointed at the same manager and its connection state.
   */
  @Provides
  @Singleton
  CloudConnectionManager provideCCM(Context context, ServerRepository serverRepository, Cloud cloud,
      DeviceFactory deviceFactory) {
    return new CloudConnectionManager(context, serverRepository, cloud, deviceFactory);
  }
}
