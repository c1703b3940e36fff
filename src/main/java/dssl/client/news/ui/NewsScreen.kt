/*
 * Shows one news item's id. newInstance stores the id in the fragment arguments under ARG_NEWS_ID,
 * and onViewCreated reads it back and formats it into the news_label string on the root view. The
 * layout's root must therefore be a TextView.
 */
package dssl.client.news.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import dssl.client.R
import dssl.client.screens.Screen

class NewsScreen : Screen() {

    init {
        setSectionId(R.layout.screen_news)
    }

    override fun getScreenTitle(): String = getString(R.string.title_news)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view as TextView).text = getString(R.string.news_label, requireArguments().getLong(ARG_NEWS_ID))
    }

    companion object {
        private const val ARG_NEWS_ID = "latest_news_id"

        fun newInstance(latestNewsId: Long) = NewsScreen().apply {
            requireArguments().putLong(ARG_NEWS_ID, latestNewsId)
        }
    }
}
