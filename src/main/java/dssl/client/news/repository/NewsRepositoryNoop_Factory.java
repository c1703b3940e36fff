/*
 * Dagger factory for NewsRepositoryNoop. create() hands out one shared, stateless factory, while
 * get() and newInstance() build a new repository on every call. Any single instance comes from
 * NewsModule's singleton provider.
 */
package dssl.client.news.repository;

import dagger.internal.Factory;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class NewsRepositoryNoop_Factory implements Factory<NewsRepositoryNoop> {
  @Override
  public NewsRepositoryNoop get() {
    return newInstance();
  }

  public static NewsRepositoryNoop_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static NewsRepositoryNoop newInstance() {
    return new NewsRepositoryNoop();
  }

  private static final class InstanceHolder {
    private static final NewsRepositoryNoop_Factory INSTANCE = new NewsRepositoryNoop_Factory();
  }
}
