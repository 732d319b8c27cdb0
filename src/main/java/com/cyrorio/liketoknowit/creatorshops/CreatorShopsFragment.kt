/*
 * Hosts the creator shops screen. The view binding hands a lazily built CreatorsScreenVM to the
 * layout and tags the search toolbar with a source name. Once the view exists, two coroutines
 * collect follow and unfollow events from the injected FollowerViewModel, and each non-null event
 * refreshes the screen's data. In onCreate, an optional back callback is set up from the
 * arguments; it pops the activity's fragment back stack before letting the press go on.
 * Scroll-to-top is signalled through a flag on the same screen state.
 */
package com.cyrorio.liketoknowit.creatorshops

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.BaseFragment
import com.cyrorio.liketoknowit.app.TabFragmentDelegate
import com.cyrorio.liketoknowit.compose.publishers.viewmodels.CreatorsScreenVM
import com.cyrorio.liketoknowit.databinding.CreatorShopsFragmentBinding
import com.cyrorio.liketoknowit.feed.following.delegates.ScrollToTopDelegate
import com.cyrorio.liketoknowit.publishers.followers.ui.FollowerViewModel

import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

class CreatorShopsFragment : BaseFragment(), ScrollToTopDelegate, TabFragmentDelegate, KoinComponent {

    /**
     * Resolved from Koin through KoinComponent rather than a fragment view-model factory; its
     * follow and unfollow flows drive the refreshes below.
     */
    val followerViewModel: FollowerViewModel by inject()
    /**
     * First read in onCreateView and then kept for this fragment instance's life, so a recreated
     * view reuses the same state object.
     */
    private val creatorsScreenState by lazy { CreatorsScreenVM() }

    private lateinit var binding: CreatorShopsFragmentBinding

    companion object {
        const val SHOW_GLOBAL_SEARCH_BAR = "SHOW_GLOBAL_SEARCH_BAR"
        const val ARG_USE_BACK_HANDLER = "ARG_USE_BACK_HANDLER"

        const val TRACKING_NAME = "creator-shops"

        /**
         * Only the search bar flag goes into the arguments. ARG_USE_BACK_HANDLER is absent, so
         * `getBoolean(...) == true` gives false and the back callback starts disabled for
         * fragments built here.
         */
        fun newInstance(showGlobalSearchBar: Boolean = false) = CreatorShopsFragment().apply {
            arguments = Bundle().apply {
                putBoolean(SHOW_GLOBAL_SEARCH_BAR, showGlobalSearchBar)
            }
        }
    }

    override val trackingName: String
        get() {
        return TRACKING_NAME
    }

    override val layoutResourceId: Int?
        get() = R.layout.creator_shops_fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Enabled only when ARG_USE_BACK_HANDLER is set. The callback is tied to this fragment's
        // lifecycle, so back pops the activity's back stack only while the fragment is at least
        // started; with that stack empty the press passes on.
        requireActivity().onBackPressedDispatcher.addCallback(
            this, object : OnBackPressedCallback(arguments?.getBoolean(ARG_USE_BACK_HANDLER) == true) {
                override fun handleOnBackPressed() {
                    val fragmentManager = requireActivity().supportFragmentManager
                    if (fragmentManager.backStackEntryCount > 0) {
                        fragmentManager.popBackStack()
                    } else {
                        // Turned off first so the re-dispatched press skips this callback instead
                        // of landing in it again.
                        isEnabled = false
                        requireActivity().onBackPressedDispatcher.onBackPressed()
                    }
                }
            })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        // Reassigned on every view creation; as a lateinit, reading it before the first
        // onCreateView throws.
        binding = CreatorShopsFragmentBinding.inflate(inflater, container, false).also {
            it.lytCreatorShop.xmlViewState = creatorsScreenState
            it.globalSearchToolbar.globalSearchView.searchSource = "CreatorShopsFragment"
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setObservers()
    }

    private fun setObservers() {
        // These collectors run in the view's lifecycle scope, so they stop when this fragment's
        // view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            collectFollow()
        }

        viewLifecycleOwner.lifecycleScope.launch {
            collectUnfollow()
        }
    }

    private suspend fun collectFollow() {
        // Null emissions are ignored; any non-null publisher, whichever one, triggers a full data
        // refresh rather than a targeted update.
        followerViewModel.follow.collect {
            it?.let { publisher ->
                Timber.d("x+x: follow publisher: ${publisher.profile.displayName}")
                creatorsScreenState.refreshData()
            }
        }
    }

    private suspend fun collectUnfollow() {
        followerViewModel.unfollow.collect {
            it?.let { publisher ->
                Timber.d("x+x: unfollow publisher: ${publisher.profile.displayName}")
                creatorsScreenState.refreshData()
            }
        }
    }

    override fun scrollToTop(runWhenDone: () -> Unit) {
        // The scroll itself is left to whatever reads this flag; runWhenDone is called at once,
        // without waiting for the scroll.
        creatorsScreenState.scrollToTopRequested.value = true
        runWhenDone()
    }
}
