/*
 * Turns a list of LtkWithProduct entries into ProductComposableItemContent items for a carousel.
 * setProductCarouselItems first starts a countdown sized to the entry count. For each entry it
 * then builds profile, product and favorite view models into a ProductItemVM, wraps that in an
 * item content, registers it with the injected FollowerViewModel and appends it to this instance's
 * list and the CarouselVM's list. When the countdown finishes, the CarouselVM's list is replaced
 * by the list built in that call.
 */
package com.cyrorio.liketoknowit.compose.productcarousel.viewmodels

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner

import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.compose.carousel.viewmodels.CarouselVM
import com.cyrorio.liketoknowit.compose.followandmenubutton.viewmodels.FollowButtonVM
import com.cyrorio.liketoknowit.compose.productItem.ProductComposableItemContent
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.FavoriteType
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.FavoriteVM
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductItemVM
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductItemVMPlacement
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductVM
import com.cyrorio.liketoknowit.compose.productcarousel.viewholders.ProductCarouselComposableViewHolder
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.discover.events.LtkSelectedEvent
import com.cyrorio.liketoknowit.publishers.followers.ui.FollowerViewModel
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.wishcollection.api.CountDownToRunWithTimeout
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct

import common.CoroutineScope

import java.lang.ref.WeakReference
import java.util.UUID

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Being a data class, equals, hashCode and copy use only the four constructor properties, so
 * isVisible and itemContents take no part in equality.
 */
