/*
 * Supplies CloudUsersDao on each get() by asking its Provider for the MainDatabase and letting
 * DatabaseModule pull the DAO from it.
 */
package dssl.client.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dssl.client.db.MainDatabase;
import dssl.client.db.dao.CloudUsersDao;
import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class DatabaseModule_ProvideCloudUsersDaoFactory implements Factory<CloudUsersDao> {
  private final DatabaseModule module;

  /**
   * Kept as a Provider rather than a database, so the database is obtained only at the moment a
   * DAO is requested.
   */
  private final Provider<MainDatabase> databaseProvider;

  public DatabaseModule_ProvideCloudUsersDaoFactory(DatabaseModule module, Provider<MainDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public CloudUsersDao get() {
    return provideCloudUsersDao(module, databaseProvider.get());
  }

  public static DatabaseModule_ProvideCloudUsersDaoFactory create(DatabaseModule module, Provider<MainDatabase> databaseProvider) {
    return new DatabaseModule_ProvideCloudUsersDaoFactory(module, databaseProvider);
  }

  /**
   * Static route for callers that already have the database; get() uses it as well, so a null DAO
   * always ends in a NullPointerException.
   */
  public static CloudUsersDao provideCloudUsersDao(DatabaseModule instance, MainDatabase database) {
    return Preconditions.checkNotNullFromProvides(instance.provideCloudUsersDao(database));
  }
}
