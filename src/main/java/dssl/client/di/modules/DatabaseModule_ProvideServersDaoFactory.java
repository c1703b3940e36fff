/*
 * Supplies ServersDao by obtaining the MainDatabase from its Provider each time get() is called
 * and asking DatabaseModule for the DAO.
 */
package dssl.client.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dssl.client.db.MainDatabase;
import dssl.client.db.dao.ServersDao;
import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class DatabaseModule_ProvideServersDaoFactory implements Factory<ServersDao> {
  private final DatabaseModule module;

  /**
   * Lazily consulted, so the database binding is not touched until the first DAO request.
   */
  private final Provider<MainDatabase> databaseProvider;

  public DatabaseModule_ProvideServersDaoFactory(DatabaseModule module, Provider<MainDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public ServersDao get() {
    return provideServersDao(module, databaseProvider.get());
  }

  public static DatabaseModule_ProvideServersDaoFactory create(DatabaseModule module, Provider<MainDatabase> databaseProvider) {
    return new DatabaseModule_ProvideServersDaoFactory(module, databaseProvider);
  }

  /**
   * Callable directly with a database in hand; get() routes through it, so a null DAO from the
   * module is rejected in one place.
   */
  public static ServersDao provideServersDao(DatabaseModule instance, MainDatabase database) {
    return Preconditions.checkNotNullFromProvides(instance.provideServersDao(database));
  }
}
