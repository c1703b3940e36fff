/*
 * Horizontal pager over an array of channel ids, with one ScreenVideo2 page per id, opened at a
 * given index. The ids, the start index and a hamburger flag travel in the fragment arguments that
 * newInstance sets.
 */
package dssl.client.screens

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import dssl.client.MainActivity
import dssl.client.R
import dssl.client.restful.ChannelId

/** The channels one page each (ScreenVideo2), opened at one of them. */
class ScreenVideoPager : Screen() {

    /** The channel a pager was opened at, kept by the screen history for the wall. */
    class State(val channelId: ChannelId)

    init {
        setSectionId(R.layout.screen_video_pager)
    }

    override fun getScreenTitle(): String = getString(R.string.title_video_pager)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Required argument; a screen made without newInstance fails here.
        val ids = requireArguments().getParcelableArray(ARG_CHANNEL_IDS)!!
        (view as ViewPager2).apply {
            // The adapter is tied to this fragment, so the pages are its child fragments and
            // follow its lifecycle.
            adapter = object : FragmentStateAdapter(this@ScreenVideoPager) {
                override fun getItemCount() = ids.size
                // The cast is needed because the array comes back with Parcelable elements.
                override fun createFragment(position: Int): Fragment = ScreenVideo2.newInstance(ids[position] as ChannelId)
            }
            // false jumps straight to the page without a scroll animation; with 5 ids and start
            // index 2, the third page shows first.
            setCurrentItem(requireArguments().getInt(ARG_START_INDEX), false)
        }
    }

    /** Back from the wall's pager leaves the tiles shown. */
    override fun resetState() {
        if (screenSection == 0) MainActivity.screen_history.wallVideoPagerState = null
    }

    companion object {
        private const val ARG_CHANNEL_IDS = "channel_ids"
        private const val ARG_START_INDEX = "start_index"
        private const val ARG_ANIMATE_HAMBURGER = "animate_hamburger_on_dismiss"

        fun newInstance(channelIds: Array<ChannelId>, startIndex: Int, animateHamburgerOnDismiss: Boolean) = ScreenVideoPager().apply {
            requireArguments().putParcelableArray(ARG_CHANNEL_IDS, channelIds)
            requireArguments().putInt(ARG_START_INDEX, startIndex)
            requireArguments().putBoolean(ARG_ANIMATE_HAMBURGER, animateHamburgerOnDismiss)
        }
    }
}
