/*
 * Dagger factory for CloudUserRepository: each get() takes a CloudUsersDao from the provider and
 * builds a new repository around it. create() wraps a provider, and newInstance builds from a DAO
 * already at hand.
 */
package dssl.client.data;

import dagger.internal.Factory;
import dssl.client.db.dao.CloudUsersDao;
import javax.inject.Provider;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class CloudUserRepository_Factory implements Factory<CloudUserRepository> {
  private final Provider<CloudUsersDao> cloudUsersDaoProvider;

  public CloudUserRepository_Factory(Provider<CloudUsersDao> cloudUsersDaoProvider) {
    this.cloudUsersDaoProvider = cloudUsersDaoProvider;
  }

  @Override
  public CloudUserRepository get() {
    return newInstance(cloudUsersDaoProvider.get());
  }

  public static CloudUserRepository_Factory create(Provider<CloudUsersDao> cloudUsersDaoProvider) {
    return new CloudUserRepository_Factory(cloudUsersDaoProvider);
  }

  public static CloudUserRepository newInstance(CloudUsersDao cloudUsersDao) {
    return new CloudUserRepository(cloudUsersDao);
  }
}
