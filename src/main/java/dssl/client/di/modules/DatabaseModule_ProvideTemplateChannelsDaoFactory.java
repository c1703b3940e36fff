/*
 * Supplies TemplateChannelsDao by fetching the MainDatabase from its Provider on every get() and
 * passing it to DatabaseModule.provideTemplateChannelsDao.
 */
package dssl.client.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dssl.client.db.MainDatabase;
import dssl.client.db.dao.TemplateChannelsDao;
import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class DatabaseModule_ProvideTemplateChannelsDaoFactory implements Factory<TemplateChannelsDao> {
  private final DatabaseModule module;

  /**
   * Read only within get(), so the database binding is resolved when a DAO is first needed rather
   * than when the factory is built.
   */
  private final Provider<MainDatabase> databaseProvider;

  public DatabaseModule_ProvideTemplateChannelsDaoFactory(DatabaseModule module, Provider<MainDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public TemplateChannelsDao get() {
    return provideTemplateChannelsDao(module, databaseProvider.get());
  }

  public static DatabaseModule_ProvideTemplateChannelsDaoFactory create(DatabaseModule module, Provider<MainDatabase> databaseProvider) {
    return new DatabaseModule_ProvideTemplateChannelsDaoFactory(module, databaseProvider);
  }

  /**
   * Static entry used by get() and by callers without a factory; the null check turns a missing
   * DAO into a NullPointerException.
   */
  public static TemplateChannelsDao provideTemplateChannelsDao(DatabaseModule instance, MainDatabase database) {
    return Preconditions.checkNotNullFromProvides(instance.provideTemplateChannelsDao(database));
  }
}
