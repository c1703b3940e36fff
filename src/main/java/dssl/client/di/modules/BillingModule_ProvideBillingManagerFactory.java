/*
 * Supplies a BillingManager for injection: get() takes a Cloud and a WorkManager from their
 * providers and passes them to BillingModule.provideBillingManager. Nothing is cached here, so
 * each get() calls the module again.
 */
package dssl.client.di.modules;

import androidx.work.WorkManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import dssl.client.billing.BillingManager;
import dssl.client.restful.Cloud;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class BillingModule_ProvideBillingManagerFactory implements Factory<BillingManager> {
  private final BillingModule module;

  private final Provider<Cloud> cloudProvider;

  private final Provider<WorkManager> workManagerProvider;

  public BillingModule_ProvideBillingManagerFactory(BillingModule module,
      Provider<Cloud> cloudProvider, Provider<WorkManager> workManagerProvider) {
    this.module = module;
    this.cloudProvider = cloudProvider;
    this.workManagerProvider = workManagerProvider;
  }

  @Override
  public BillingManager get() {
    return provideBillingManager(module, cloudProvider.get(), workManagerProvider.get());
  }

  public static BillingModule_ProvideBillingManagerFactory create(BillingModule module,
      Provider<Cloud> cloudProvider, Provider<WorkManager> workManagerProvider) {
    return new BillingModule_ProvideBillingManagerFactory(module, cloudProvider, workManagerProvider);
  }

  /**
   * Static form used when the Cloud and WorkManager are already at hand; a null result from the
   * module raises an exception through checkNotNullFromProvides.
   */
  public static BillingManager provideBillingManager(BillingModule instance, Cloud cloud,
      WorkManager workManager) {
    return Preconditions.checkNotNullFromProvides(instance.provideBillingManager(cloud, workManager));
  }
}
