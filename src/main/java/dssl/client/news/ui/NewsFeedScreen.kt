/*
 * Shows the news feed layout under a title taken from resources; newInstance takes no arguments.
 */
package dssl.client.news.ui

import dssl.client.R
import dssl.client.screens.Screen

class NewsFeedScreen : Screen() {

    init {
        setSectionId(R.layout.screen_news_feed)
    }

    override fun getScreenTitle(): String = getString(R.string.title_news_feed)

    companion object {
        fun newInstance() = NewsFeedScreen()
    }
}
