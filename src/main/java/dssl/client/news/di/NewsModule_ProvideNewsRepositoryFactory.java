/*
 * Supplies a NewsRepository to Dagger by delegating to NewsModule.provideNewsRepository. get()
 * resolves the remote config right away but hands the implementation and no-op repositories over
 * as providers, so the module method decides which of them gets constructed. A null result from
 * the module is rejected instead of being passed into the graph.
 */
package dssl.client.news.di;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import dssl.client.news.repository.NewsRepository;
import dssl.client.news.repository.NewsRepositoryImpl;
import dssl.client.news.repository.NewsRepositoryNoop;

import javax.inject.Provider;

public final class NewsModule_ProvideNewsRepositoryFactory implements Factory<NewsRepository> {
  private final NewsModule module;

  private final Provider<FirebaseRemoteConfig> configProvider;

  private final Provider<NewsRepositoryImpl> implProvider;

  private final Provider<NewsRepositoryNoop> noopProvider;

  public NewsModule_ProvideNewsRepositoryFactory(
      NewsModule module,
      Provider<FirebaseRemoteConfig> configProvider,
      Provider<NewsRepositoryImpl> implProvider,
      Provider<NewsRepositoryNoop> noopProvider) {
    this.module = module;
    this.configProvider = configProvider;
    this.implProvider = implProvider;
    this.noopProvider = noopProvider;
  }

  @Override
  public NewsRepository get() {
    // Only the config is resolved here; the two repository providers stay unresolved, leaving
    // their construction to the module method.
    return provideNewsRepository(module, configProvider.get(), implProvider, noopProvider);
  }

  public static NewsModule_ProvideNewsRepositoryFactory create(
      NewsModule module,
      Provider<FirebaseRemoteConfig> configProvider,
      Provider<NewsRepositoryImpl> implProvider,
      Provider<NewsRepositoryNoop> noopProvider) {
    return new NewsModule_ProvideNewsRepositoryFactory(module, configProvider, implProvider, noopProvider);
  }

  public static NewsRepository provideNewsRepository(
      NewsModule instance,
      FirebaseRemoteConfig config,
      Provider<NewsRepositoryImpl> implProvider,
      Provider<NewsRepositoryNoop> noopProvider) {
    // checkNotNullFromProvides throws if the module method returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideNewsRepository(config, implProvider, noopProvider));
  }
}
