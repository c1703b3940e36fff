/*
 * Supplies the app's NewsRepository through Dagger, choosing the real feed or the no-op one from a
 * remote config flag. The choice is made once per component, because the provider is a singleton.
 */
package dssl.client.news.di;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import dagger.Module;
import dagger.Provides;
import dssl.client.news.repository.NewsRepository;
import dssl.client.news.repository.NewsRepositoryImpl;
import dssl.client.news.repository.NewsRepositoryNoop;

import javax.inject.Provider;
import javax.inject.Singleton;

@Module
public class NewsModule {
  public static final String NEWS_ENABLED = "news_enabled";

  /**
   * Remote config decides; only the chosen repository is made.
   */
  @Provides
  @Singleton
  NewsRepository provideNewsRepository(FirebaseRemoteConfig config,
      Provider<NewsRepositoryImpl> implProvider, Provider<NewsRepositoryNoop> noopProvider) {
    // getBoolean gives false when the key has no value, so news stays off by default. Only the
    // chosen Provider is asked, so the other repository is never built.
    return config.getBoolean(NEWS_ENABLED) ? implProvider.get() : noopProvider.get();
  }
}
