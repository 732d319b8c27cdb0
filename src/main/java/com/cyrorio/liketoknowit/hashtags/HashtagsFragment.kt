/*
 * Shows a grid of bubbles from ConfigSettings, drawn by Compose inside a list fragment whose
 * RecyclerView is hidden. After the base class builds the view, onViewCreated tags the root view
 * for FullStory, sets the toolbar and tracking view, then on the main coroutine scope swaps
 * visibility from the RecyclerView to the ComposeView. It then fills the ComposeView with a grid
 * view model built from the configured bubbles.
 */
package com.cyrorio.liketoknowit.hashtags

import android.os.Bundle
import android.view.View

import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.RecyclerView

import com.fullstory.FS
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractListFragment
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.compose.bubble.viewmodels.BaseBubbleVM
import com.cyrorio.liketoknowit.compose.bubbleslazygrid.BubblesLazyGridComposable
import com.cyrorio.liketoknowit.compose.bubbleslazygrid.viewmodels.BubblesLazyGridVM
import com.cyrorio.liketoknowit.gridlayout.NpaGridLayoutManager
import com.cyrorio.liketoknowit.widgets.GridItemDecoration

import common.ConfigSettings
import common.CoroutineScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HashtagsFragment : AbstractListFragment<Nothing>() {

    private var composeView: ComposeView? = null

    /**
     * Built on first access, because resources needs an attached fragment; the 3 matches the
     * column count of the layout manager below.
     */
    override val itemDecoration: GridItemDecoration by lazy {
        GridItemDecoration(
            resources.getDimensionPixelOffset(R.dimen.dimen_med_12dp),
            resources.getDimensionPixelOffset(R.dimen.dimen_med_12dp),
            false,
            3
        )
    }

    override val adapter: Nothing? by lazy { null } // No adapter; the list is shown by the grid composable

    /**
     * This is a getter, so each read creates a new three-column NpaGridLayoutManager.
     */
    override val layoutManager: RecyclerView.LayoutManager
        get() = NpaGridLayoutManager(activity, 3, RecyclerView.VERTICAL, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        FS.addClass(view, "HashtagsScreen")
        FS.unmask(view)

        initToolbar()
        setToolbarTitle(R.string.ltk_categories)
        ViewTracking.setCurrentView(trackingName)

        // Later uses are null-safe, so a layout without this id leaves the screen blank instead of
        // crashing.
        composeView = view.findViewById(R.id.hashtag_list_compose_view)
        CoroutineScope.mainScope.launch(Dispatchers.Main) {
            recyclerView?.visibility = View.GONE
            composeView?.visibility = View.VISIBLE

            // filterIsInstance drops bubbles that are not BaseBubbleVM, and toMutableList gives
            // the view model a separate list from the config one.
            val bubblesLazyGridVM = BubblesLazyGridVM(
                ConfigSettings.bubbles.filterIsInstance<BaseBubbleVM>().toMutableList(),
                "ltk_categories",
                getString(R.string.ltk_categories)
            )

            composeView?.setContent { BubblesLazyGridComposable(bubblesLazyGridVM) }
        }
    }

    /**
     * Fixed to the companion constant and passed to ViewTracking in onViewCreated.
     */
    override val trackingName: String = TRACKING_NAME

    companion object {
        const val TRACKING_NAME = "hashtag-list"

        fun newInstance(): HashtagsFragment {
            return HashtagsFragment()
        }
    }
}
