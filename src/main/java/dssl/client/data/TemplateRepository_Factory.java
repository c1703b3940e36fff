/*
 * Dagger factory for TemplateRepository: get() takes a TemplateDao and a TemplateChannelsDao from
 * their providers and builds a new repository on each call. create() wraps providers, and
 * newInstance builds from DAOs at hand. Keeping one instance of the @Singleton class is up to the
 * component around this factory.
 */
package dssl.client.data;

import dagger.internal.Factory;
import dssl.client.db.dao.TemplateChannelsDao;
import dssl.client.db.dao.TemplateDao;
import javax.inject.Provider;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class TemplateRepository_Factory implements Factory<TemplateRepository> {
  private final Provider<TemplateDao> templateDaoProvider;

  private final Provider<TemplateChannelsDao> templateChannelsDaoProvider;

  public TemplateRepository_Factory(Provider<TemplateDao> templateDaoProvider, Provider<TemplateChannelsDao> templateChannelsDaoProvider) {
    this.templateDaoProvider = templateDaoProvider;
    this.templateChannelsDaoProvider = templateChannelsDaoProvider;
  }

  @Override
  public TemplateRepository get() {
    return newInstance(templateDaoProvider.get(), templateChannelsDaoProvider.get());
  }

  public static TemplateRepository_Factory create(Provider<TemplateDao> templateDaoProvider, Provider<TemplateChannelsDao> templateChannelsDaoProvider) {
    return new TemplateRepository_Factory(templateDaoProvider, templateChannelsDaoProvider);
  }

  public static TemplateRepository newInstance(TemplateDao templateDao, TemplateChannelsDao templateChannelsDao) {
    return new TemplateRepository(templateDao, templateChannelsDao);
  }
}
