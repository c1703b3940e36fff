/*
 * Supplies ChannelStatisticsDao by pulling the MainDatabase from its Provider on every get() and
 * handing it to DatabaseModule.provideChannelStatisticsDao.
 */
package dssl.client.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dssl.client.db.MainDatabase;
import dssl.client.db.dao.ChannelStatisticsDao;
import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class DatabaseModule_ProvideChannelStatisticsDaoFactory implements Factory<ChannelStatisticsDao> {
  private final DatabaseModule module;

  /**
   * Looked up only inside get(), so creating the factory leaves the database unopened until a DAO
   * is actually needed.
   */
  private final Provider<MainDatabase> databaseProvider;

  public DatabaseModule_ProvideChannelStatisticsDaoFactory(DatabaseModule module, Provider<MainDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public ChannelStatisticsDao get() {
    return provideChannelStatisticsDao(module, databaseProvider.get());
  }

  public static DatabaseModule_ProvideChannelStatisticsDaoFactory create(DatabaseModule module, Provider<MainDatabase> databaseProvider) {
    return new DatabaseModule_ProvideChannelStatisticsDaoFactory(module, databaseProvider);
  }

  /**
   * Usable without a factory instance; get() delegates here too, so the null check on the module's
   * result covers both ways in.
   */
  public static ChannelStatisticsDao provideChannelStatisticsDao(DatabaseModule instance, MainDatabase database) {
    return Preconditions.checkNotNullFromProvides(instance.provideChannelStatisticsDao(database));
  }
}
