/*
 * Hosts a Compose collections carousel inside an XML view hierarchy. A caller invokes fetchData
 * with a profile id and lifecycle owner, and collectionsDataVM loads the data and reports back
 * through notifyDelegate. That callback copies the response into xmlViewState and sets
 * showContent. Content draws nothing until showContent is true, so fetchData must be called before
 * anything appears.
 */
package com.cyrorio.liketoknowit.compose.collections.collectionscarousel

import android.content.Context
import android.util.AttributeSet

import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.AbstractComposeView
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner

import com.cyrorio.liketoknowit.collections.api.responses.ApiResponseCollections
import com.cyrorio.liketoknowit.compose.carousel.viewmodels.CarouselVM
import com.cyrorio.liketoknowit.compose.collections.collectionscarousel.viewmodels.CollectionsCarouselVM
import com.cyrorio.liketoknowit.compose.collections.collectionscarousel.viewmodels.CollectionsDataVM
import com.cyrorio.liketoknowit.compose.followandmenubutton.viewmodels.FollowButtonVM
import com.cyrorio.liketoknowit.compose.interfaces.IXmlComposeView
import com.cyrorio.liketoknowit.compose.interfaces.KeyData
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.influencercarousel.delegates.NotifyDelegate
import com.cyrorio.liketoknowit.notify.NotifyType
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.NetworkUtilities

import java.util.UUID

class CollectionsCarouselXmlView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AbstractComposeView(context, attrs, defStyle), IXmlComposeView<CollectionsCarouselVM> {

    companion object {
        /**
         * Limits how many collections are copied into the state: with 8 collections, 5 are kept
         * while collectionsCount still records 8.
         */
        const val MAX_CAROUSEL_ITEMS = 5
    }

    /**
     * Assigned only in fetchData and read in notifyChange, so reading it before fetchData has run
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var lifecycleOwner: LifecycleOwner
    /**
     * Starts with a random profile id, and setCollectionsCarouselVM replaces profileVM once data
     * arrives.
     */
    override var xmlViewState: CollectionsCarouselVM =
        CollectionsCarouselVM(ProfileVM(UUID.randomUUID().toString()), mutableStateOf(CarouselVM()))

    override val xmlViewSideEffect: () -> Unit = {}

    private var profileId = ""
    private val collectionsDataVM = CollectionsDataVM()

    /**
     * Backed by Compose state, so changing it recomposes Content.
     */
    var showContent by mutableStateOf(false)

    // Fills the carousel once collections data arrives, then reveals the content
    private val notifyDelegate: NotifyDelegate = object : NotifyDelegate {
        override fun notifyChange(
            type: NotifyType,
            sizeBefore: Int,
            sizeAfter: Int,
            data: List<Any>?
        ) {
            with(this@CollectionsCarouselXmlView) {
                val state: ApiResponseCollections =
                    collectionsDataVM.collectionsViewModel.dataCollections
                // State is filled and the view made visible only when latestItems has entries;
                // otherwise visibility is left as it was.
                if (!state.latestItems.isNullOrEmpty()) {
                    setCollectionsCarouselVM(state)
                    xmlViewState.setCarouselItems(owner = lifecycleOwner)
                    isVisible = true
                }
                // Set even when there are no latest items, so Content composes in both cases.
                showContent = true
            }
        }
    }

    private fun setCollectionsCarouselVM(data: ApiResponseCollections) {
        xmlViewState.apply {
            profileVM = ProfileVM(
                id = profileId,
                isTitleVisible = mutableStateOf(true),
                followButtonVM = FollowButtonVM.create(
                    profileId,
                    mutableStateOf(false),
                    canUnFollow = true,
                    publisher = mutableStateOf(Publisher(ProfileLegacy(profileId)))
                ),
            )
            // Counts every collection in the response, not the capped list added below.
            collectionsCount = data.collections?.size ?: 0
            carouselVM = mutableStateOf(CarouselVM())
            // Clearing first keeps collections at no more than MAX_CAROUSEL_ITEMS.
            collections.clear()
            collections.addAll(data.collections?.take(MAX_CAROUSEL_ITEMS) ?: listOf())
            items.addAll(data.latestItems ?: listOf())
            items.addAll(data.featuredItems ?: listOf())
            postsV3.addAll(data.postsV3 ?: listOf())
        }
    }

    /**
     * Both fields are set before the fetch starts because notifyChange reads them later; size
     * travels to the data VM inside KeyData under the profile id.
     */
    fun fetchData(
        profileId: String,
        lifecycleOwner: LifecycleOwner,
        size: (Any) -> Unit
    ) {
        this.profileId = profileId
        this.lifecycleOwner = lifecycleOwner
        collectionsDataVM.fetchData(
            lifecycleOwner, notifyDelegate,
            KeyData(keyId = profileId, lambda = size)
        )
    }

    @Composable
    override fun Content() {
        if (showContent) {
            LtkTheme {
                CollectionsCarouselComposable(xmlViewState)
            }
            // Runs after each successful composition while content is shown; the default
            // xmlViewSideEffect does nothing.
            SideEffect { xmlViewSideEffect() }
        }
    }

}
