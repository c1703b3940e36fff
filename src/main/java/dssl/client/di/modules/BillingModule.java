/*
 * Wires billing: a single BillingManager built from the Cloud client and a WorkManager, with
 * WorkManager resolved from the Context.
 */
package dssl.client.di.modules;

import android.content.Context;

import androidx.work.WorkManager;

import dagger.Module;
import dagger.Provides;
import dssl.client.billing.BillingManager;
import dssl.client.restful.Cloud;

import javax.inject.Singleton;

@Module
public class BillingModule {
  @Provides
  @Singleton
  BillingManager provideBillingManager(Cloud cloud, WorkManager workManager) {
    return new BillingManager(cloud, workManager);
  }

  /**
   * Initialised on first use with the application's configuration (TrassirApp is a
   * Configuration.Provider).
   */
  @Provides
  WorkManager provideWorkManager(Context context) {
    // Unscoped, but WorkManager.getInstance returns one process-wide instance, so every injection
    // shares it.
    return WorkManager.getInstance(context);
  }
}
