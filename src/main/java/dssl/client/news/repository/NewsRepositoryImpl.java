/*
 * Built by Dagger through the empty injected constructor when NewsModule picks it.
 */
package dssl.client.news.repository;

import javax.inject.Inject;

/**
 * The news feed, used when remote config turns news on.
 */
public class NewsRepositoryImpl implements NewsRepository {

    @Inject
    public NewsRepositoryImpl() {
    }
}
