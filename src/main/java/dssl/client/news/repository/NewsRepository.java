package dssl.client.news.repository;

/**
 * The source of the news feed.
 */
public interface NewsRepository {
}