data class ProductCarouselVM(var id: MutableState<String> ,
                             var carouselVM: CarouselVM,
                             var item: ProductCarouselComposableViewHolder.Item,
                             var itemsVisible: Int = -1) : KoinComponent {
    /**
     * Compose state, so composables reading it recompose when it changes; starts hidden.
     */
    var isVisible = mutableStateOf(false)
    /**
     * Every item content this instance has built; each setProductCarouselItems call appends to it
     * and nothing here clears it, so repeated calls accumulate, unlike carouselVM.itemContents,
     * which the countdown replaces.
     */
    val itemContents: MutableList<ProductComposableItemContent> = mutableListOf()

    // Once every item has been counted down (or the timeout elapses), the carousel's contents are replaced by the built list.
    private fun getCountdown(ltksWithProduct: List<LtkWithProduct>, list: List<ProductComposableItemContent>, storeCountdown: (CountDownToRunWithTimeout) -> Unit) : Job {
        // The countdown is created inside a coroutine on the main scope, so the caller receives it
        // only through storeCountdown, once that coroutine runs.
        return CoroutineScope.mainScope.launch{
            val countDownToRunWithTimeout = CountDownToRunWithTimeout(
                countdown =  ltksWithProduct.size,
                timeout =  3000,
                runWhenDone= {
                    carouselVM.itemContents.clear()
                    carouselVM.itemContents.addAll(list)
                },
            )
            storeCountdown(countDownToRunWithTimeout)
        }
    }

    fun setProductCarouselItems(
        ltksWithProduct: SnapshotStateList<LtkWithProduct>,
        highlightedProduct: String,
        isAvatarVisible: Boolean,
        genericProductVM: ProductVM,
        owner: LifecycleOwner,
        isFavoriteVisible: Boolean = true,
        productImageSide: Dp = 100.dp,
        productImageHeight: Dp = -1.dp,
        favoriteDiameter: Dp,
        favoriteImageSide: Dp,
        showBorder: Boolean = true,
        scale: ContentScale = ContentScale.Inside,
        processImpressions: Boolean = true,
        onClick: (MutableState<LtkWithProduct>, MutableState<Boolean>) -> Unit
    ) {
        // Resolved lazily through Koin on first access, inside the mapping below.
        val followerViewModel by inject<FollowerViewModel>()
        val list: MutableList<ProductComposableItemContent> = mutableListOf()
        // A local var so the storeCountdown callback can assign it after getCountdown's coroutine
        // runs.
        var countdown: CountDownToRunWithTimeout? = null
        getCountdown(ltksWithProduct, list) {
            countdown  = it
        }
        list.addAll(ltksWithProduct.mapIndexed { index, item ->
            val profileVM = getProfileVM(item.ltk.publisher, isAvatarVisible)
            // Tapping the profile posts a selection event for this entry on the shared bus.
            profileVM.onClick = {
                val event = LtkSelectedEvent(
                    item.ltk,
                    position = index,
                )
                event.product = item.product
                MainBus.sBus.post(event)
            }
            val productVM =
                ProductVM(
                    ltkWithProduct = mutableStateOf(item),
                    highlighted = mutableStateOf(highlightedProduct.eq(item.product.id)),
                    onClick = genericProductVM.onClick
                )
            val favoriteVM = FavoriteVM.create(
                id = item.product.id,
                isFavoriteVisible = mutableStateOf(isFavoriteVisible),
                favoriteType = FavoriteType.PRODUCT,
                ltkWithProduct = mutableStateOf(item),
                favoriteDiameter = favoriteDiameter,
                favoriteImageSide = favoriteImageSide,
                productCarouselVM = this,
                source = javaClass.simpleName,
                creator = WeakReference(item),
                onClick = onClick
            )

            val productItemState = mutableStateOf(
                ProductItemVM(
                    index = index,
                    productImageSide = mutableStateOf(productImageSide),
                    productImageHeight = productImageHeight,
                    profileVM = profileVM,
                    productVM = productVM,
                    favoriteVM = favoriteVM,
                    showDetails = ProductItemVMPlacement.BELOW,
                    isProduct = true,
                    showBorder = showBorder,
                    scale = scale,
                    processImpressions = processImpressions
                )
            )

            followerViewModel.productItemStates.add(productItemState.value)
            return@mapIndexed ProductComposableItemContent(
                owner = owner,
                state = productItemState,
                ltksWithProduct = ltksWithProduct
            ).also {
                // Starts hidden; processItemContent at the end of this block switches it to shown.
                it.showContentImmediately.value = false
                it.state.value.inset = 0.dp
                it.productImageState.padding = PaddingValues(0.dp)
                it.productImageState.showBorder = showBorder
                it.productImageState.scale = scale
                // The same object is added to both lists, so both refer to one shared item
                // content.
                itemContents.add(it)
                carouselVM.itemContents.add(it)
                processItemContent(it, followerViewModel, productItemState.value, countdown)
            }
        })
    }

    /**
     * Shows the item, registers its ProductItemVM with the follower view model and decrements the
     * countdown if it has already been stored.
     */
    private fun processItemContent(itemContent: ProductComposableItemContent, followerViewModel: FollowerViewModel, productItemVM: ProductItemVM, countDownToRunWithTimeout: CountDownToRunWithTimeout?) {
        itemContent.showContentImmediately.value = true
        followerViewModel.productItemStates.add(productItemVM)
        countDownToRunWithTimeout?.decrement()
    }

    private fun getProfileVM(
        publisher: Publisher?,
        isAvatarVisible: Boolean
    ): ProfileVM {
        // Without a publisher profile id, a fresh random UUID is used, so each call gets a
        // different id.
        val id = publisher?.profile?.id ?: UUID.randomUUID().toString()
        // The follow button appears only when there is a publisher and avatars are enabled.
        val isFollowVisible = mutableStateOf(publisher != null && isAvatarVisible)
        val avatarSide = 30.dp
        // This is computed separately from id, so a null publisher yields two different random
        // UUIDs.
        val publisherId = publisher?.profile?.id ?: UUID.randomUUID().toString()
        // When publisher is null, a placeholder Publisher built from an empty ProfileLegacy is
        // passed, so FollowButtonVM always receives a non-null publisher.
        val followButtonVM = FollowButtonVM.create(publisherId, publisher = mutableStateOf(publisher ?: Publisher(
            ProfileLegacy()))
        )
        return ProfileVM(id=id, isAvatarVisible = isFollowVisible, avatarDiameter = avatarSide, followButtonVM = followButtonVM)
    }

}
