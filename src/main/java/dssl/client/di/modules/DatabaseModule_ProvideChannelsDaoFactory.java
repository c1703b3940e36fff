/*
 * Supplies ChannelsDao by fetching the MainDatabase from its Provider whenever get() runs and
 * passing it to DatabaseModule.provideChannelsDao.
 */
package dssl.client.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dssl.client.db.MainDatabase;
import dssl.client.db.dao.ChannelsDao;
import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class DatabaseModule_ProvideChannelsDaoFactory implements Factory<ChannelsDao> {
  private final DatabaseModule module;

  /**
   * Not read in the constructor, so the database binding is resolved lazily on the first get().
   */
  private final Provider<MainDatabase> databaseProvider;

  public DatabaseModule_ProvideChannelsDaoFactory(DatabaseModule module, Provider<MainDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public ChannelsDao get() {
    return provideChannelsDao(module, databaseProvider.get());
  }

  public static DatabaseModule_ProvideChannelsDaoFactory create(DatabaseModule module, Provider<MainDatabase> databaseProvider) {
    return new DatabaseModule_ProvideChannelsDaoFactory(module, databaseProvider);
  }

  /**
   * Shared by get() and outside callers; a null DAO from the module fails here with a
   * NullPointerException.
   */
  public static ChannelsDao provideChannelsDao(DatabaseModule instance, MainDatabase database) {
    return Preconditions.checkNotNullFromProvides(instance.provideChannelsDao(database));
  }
}
