/*
 * Binds the global-search results header: a title, two pills that switch between creators and
 * posts, and an optional strip of matching brands. The Item holds the showing-creators state as a
 * getter and setter pair owned elsewhere, so the holder never stores that flag itself. bind builds
 * a fresh ResultsHeaderViewModel on each call to set the title and pill styles. It then wires the
 * pills to showInfluencers and showPosts, which call the setter only when the state would actually
 * change.
 */
package com.cyrorio.liketoknowit.search.globalsearch

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyrorio.liketoknowit.compose.brands.search.MatchingBrands
import com.cyrorio.liketoknowit.compose.brands.viewmodels.MatchingBrandsVM
import com.cyrorio.liketoknowit.databinding.ListItemGlobalSearchResultsHeaderBinding
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import org.koin.core.component.KoinComponent

class ResultsHeaderViewHolder(
    private val binding: ListItemGlobalSearchResultsHeaderBinding,
) : RecyclerView.ViewHolder(binding.root),
    KoinComponent {
    var item: Item? = null
    var viewModel: ResultsHeaderViewModel? = null

    /**
     * Title and pill styles are read from the state once, here. Clicking a pill only calls the
     * setter, so the header looks different only after bind runs again with the new state.
     */
    fun bind(item: Item) {
        this.item = item
        viewModel = ResultsHeaderViewModel(item)
        viewModel?.setResultsHeaderText(binding.title, item.isShowingInfluencers())
        viewModel?.setResultsPills(binding.influencersButton, item.isShowingInfluencers())
        viewModel?.setResultsPills(binding.postsButton, !item.isShowingInfluencers())
        binding.influencersButton.setOnClickListener {
            showInfluencers()
        }

        binding.postsButton.setOnClickListener {
            showPosts()
        }

        // The brand strip shows only when both flags are true; otherwise it is GONE and takes no
        // space.
        if (IsFeatureFlag.showBrandProfileAllElements() && IsFeatureFlag.showBrandProfileOnGlobalSearchResult()) {
            binding.matchingBrands.visibility = View.VISIBLE
            binding.matchingBrands.setContent {
                MatchingBrands(item.matchingBrandsVM)
            }
        } else {
            binding.matchingBrands.visibility = View.GONE
        }

    }

    fun showInfluencers() {
        // A null item gives null here and falls to the else branch, where the safe calls do
        // nothing.
        if (item?.isShowingInfluencers?.invoke() == true) {
            //already showingInfluencers
            return
        } else {
            item?.setIsShowingInfluencers?.invoke(true)
        }
    }

    fun showPosts() {
        // A null item also gives null here, so it goes to the early return.
        if (item?.isShowingInfluencers?.invoke() == true) {
            item?.setIsShowingInfluencers?.invoke(false)
        } else {
            //already showing posts
            return
        }
    }

    class Item(
        val isShowingInfluencers: (() -> Boolean),
        val setIsShowingInfluencers: ((Boolean) -> Unit),
        val context: Context,
        val matchingBrandsVM: MatchingBrandsVM,
        val positionInList: Int = 0
    )

}
