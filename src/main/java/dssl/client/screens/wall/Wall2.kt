package dssl.client.screens.wall

import android.os.Bundle
import android.view.View
import android.widget.TextView
import dssl.client.R
import dssl.client.screens.Screen

class Wall2 : Screen() {

    init {
        setSectionId(R.layout.screen_wall)
    }

    override fun getScreenTitle(): String = getString(R.string.title_wall)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val group = requireArguments().getSerializable(ARG_GROUP) as WallAdapter.Group?
        (view as TextView).text = if (group == null) getString(R.string.wall_all) else getString(R.string.group_label, group.name)
    }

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
