/*
 * Holds the screen state for a brand's posts list. It sits on top of a BrandProfileVM, and the
 * first postList entry of that profile state supplies both the posts and their pagination. The
 * init block and fetchData both set isShowingPosts on the profile state to true. fetchData then
 * passes that same state to BrandProfileVM.fetchData. The loader, follow pill, share action and
 * nested scroll connection are built as fields. moveClickedOnToTop and cp reorder or replace the
 * shared post list in place, and getProductMatrixState turns one post's products into a product
 * matrix with details hidden.
 */
package com.cyrorio.liketoknowit.compose.brands.viewmodels

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner

import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.appeventtracking.TrackingInfo
import com.cyrorio.liketoknowit.compose.following.vm.IBaseVM
import com.cyrorio.liketoknowit.compose.followinteraction.viewmodels.FollowInteractionRoundedVM
import com.cyrorio.liketoknowit.compose.followinteraction.viewmodels.FollowInteractionType
import com.cyrorio.liketoknowit.compose.loading.viewmodels.IsLoadingVM
import com.cyrorio.liketoknowit.compose.navigation.videocontent.VideoContent
import com.cyrorio.liketoknowit.compose.navigation.videocontent.interfaces.IVideoContent
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.loader.LoaderVM
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductItemVM
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductItemVMPlacement
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.discover.model.Product as ProductRs
import com.cyrorio.liketoknowit.ltkviewer.product.model.ProductMatrixVM
import com.cyrorio.liketoknowit.utilities.ShareUtilities
import com.cyrorio.liketoknowit.wishcollection.model.Wish as WishRs

import common.extensions.KotlinExtensions.nullIfBlank

import kotlinx.coroutines.flow.MutableStateFlow

import models.PostV3

import org.koin.core.component.KoinComponent

import timber.log.Timber

class BrandPostsVM(
    val firstPostId: String = "",
    val isGiftGuide: MutableState<Boolean> = mutableStateOf(false),
    val brandProfileState: BrandProfileVM = BrandProfileVM(),
) : IBaseVM, IVideoContent, KoinComponent {
    companion object {
        const val trackingName = "BrandPostsScreen"
        /**
         * Every name comes from trackingName, so the navigation name is "/page/BrandPostsScreen"
         * and the other three are plain "BrandPostsScreen".
         */
        val trackingInfo = TrackingInfo(
            trackNavigationName =  "/page/$trackingName",
            viewTrackingName = trackingName,
            incrementPropertyName = trackingName,
            logNavigationEventName = trackingName
        )
    }

    override val videoContent: VideoContent = VideoContent(trackingName)

    init {
        brandProfileState.isShowingPosts.value = true
    }

    val listState = LazyListState()

    /**
     * Fills the available space with 12dp of bottom padding and shows a 48dp loader that starts
     * visible.
     */
    val loader = LoaderVM(
        modifier = Modifier
            .fillMaxSize()
            .padding(
                0.dp,
                0.dp,
                0.dp,
                12.dp
            ),
        loaderSize = 48.dp,
        isLoaderVisible = mutableStateOf(true)
    )
    var useTopLoader = mutableStateOf(false)
    val loadingState = IsLoadingVM()
    val isFetching = MutableStateFlow(false)
    val isInitialBrandPostsRevealComplete = mutableStateOf(false)
    /**
     * followingFlow is read once, from the brand held when this field is built. Replacing
     * brand.value later, as cp does, leaves this pill on the old flow.
     */
    val followingInteractionPillState = FollowInteractionRoundedVM(
        interactionType = FollowInteractionType.PILL,
        followingFlow = brand.value.followerFlow,
        width = 100.dp,
        height = 30.dp,
        rounded = 15.dp,)
    val nestedScrollConnection = nestedScrollConnection()
    /**
     * Shares only when an activity is available and the brand has a consumerSlug; otherwise the
     * click does nothing.
     */
    val onShare = {
        val activity = RsApplication.appBase.getLatestActivity()
        if(activity != null) {
            brand.value.consumerSlug?.let { ShareUtilities.shareBrand(it, activity) }
        }
    }
    /**
     * Property initializers run in declaration order, so onShare must stay above this field.
     * Otherwise the follow button would receive a value that is not yet initialized.
     */
    val profileState = ProfileVM().also {
        it.followButtonVM.shareButtonClick = onShare
    }

    /**
     * This is a getter rather than a stored field, so it always reads the current
     * brandProfileState.brand. That is why initializers earlier in the class can already use it.
     */
    val brand get() = brandProfileState.brand
    /**
     * Reads postList[0] of the profile state; an empty list throws IndexOutOfBounds.
     */
    val pagination get() = brandProfileState.postList[0].value.pagination
    /**
     * This reads the same entry as pagination, so postList and pagination always come from the same
     * first entry.
     */
    val postList get() = brandProfileState.postList[0].value.postsV3Posts

    fun moveClickedOnToTop() {
        // A blank firstPostId leaves the list untouched. Otherwise the index is that of the first
        // post whose id matches, or -1 if none does.
        val clickedIndex = if(firstPostId.nullIfBlank() != null) postList.indexOfFirst { it.id == firstPostId } else return
        // Example: with posts [a, b, c] and firstPostId c, index 2 passes both checks and the list
        // becomes [c, a, b]. An index of 0 or -1 leaves the list as it is.
        if(clickedIndex != -1 && clickedIndex != 0) {
            try {
                postList.getOrNull(clickedIndex)?.let {
                    postList.removeAt(clickedIndex)
                    postList.add(0, it)
                }
            } catch(e: Exception) {
                Timber.e(e)
            }
        }
    }

    /**
     * The flag is set again before loading, so it is true for this load even if it changed after
     * init.
     */
    suspend fun fetchData() {
        brandProfileState.isShowingPosts.value = true
        BrandProfileVM.fetchData(brandProfileState)
    }

    fun markInitialBrandPostsRevealComplete() {
        isInitialBrandPostsRevealComplete.value = true
    }

    /**
     * The brand is always copied. Posts are copied only when copyPostsToo is true: this first post
     * list is cleared, then every post of from is added in order.
     */
    fun cp(from: BrandPostsVM, copyPostsToo: Boolean = false) {
        brand.value = from.brand.value
        if (copyPostsToo) {
            postList.clear()
            postList.addAll(from.postList)
        }
    }

    fun getProductMatrixState(
        postV3: PostV3,
        owner: LifecycleOwner
    ): ProductMatrixVM {
        return ProductMatrixVM().also { matrixVM ->
            val products = postV3.products.mapNotNull {
                ProductRs().fromKtor(it).also { rsProduct ->
                    it.wish?.let {
                        rsProduct.wish = WishRs().fromKtor(it)
                    }
                }
            }

            matrixVM.setProductContent(
                products = products,
                owner = owner,
                null,
                postV3 = postV3
            )

            // Details are hidden on every item after the content is set. Each item state must be a
            // ProductItemVM, or the cast throws ClassCastException.
            matrixVM.itemContent.forEach { content ->
                (content.state.value as ProductItemVM).showDetails = ProductItemVMPlacement.NONE
            }
        }
    }

    // Consumes no scroll; fling handling keeps the interface defaults.
    fun nestedScrollConnection(): NestedScrollConnection {
        return object : NestedScrollConnection {
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                return Offset.Zero
            }

            override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
                return Offset.Zero
            }

            override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
                return super.onPostFling(consumed, available)
            }

            override suspend fun onPreFling(available: Velocity): Velocity {
                return super.onPreFling(available)
            }

        }
    }
}
