/*
 * Supplies AlarmsDatabase by fetching a Context from its Provider on each get() and calling
 * DatabaseModule.provideAlarmsDatabase with it.
 */
package dssl.client.di.modules;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dssl.client.db.AlarmsDatabase;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class DatabaseModule_ProvideAlarmsDatabaseFactory implements Factory<AlarmsDatabase> {
  private final DatabaseModule module;

  /**
   * Read inside get(), so the Context is resolved only when the database is requested.
   */
  private final Provider<Context> contextProvider;

  public DatabaseModule_ProvideAlarmsDatabaseFactory(DatabaseModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AlarmsDatabase get() {
    return provideAlarmsDatabase(module, contextProvider.get());
  }

  public static DatabaseModule_ProvideAlarmsDatabaseFactory create(DatabaseModule module,
      Provider<Context> contextProvider) {
    return new DatabaseModule_ProvideAlarmsDatabaseFactory(module, contextProvider);
  }

  /**
   * Each call runs the Room builder again and caches nothing; a null result from the module raises
   * a NullPointerException here.
   */
  public static AlarmsDatabase provideAlarmsDatabase(DatabaseModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideAlarmsDatabase(context));
  }
}
