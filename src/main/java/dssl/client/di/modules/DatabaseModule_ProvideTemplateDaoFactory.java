/*
 * Supplies TemplateDao by asking its Provider for the MainDatabase whenever get() runs and
 * returning the DAO that DatabaseModule extracts from it.
 */
package dssl.client.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dssl.client.db.MainDatabase;
import dssl.client.db.dao.TemplateDao;
import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class DatabaseModule_ProvideTemplateDaoFactory implements Factory<TemplateDao> {
  private final DatabaseModule module;

  /**
   * Held as a Provider, so the database is resolved lazily at each get() instead of during
   * construction.
   */
  private final Provider<MainDatabase> databaseProvider;

  public DatabaseModule_ProvideTemplateDaoFactory(DatabaseModule module, Provider<MainDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public TemplateDao get() {
    return provideTemplateDao(module, databaseProvider.get());
  }

  public static DatabaseModule_ProvideTemplateDaoFactory create(DatabaseModule module, Provider<MainDatabase> databaseProvider) {
    return new DatabaseModule_ProvideTemplateDaoFactory(module, databaseProvider);
  }

  /**
   * Shared by get() and outside callers; a null DAO from the module raises a NullPointerException
   * here.
   */
  public static TemplateDao provideTemplateDao(DatabaseModule instance, MainDatabase database) {
    return Preconditions.checkNotNullFromProvides(instance.provideTemplateDao(database));
  }
}
