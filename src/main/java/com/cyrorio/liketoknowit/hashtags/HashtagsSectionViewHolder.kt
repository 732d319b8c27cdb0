/*
 * Shows a "shop by category" row of bubbles inside a RecyclerView item, rendered with Compose.
 * Each bind makes the Compose view visible, loads bubble view models on a background scope and
 * copies them into the shared ConfigSettings.bubbles list. It then switches to the main scope to
 * either set the Compose content or hide the section. The see-all button posts a
 * HashtagSelectedEvent on MainBus, and Creator builds instances with an inflated layout and a
 * caller-supplied scope.
 */
package com.cyrorio.liketoknowit.hashtags

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.compose.bubble.BubbleContent
import com.cyrorio.liketoknowit.compose.bubble.viewmodels.BaseBubbleVM
import com.cyrorio.liketoknowit.compose.bubbleslazyrow.BubblesLazyRowComposable
import com.cyrorio.liketoknowit.compose.bubbleslazyrow.viewmodels.BubblesLazyRowVM
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.databinding.HashtagsSectionListItemBinding
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.utilities.HorizontalItemDecoration
import com.cyrorio.liketoknowit.utilities.MainBus
import common.ConfigSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HashtagsSectionViewHolder private constructor(
    private val viewBinding: ViewBinding,
    private val lifeCycleScope: CoroutineScope
) : AbstractViewHolder<Void>(viewBinding.root) {
    /** Set by the older view binding (HashtagsSectionViewHolder_ViewBinding). */
    @JvmField var mRecyclerView: RecyclerView? = null

    private val spaceItemDecoration = HorizontalItemDecoration(resources, R.dimen.dimen_small_8dp)
    /**
     * Lazy, so the adapter and its context lookup are created only when setupRecyclerView first
     * reads it.
     */
    private val hashtagsAdapter by lazy { HashtagsAdapter(true, context, lifeCycleScope) }

    private constructor(
        inflater: LayoutInflater,
        parent: ViewGroup,
        lifeCycleScope: CoroutineScope
    ) : this(
        viewBinding = HashtagsSectionListItemBinding.inflate(inflater, parent, false),
        lifeCycleScope = lifeCycleScope
    )

    /**
     * The cast holds because Creator only ever builds through the secondary constructor, which
     * inflates HashtagsSectionListItemBinding.
     */
    val binding get() = viewBinding as HashtagsSectionListItemBinding

    override fun bind(item: Void?, context: Context) {
        binding.apply {
            // Re-shown on every bind because an earlier empty result may have hidden it.
            hashtagComposeView.isVisible = true
            setupComposeView()
            seeAllButton.setOnClickListener {
                // The null argument carries no specific hashtag; handling is left to MainBus
                // subscribers.
                MainBus.sBus.post(HashtagSelectedEvent(null))
            }
        }
    }

    // Loads the bubbles in the background, then shows them on the main thread or hides the section when there are none.
    private fun setupComposeView() {
        // Runs on the shared common ioScope, not on the lifeCycleScope passed to this holder.
        common.CoroutineScope.ioScope.launch {
            val bubbles = BubbleContent.returnBubbleVMsFromPresentationService(
                "1.000",
                IsFeatureFlag.addPreStageHeaderForPresentationService()
            ) as MutableList<BaseBubbleVM>
            // Clearing before addAll replaces the shared list's contents, so repeated binds do not
            // accumulate duplicates.
            ConfigSettings.bubbles.clear()
            ConfigSettings.bubbles.addAll(bubbles)
            // View changes must happen on the main thread, hence the hop back before touching the
            // binding.
            common.CoroutineScope.mainScope.launch(Dispatchers.Main) {
                if (bubbles.isNotEmpty()) {
                    val vm = BubblesLazyRowVM(
                        bubbles,
                        "shop_by_category",
                        resources.getString(R.string.shop_by_category),
                        false
                    )
                    binding.hashtagComposeView.setContent {
                        Box(
                            modifier = Modifier.UiTracking("bubble_side_scroller"),
                            contentAlignment = Alignment.TopStart){
                                BubblesLazyRowComposable(vm)
                        }
                    }
                } else {
                    // Hiding both the title and the Compose view collapses the whole section when
                    // no bubbles come back.
                    binding.titleContainer.isVisible = false
                    binding.hashtagComposeView.isVisible = false
                }
            }
        }
    }

    private fun setupRecyclerView() {
        binding.apply{
            // Runs only once per holder, while no adapter is attached.
            if(recyclerView.adapter == null){
                recyclerView.removeItemDecoration(spaceItemDecoration)
                // Removing first and then adding only at a count of zero keeps one copy; if
                // another decoration is already present, this spacing is not added.
                if(recyclerView.itemDecorationCount == 0) {
                    recyclerView.addItemDecoration(spaceItemDecoration)
                }
                recyclerView.adapter = hashtagsAdapter
            }
        }
    }

    /**
     * Every holder this creator builds shares the same lifeCycleScope.
     */
    class Creator(val lifeCycleScope: CoroutineScope) : ViewHolderCreator<Void> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): HashtagsSectionViewHolder {
            return HashtagsSectionViewHolder(inflater, parent, lifeCycleScope)
        }
    }
}
