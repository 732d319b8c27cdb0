/*
 * Shows one LTK and its products in a Compose viewer screen and sends like and unlike taps to the
 * likes service. onCreate reads the fragment arguments and any pending post and saved-product
 * thumbnail waiting under the LTK id, then builds one LtkViewerScreenVM from them. onCreateView
 * gives that view model to LtkViewerScreen along with like, unlike and back callbacks. A failed
 * like from the feed, or any failed unlike, is retried once directly through LtksRepository.
 * onDestroy clears the view model, so it lives as long as the fragment, not as long as its view.
 */
package com.cyrorio.liketoknowit.ltkviewer.compose

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.videocontent.VideoContent
import com.cyrorio.liketoknowit.compose.navigation.videocontent.interfaces.IVideoContent
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.likes.LikedSource
import com.cyrorio.liketoknowit.likes.model.Like
import com.cyrorio.liketoknowit.likes.model.LikeUnlikeDelta
import com.cyrorio.liketoknowit.likes.ui.LikesViewModel
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import kotlinx.coroutines.launch
import models.PostV3
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class LtkViewerComposeFragment : Fragment(), IVideoContent, KoinComponent {

    /**
     * Null until onCreate runs, so every reader has to handle null.
     */
    private var vm: LtkViewerScreenVM? = null

    private val likesViewModel: LikesViewModel by inject()
    private val ltksRepository: LtksRepository by inject()

    /**
     * Returned by videoContent while vm is still null, so callers always get a VideoContent
     * object.
     */
    private val fallbackVideoContent = VideoContent("LtkViewerComposeFragment_fallback")

    override val videoContent: VideoContent
        get() {
            val v = vm
            return v?.videoContent ?: fallbackVideoContent
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or wrongly typed "LTK" argument gives an empty LtkWithPublisher instead of a
        // crash.
        val current = (arguments?.getSerializable("LTK") as? LtkWithPublisher)
            ?: LtkWithPublisher()
        // Products come from ARG_PRODUCTS when that argument is present, keeping only elements
        // that are Product. A list holding one Product and one String gives one product. Without
        // that argument the LTK's own products are kept, and with neither the list is empty.
        val safeProducts = (arguments?.getSerializable("ARG_PRODUCTS") as? List<*>)?.let { raw ->
            raw.mapNotNull { it as? Product }
        } ?: current.products ?: emptyList()
        current.products = safeProducts

        val highlightedProductId = arguments?.getString("ARG_HIGHLIGHTED_PRODUCT_ID")
        // Falls back to 0 both when the key is absent and when there are no arguments at all.
        val sourceIndex = arguments?.getInt("ARG_SOURCE_INDEX", 0) ?: 0
        // Both pending values are looked up by the LTK id and may be null when nothing is waiting
        // for this LTK.
        val pendingOverlayPost: PostV3? = PendingViewerPostV3.consume(current.ltk.id)
        val pendingSavedOverlayPost = PendingViewerSavedProductHydration.consume(current.ltk.id)

        vm = LtkViewerScreenVM(
            ltkWithPublisher = current,
            highlightedProductId = highlightedProductId,
            sourceIndex = sourceIndex,
            sourcePostV3 = pendingOverlayPost,
            savedProductThumbnailUrl = pendingSavedOverlayPost
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            // Disposes the composition with the view's lifecycle, which can end before the
            // fragment's, so the screen does not outlive its view.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                LtkTheme {
                    // Renders nothing if the view model was never built.
                    val ltkVm = vm ?: return@LtkTheme
                    LtkViewerScreen(
                        vm = ltkVm,
                        onLikeLtk = { lwp, likedSource, done ->
                            val liveData = MainThreadMediatorLiveData<ApiResponse<LikeUnlikeDelta>>(viewLifecycleOwner.lifecycleScope)
                            likesViewModel.likeLtk(lwp, liveData, timestamp = System.currentTimeMillis())?.observe(viewLifecycleOwner) { apiResponse ->
                                if (apiResponse?.isSuccessful() == true) {
                                    // The like is tracked only after the response reports success.
                                    // Every branch below ends by calling done, so the screen is
                                    // always told the request has finished.
                                    EventTrackingManager.like(lwp, likedSource, false)
                                    done()
                                } else if (likedSource == LikedSource.FEED) {
                                    // Only feed likes get the repository retry, and a blank id
                                    // skips it.
                                    val postId = lwp.ltk.id
                                    if (postId.isBlank()) {
                                        done()
                                    } else {
                                        // Retry the like directly through the repository
                                        viewLifecycleOwner.lifecycleScope.launch {
                                            // runCatching turns any thrown error into a failed
                                            // result, so done still runs.
                                            val ok = runCatching { ltksRepository.likePost(postId) }.isSuccess
                                            if (ok) {
                                                // The item is marked liked on this object only when
                                                // the retry succeeded.
                                                lwp.like = Like(lwp.ltk)
                                            }
                                            done()
                                        }
                                    }
                                } else {
                                    done()
                                }
                            }
                        },
                        onUnlikeLtk = { lwp, done ->
                            val liveData = MainThreadMediatorLiveData<ApiResponse<LikeUnlikeDelta>>(viewLifecycleOwner.lifecycleScope)
                            likesViewModel.unlikeLtk(lwp, liveData)?.observe(viewLifecycleOwner) { apiResponse ->
                                if (apiResponse?.isSuccessful() == true) {
                                    done()
                                } else {
                                    // Unlike retries after any failure, whatever the source, while
                                    // the like path retries only for the feed.
                                    val postId = lwp.ltk.id
                                    if (postId.isBlank()) {
                                        done()
                                    } else {
                                        // Retry the unlike directly through the repository
                                        viewLifecycleOwner.lifecycleScope.launch {
                                            val ok = runCatching { ltksRepository.unLikePost(postId) }.isSuccess
                                            if (ok) {
                                                // Clearing the like matches the local update made
                                                // after a successful like retry.
                                                lwp.like = null
                                            }
                                            done()
                                        }
                                    }
                                }
                            }
                        },
                        onBack = { Backstack.onAppBack() }
                    )
                }
            }
        }
    }

    override fun onDestroy() {
        // The view model is released here, together with the fragment rather than its view.
        vm?.clear()
        super.onDestroy()
    }

    companion object {
        /**
         * Expects a Bundle with the keys "LTK", "ARG_PRODUCTS", "ARG_HIGHLIGHTED_PRODUCT_ID" and
         * "ARG_SOURCE_INDEX", as read in onCreate, and each key may be left out.
         */
        fun newInstance(arguments: Bundle): LtkViewerComposeFragment {
            return LtkViewerComposeFragment().apply {
                this.arguments = arguments
            }
        }
    }
}
