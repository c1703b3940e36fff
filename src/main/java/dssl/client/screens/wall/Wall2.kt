/*
 * Shows every channel of every server as a tile in a grid, sorted by channel name. The column
 * counts come from the arguments or from resources. The tiles are built on view creation and
 * rebuilt on channel update events, for as long as the subscription lasts between onViewCreated
 * and onDestroyView. A remembered video pager is reopened over the tiles.
 */
package dssl.client.screens.wall

import android.os.Bundle
import android.view.View
import android.widget.GridLayout
import android.widget.TextView
import dssl.client.MainActivity
import dssl.client.R
import dssl.client.TrassirApp
import dssl.client.eventbus.Subscribe
import dssl.client.eventbus.UiThread
import dssl.client.events.SubscriptionWindow
import dssl.client.events.UpdateChannelsEvent
import dssl.client.navigation.NavigationUtils
import dssl.client.screens.Screen
import dssl.client.widgets.FlowChannelPreview

/** The channels Settings holds, a tile each, in columns; a tile opens the video pager at its channel. */
class Wall2 : Screen() {

    init {
        setSectionId(R.layout.screen_wall)
    }

    override fun getScreenTitle(): String = getString(R.string.title_wall)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The group only chooses the label. With the no-argument newInstance it is null, and the
        // all-channels label is shown.
        val group = requireArguments().getSerializable(ARG_GROUP) as WallAdapter.Group?
        view.findViewById<TextView>(R.id.wall_label).text = if (group == null) getString(R.string.wall_all) else getString(R.string.group_label, group.name)
        view.findViewById<GridLayout>(R.id.wall_tiles).columnCount = if (isLandscapeOrientation)
            // Without these arguments, getInt falls back to the resource counts, so newInstance()
            // uses the default for each orientation.
            requireArguments().getInt(ARG_COLUMNS_LANDSCAPE, resources.getInteger(R.integer.wall_column_count_landscape))
        else requireArguments().getInt(ARG_COLUMNS_PORTRAIT, resources.getInteger(R.integer.wall_column_count_portrait))
        showTiles(null)
        SubscriptionWindow.getChannelSubscription().subscribe(this)
        // The pager a tile opened comes back over the tiles until back closes it.
        val state = MainActivity.screen_history.wallVideoPagerState ?: return
        val ids = shownIds()
        // For example, shown ids [a, b, c] and a remembered c open the pager over all three at
        // index 2. An id no longer shown opens a pager with just that channel at index 0.
        val at = ids.indexOf(state.channelId)
        navRoot.navigateTo(NavigationUtils.Destination.VideoPager(if (at < 0) arrayOf(state.channelId) else ids.toTypedArray(), maxOf(at, 0), params = null))
    }

    override fun onDestroyView() {
        SubscriptionWindow.getChannelSubscription().unsubscribe(this)
        super.onDestroyView()
    }

    /** A tile per channel, by name; the tiles are built again only when the channels differ. */
    @Subscribe(tagged = [Subscribe.Tags.Update])
    @UiThread
    fun showTiles(event: UpdateChannelsEvent?) {
        val grid = view?.findViewById<GridLayout>(R.id.wall_tiles) ?: return
        val settings = TrassirApp.getInstance().appComponent.settings
        // Servers without a channel map add nothing. sortedBy is stable, so channels with equal
        // names keep their server order.
        val ids = settings.serverIds.flatMap { settings.getServerChannels(it)?.values.orEmpty() }.sortedBy { it.name }.map { it.id }
        // Ordered id lists are compared, so the tiles are rebuilt only when a channel is added,
        // removed or reordered.
        if (ids == shownIds()) return
        grid.removeAllViews()
        for (id in ids) {
            // A width of 0 with column weight 1 makes the columns share the grid's width equally.
            // Five tiles in two columns fill three rows.
            grid.addView(FlowChannelPreview(requireContext(), coordinatorRoot, id),
                GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f)).apply { width = 0 })
        }
    }

    /**
     * Each child is cast to FlowChannelPreview, which holds because showTiles adds nothing else.
     * With no view, the list is empty.
     */
    private fun shownIds() = view?.findViewById<GridLayout>(R.id.wall_tiles)?.let { grid ->
        (0 until grid.childCount).map { (grid.getChildAt(it) as FlowChannelPreview).channel_id }
    }.orEmpty()

    companion object {
        private const val ARG_GROUP = "group"
        private const val ARG_COLUMNS_PORTRAIT = "column_count_portrait"
        private const val ARG_COLUMNS_LANDSCAPE = "column_count_landscape"

        fun newInstance() = Wall2()

        fun newInstance(group: WallAdapter.Group, columnCountPortrait: Int, columnCountLandscape: Int) = Wall2().apply {
            requireArguments().putSerializable(ARG_GROUP, group)
            requireArguments().putInt(ARG_COLUMNS_PORTRAIT, columnCountPortrait)
            requireArguments().putInt(ARG_COLUMNS_LANDSCAPE, columnCountLandscape)
        }
    }
}
