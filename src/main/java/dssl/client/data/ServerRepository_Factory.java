/*
 * Dagger factory for ServerRepository: get() takes a ServersDao and a ChannelsDao from their
 * providers and builds a new repository on each call. Sharing the single @Singleton instance is
 * left to the component that caches this factory's result.
 */
package dssl.client.data;

import dagger.internal.Factory;
import dssl.client.db.dao.ChannelsDao;
import dssl.client.db.dao.ServersDao;
import javax.inject.Provider;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class ServerRepository_Factory implements Factory<ServerRepository> {
  private final Provider<ServersDao> serversDaoProvider;

  private final Provider<ChannelsDao> channelsDaoProvider;

  public ServerRepository_Factory(Provider<ServersDao> serversDaoProvider, Provider<ChannelsDao> channelsDaoProvider) {
    this.serversDaoProvider = serversDaoProvider;
    this.channelsDaoProvider = channelsDaoProvider;
  }

  @Override
  public ServerRepository get() {
    // The providers are asked in constructor order, servers first, then channels.
    return newInstance(serversDaoProvider.get(), channelsDaoProvider.get());
  }

  public static ServerRepository_Factory create(Provider<ServersDao> serversDaoProvider, Provider<ChannelsDao> channelsDaoProvider) {
    return new ServerRepository_Factory(serversDaoProvider, channelsDaoProvider);
  }

  public static ServerRepository newInstance(ServersDao serversDao, ChannelsDao channelsDao) {
    return new ServerRepository(serversDao, channelsDao);
  }
}
