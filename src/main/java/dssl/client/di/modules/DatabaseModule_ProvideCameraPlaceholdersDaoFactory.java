/*
 * Supplies CameraPlaceholdersDao by taking a MainDatabase from its Provider on each get() and
 * asking DatabaseModule for the DAO, which comes from MainDatabase.getCamerasDao().
 */
package dssl.client.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dssl.client.db.MainDatabase;
import dssl.client.db.dao.CameraPlaceholdersDao;
import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class DatabaseModule_ProvideCameraPlaceholdersDaoFactory implements Factory<CameraPlaceholdersDao> {
  private final DatabaseModule module;

  /**
   * Resolved per call, so building this factory does not open the database; the first get() does.
   */
  private final Provider<MainDatabase> databaseProvider;

  public DatabaseModule_ProvideCameraPlaceholdersDaoFactory(DatabaseModule module, Provider<MainDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public CameraPlaceholdersDao get() {
    return provideCameraPlaceholdersDao(module, databaseProvider.get());
  }

  public static DatabaseModule_ProvideCameraPlaceholdersDaoFactory create(DatabaseModule module, Provider<MainDatabase> databaseProvider) {
    return new DatabaseModule_ProvideCameraPlaceholdersDaoFactory(module, databaseProvider);
  }

  /**
   * Static path for callers that already hold a MainDatabase; a null DAO becomes a
   * NullPointerException instead of an injected null.
   */
  public static CameraPlaceholdersDao provideCameraPlaceholdersDao(DatabaseModule instance, MainDatabase database) {
    return Preconditions.checkNotNullFromProvides(instance.provideCameraPlaceholdersDao(database));
  }
}
