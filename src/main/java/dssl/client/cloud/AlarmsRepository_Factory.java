/*
 * Dagger factory for AlarmsRepository. Each get() asks the provider for the database and builds a
 * new repository. Keeping the single instance that @Singleton asks for is the job of the component
 * that wraps this factory.
 */
package dssl.client.cloud;

import dagger.internal.Factory;
import dssl.client.db.AlarmsDatabase;
import javax.inject.Provider;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class AlarmsRepository_Factory implements Factory<AlarmsRepository> {
  private final Provider<AlarmsDatabase> databaseProvider;

  public AlarmsRepository_Factory(Provider<AlarmsDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public AlarmsRepository get() {
    return newInstance(databaseProvider.get());
  }

  public static AlarmsRepository_Factory create(Provider<AlarmsDatabase> databaseProvider) {
    return new AlarmsRepository_Factory(databaseProvider);
  }

  public static AlarmsRepository newInstance(AlarmsDatabase database) {
    return new AlarmsRepository(database);
  }
}
