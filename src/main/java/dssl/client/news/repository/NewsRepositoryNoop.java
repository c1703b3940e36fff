/*
 * Built by Dagger through the empty injected constructor when NewsModule picks it.
 */
package dssl.client.news.repository;

import javax.inject.Inject;

/**
 * No news, used when remote config turns news off.
 */
public class NewsRepositoryNoop implements NewsRepository {

    @Inject
    public NewsRepositoryNoop() {
    }
}
