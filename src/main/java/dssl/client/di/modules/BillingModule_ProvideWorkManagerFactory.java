/*
 * Supplies WorkManager by taking a Context from its Provider at each get() and passing it to
 * BillingModule.provideWorkManager.
 */
package dssl.client.di.modules;

import android.content.Context;
import androidx.work.WorkManager;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class BillingModule_ProvideWorkManagerFactory implements Factory<WorkManager> {
  private final BillingModule module;

  /**
   * Resolved per call, so the Context binding is touched only when a WorkManager is actually
   * requested.
   */
  private final Provider<Context> contextProvider;

  public BillingModule_ProvideWorkManagerFactory(BillingModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public WorkManager get() {
    return provideWorkManager(module, contextProvider.get());
  }

  public static BillingModule_ProvideWorkManagerFactory create(BillingModule module, Provider<Context> contextProvider) {
    return new BillingModule_ProvideWorkManagerFactory(module, contextProvider);
  }

  /**
   * Static form for callers without a factory instance; the null check turns a null WorkManager
   * into a NullPointerException instead of an injected null.
   */
  public static WorkManager provideWorkManager(BillingModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideWorkManager(context));
  }
}
