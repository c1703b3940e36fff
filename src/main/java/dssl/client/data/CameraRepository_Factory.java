/*
 * Dagger factory for CameraRepository, which needs three DAOs. get() asks each provider once per
 * call, in constructor order, and builds a new repository. create() wraps the given providers, and
 * newInstance builds from DAOs already at hand.
 */
package dssl.client.data;

import dagger.internal.Factory;
import dssl.client.db.dao.CameraPlaceholdersDao;
import dssl.client.db.dao.ChannelStatisticsDao;
import dssl.client.db.dao.ChannelsDao;
import javax.inject.Provider;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class CameraRepository_Factory implements Factory<CameraRepository> {
  private final Provider<CameraPlaceholdersDao> cameraPlaceholdersDaoProvider;

  private final Provider<ChannelsDao> channelsDaoProvider;

  private final Provider<ChannelStatisticsDao> channelStatisticsDaoProvider;

  public CameraRepository_Factory(Provider<CameraPlaceholdersDao> cameraPlaceholdersDaoProvider, Provider<ChannelsDao> channelsDaoProvider, Provider<ChannelStatisticsDao> channelStatisticsDaoProvider) {
    this.cameraPlaceholdersDaoProvider = cameraPlaceholdersDaoProvider;
    this.channelsDaoProvider = channelsDaoProvider;
    this.channelStatisticsDaoProvider = channelStatisticsDaoProvider;
  }

  @Override
  public CameraRepository get() {
    // Builds a new repository on every call; if the binding is scoped, the component caches one
    // result rather than this factory.
    return newInstance(cameraPlaceholdersDaoProvider.get(), channelsDaoProvider.get(), channelStatisticsDaoProvider.get());
  }

  public static CameraRepository_Factory create(Provider<CameraPlaceholdersDao> cameraPlaceholdersDaoProvider, Provider<ChannelsDao> channelsDaoProvider, Provider<ChannelStatisticsDao> channelStatisticsDaoProvider) {
    return new CameraRepository_Factory(cameraPlaceholdersDaoProvider, channelsDaoProvider, channelStatisticsDaoProvider);
  }

  // Lets callers build the repository from ready DAOs without going through the providers.
  public static CameraRepository newInstance(CameraPlaceholdersDao cameraPlaceholdersDao, ChannelsDao channelsDao, ChannelStatisticsDao channelStatisticsDao) {
    return new CameraRepository(cameraPlaceholdersDao, channelsDao, channelStatisticsDao);
  }
}
