/*
 * Supplies MainDatabase by taking a Context from its Provider on each get() and running
 * DatabaseModule.provideDatabase, which builds "main.db" with its migration chain.
 */
package dssl.client.di.modules;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dssl.client.db.MainDatabase;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class DatabaseModule_ProvideDatabaseFactory implements Factory<MainDatabase> {
  private final DatabaseModule module;

  /**
   * Fetched inside get(), so constructing this factory resolves no Context.
   */
  private final Provider<Context> contextProvider;

  public DatabaseModule_ProvideDatabaseFactory(DatabaseModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public MainDatabase get() {
    return provideDatabase(module, contextProvider.get());
  }

  public static DatabaseModule_ProvideDatabaseFactory create(DatabaseModule module,
      Provider<Context> contextProvider) {
    return new DatabaseModule_ProvideDatabaseFactory(module, contextProvider);
  }

  /**
   * Nothing is cached here: every call builds a new Room database, and a null result throws a
   * NullPointerException.
   */
  public static MainDatabase provideDatabase(DatabaseModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideDatabase(context));
  }
}
