/*
 * Dagger factory for NewsRepositoryImpl. create() hands out one shared, stateless factory, while
 * get() and newInstance() build a new repository on every call. Any single instance comes from
 * NewsModule's singleton provider.
 */
package dssl.client.news.repository;

import dagger.internal.Factory;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class NewsRepositoryImpl_Factory implements Factory<NewsRepositoryImpl> {
  @Override
  public NewsRepositoryImpl get() {
    return newInstance();
  }

  public static NewsRepositoryImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static NewsRepositoryImpl newInstance() {
    return new NewsRepositoryImpl();
  }

  private static final class InstanceHolder {
    private static final NewsRepositoryImpl_Factory INSTANCE = new NewsRepositoryImpl_Factory();
  }
}
