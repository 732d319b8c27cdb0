/*
 * Renders one card in the wish-collection viewer and its share button. The card shows the
 * collection's name, a pluralised product count and up to four products in a two-by-two grid, or
 * an empty-state image when there is nothing to show. Shared collections get a cropped background
 * image drawn behind the card. A placeholder collection whose id is "<fake>" becomes a thin white
 * spacer with no border or click handling. Clicks post a selection event on MainBus, and the share
 * button either calls the viewer view model or shares the list URL, depending on whether the
 * collection has a share hash.
 */
package com.cyrorio.liketoknowit.compose.wishcollection

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import org.koin.compose.koinInject

import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonSize
import com.galnerel.runway.components.LTKButtonStyle
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.WishIcons
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.app.KotlinExtensions.ifTrue
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.compose.productItem.ProductComposableItemContent
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeFontWeight
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.compose.wishcollection.viewmodels.WishCollectionViewerItemContent
import com.cyrorio.liketoknowit.consumerlists.shareConsumerListUrl
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.wishcollection.api.ShareHash
import com.cyrorio.liketoknowit.wishcollection.busevents.WishCollectionSelectedEvent
import com.cyrorio.liketoknowit.wishcollection.collectionsviewer.WishCollectionsViewerViewModel
import com.cyrorio.liketoknowit.wishcollection.model.WishCollection
import com.cyrorio.liketoknowit.wishcollection.model.WishCollectionPlusTopImagesLegacy

/**
 * Builds the card for state.wishCollection. The first branch decides spacer versus real card, and
 * the second decides product grid versus empty-state image. state.index is appended to every test
 * tag so that each card in a list gets distinct tags.
 */
@Composable
fun WishCollectionViewerItemComposable(state: WishCollectionViewerItemContent) {
    // Remembered with the collection as key, so it is recomputed when wishCollection changes.
    // A null collection counts as not shared.
    val isShared = remember(state.wishCollection.value) {
        isThisASharedCollection(state.wishCollection.value)
    }

    // LtkTheme wraps the whole card so that ltkThemeTypography and the Runway colours used below
    // resolve inside it.
    LtkTheme {
        // BoxWithConstraints exposes maxWidth and maxHeight. The shared background and
        // productWidth are both sized from these values.
        BoxWithConstraints(
            modifier = Modifier
                .UiTracking(
                    testTag = "box_wish_list_item${state.index}",
                    trackingAttrs = mapOf("uiAction" to "Clickable", "tracking" to "ClickableBox", "index" to "${state.index}"),
                )
                .padding(2.dp)
                .ifTrue(
                    state.wishCollection.value.id.eq("<fake>").not(),
                    modifier = Modifier
                        .border(
                            1.dp,
                            RunwayColors.baseGreyBlue50,
                            RoundedCornerShape(6.dp)
                        )
                        .clickable(onClick = {
                            if (!state.parentState.isLoading.value) {
                                // Selection is reported on the event bus, carrying both the id and
                                // the whole collection, rather than through a callback. The post
                                // is skipped while the parent state is loading, so taps during a
                                // load do nothing.
                                MainBus.sBus.post(
                                    WishCollectionSelectedEvent(
                                        state.wishCollection.value.id,
                                        state.wishCollection.value
                                    )
                                )
                            }
                        })
                )
        ) {
            // The background is declared before the card content inside the same box, so the name,
            // count and products draw on top of it.
            if(isShared) {
                // The box is 30dp taller than the constraints allow. For example, a maxHeight of
                // 400dp gives a 430dp background, so it extends past the card's measured bounds.
                Box(
                    modifier = Modifier
                        .width(maxWidth)
                        .height(maxHeight + 30.dp)
                ) {

                    // contentDescription is null, so accessibility services skip this image.
                    Image(
                        painter = painterResource(id = R.drawable.shared_in_viewer_background),
                        contentDescription = null,
                        modifier = Modifier
                            .UiTracking("img_shared_collection_background${state.index}")
                            .width(this@BoxWithConstraints.maxWidth)
                            .height(this@BoxWithConstraints.maxHeight + 30.dp),
                        contentScale = ContentScale.Crop
                    )
                }
            }
            // The placeholder id "<fake>" gets a 10dp white strip instead of collection content.
            // This matches the condition above that leaves the border and click handler off for
            // it.
            if (state.wishCollection.value.id.eq("<fake>")) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth().height(10.dp).background(RunwayColors.baseWhite)
                ) {
                    // The text is only blank spaces. It gives the spacer a tagged child and shows
                    // nothing readable.
                    Text("    ", modifier = Modifier.UiTracking("lbl_blanks_text"))
                }
            } else {
                // Half the available width, so two products fill one row. For example, a maxWidth
                // of 360dp gives 180dp per product and 180dp-high rows. It is
                // remembered once and does not track later constraint changes.
                val productWidth = remember { maxWidth / 2 }
                Column(
                    modifier = Modifier,
                ) {
                    // The top padding of 8dp and the zero bottom padding keep the name close to
                    // the count line below it.
                    val labelModifier = Modifier.UiTracking("lbl_display_name${state.index}")
                        .padding(start = 8.dp, top = 8.dp, end = 8.dp, bottom = 0.dp)
                        .background(Color.Transparent)

                    // A null displayName becomes an empty string, so the label still takes up its
                    // row.
                    val displayNameString =
                        state.wishCollection.value.displayName?:""
                    Text(
                        displayNameString,
                        modifier = labelModifier,
                        style = ltkThemeTypography.bodySmall.mergeFontWeight(FontWeight.Bold),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    // Only horizontal padding is applied here, so the count sits directly under
                    // the name.
                    val labelModifier2 = Modifier.UiTracking("lbl_number_of_products${state.index}")
                        .padding(horizontal = 8.dp)
                        .background(Color.Transparent)
                    val context = LocalContext.current

                    // A null wishesCount is treated as 0. The plural resource then receives 0 both
                    // as the quantity that selects the form and as the formatted argument.
                    val productsCount =
                        state.wishCollection.value.wishesCount?:0

                    val numProductsString =
                        context.getResources().getQuantityString(R.plurals.products_count, productsCount, productsCount)

                    Text(
                        numProductsString,
                        modifier = labelModifier2,
                        style = ltkThemeTypography.bodySmall,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    // The grid is shown when the count is positive or the collection is shared. A
                    // shared collection with zero wishes therefore still gets the grid layout and
                    // share button, with empty rows, instead of the empty-state image.
                    if ((state.wishCollection.value.wishesCount ?: 0) > 0 || isShared) {
                        Column(
                            modifier = Modifier
                        ) {
                            // Each row is productWidth high, so every cell is square. getOrNull
                            // leaves a cell out when the list is shorter. For example, with three
                            // items the second row holds only item 2.
                            Row(modifier = Modifier.height(productWidth)) {
                                // The size is pushed into the item's state before ItemContent
                                // runs, so the item is composed at the card's cell size.
                                state.wishItemContent.getOrNull(0)?.let { productComposableItemContent ->
                                    updateProductSize(
                                        productComposableItemContent,
                                        productWidth
                                    )
                                    productComposableItemContent.ItemContent()
                                }
                                state.wishItemContent.getOrNull(1)?.let { productComposableItemContent ->
                                    updateProductSize(
                                        productComposableItemContent,
                                        productWidth
                                    )
                                    productComposableItemContent.ItemContent()
                                }
                            }
                            Row(modifier = Modifier.height(productWidth)) {
                                state.wishItemContent.getOrNull(2)?.let { productComposableItemContent ->
                                    updateProductSize(
                                        productComposableItemContent,
                                        productWidth
                                    )
                                    productComposableItemContent.ItemContent()
                                }
                                state.wishItemContent.getOrNull(3)?.let { productComposableItemContent ->
                                    updateProductSize(
                                        productComposableItemContent,
                                        productWidth
                                    )
                                    productComposableItemContent.ItemContent()
                                }
                            }
                            // The share button sits in its own row under the grid and is aligned
                            // to the row's bottom.
                            Row(modifier = Modifier) {
                                ShareButton(
                                    modifier = Modifier.align(Alignment.Bottom),
                                    state = state
                                )
                            }
                        }
                    } else {
                        // Empty-state branch for a non-shared collection with no wishes.
                        Column(modifier = Modifier) {
                            // productWidth * 2 restores the remembered full width, for example
                            // 360dp from 180dp. This makes a square image across the card, drawn
                            // at 3% opacity as a faint backdrop.
                            Image(painter = painterResource(id = WishIcons.empty), contentDescription = null, modifier = Modifier.UiTracking(
                                "img_no_wishes_background${state.index}"
                            ).width(productWidth * 2).height(productWidth * 2).padding( 10.dp).alpha(.03f))
                            // isEmpty is passed as true here, but ShareButton's body never reads
                            // it.
                            ShareButton(
                                modifier = Modifier,
                                isEmpty = true,
                                state = state
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * The button text is the share string in upper case. The enabled state is decided once per
 * composition from the collection id and the parent loading flag.
 */
@Composable
private fun ShareButton(modifier: Modifier, state: WishCollectionViewerItemContent, isEmpty: Boolean = false) {
    // The view model is resolved from Koin at composition time. It is only used in the share-hash
    // path.
    val viewModel = koinInject<WishCollectionsViewerViewModel>()
    val context = LocalContext.current
    // The lifecycle owner is captured here and passed to shareCollection.
    val lifecycle = LocalLifecycleOwner.current

    val wishCollection = state.wishCollection.value
    // A blank id disables the button, and so does a load in progress. onClick checks the same
    // captured value again before doing anything.
    val isEnabled = wishCollection.id.isNotBlank() && !state.parentState.isLoading.value
    LTKButton(
        text = stringResource(id = R.string.share).uppercase(),
        onClick = {
            if(isEnabled) {
                // shareHash may be null. Null and blank both fall through to the URL-sharing
                // branch.
                val shareHashCode = wishCollection.shareHash
                if(shareHashCode?.isNotBlank() == true) {
                    //Launch the native android share modal
                    val imageArray = state.topWishes
                        .mapNotNull { it.product?.imageUrl}
                        .toTypedArray()

                    // Image URLs and retailer names are filtered separately with mapNotNull. A
                    // wish missing one value but not the other therefore leaves two arrays of
                    // different lengths.
                    val productNames = state.topWishes
                        .mapNotNull { it.product?.retailerDisplayName }
                        .toTypedArray()

                    // The legacy wrapper bundles the collection with those two arrays and is
                    // handed to shareCollection.
                    val wishCollectionPlusTopImagesLegacy = WishCollectionPlusTopImagesLegacy(wishCollection, imageArray, productNames)

                    // The share is tracked before the view model call, with the real hash.
                    EventTrackingManager.shareSelected(
                        collectionId = wishCollection.id,
                        displayName = wishCollection.displayName ?: "",
                        shareHash = shareHashCode
                    )
                    // The view model receives the context, lifecycle owner, hash, id and display
                    // name, with a null name replaced by an empty string.
                    viewModel.shareCollection(
                        context,
                        legacyItem = wishCollectionPlusTopImagesLegacy,
                        shareHash = shareHashCode,
                        lifecycleOwner = lifecycle,
                        collectionId = wishCollection.id,
                        displayName = wishCollection.displayName?:""
                    )
                } else {
                    //No share hash: share the list url instead
                    EventTrackingManager.shareSelected(
                        collectionId = wishCollection.id,
                        displayName = wishCollection.displayName ?: "",
                        shareHash = ""
                    )
                    // This branch is tracked with an empty shareHash, and the id and display name
                    // are passed to shareConsumerListUrl.
                    shareConsumerListUrl(context, wishCollection.id, wishCollection.displayName)
                }
                // This event is sent after either share branch, but only when the button was
                // enabled.
                EventTrackingManager.favoriteMyListEvent(
                    "/page/favorites/my-lists/list-cell/kebab-menu/share-list/start",
                    wishCollection
                )
            }
        },
        modifier = Modifier.UiTracking("btn_share_button${state.index}").fillMaxWidth(),
        style = LTKButtonStyle.Primary,
        size = LTKButtonSize.XSmall,
        enabled = isEnabled
    )
}

/**
 * Writes the same side length into three places on the product item: the image state's side, the
 * item state's productImageSide and a new verticalColumnModifier. All three must be set before
 * ItemContent composes for the item to render at cell size.
 */
private fun updateProductSize(
    productComposableItemContent: ProductComposableItemContent,
    productWidth: Dp
) {
    // side and productImageSide are value holders that are assigned in place rather than replaced.
    productComposableItemContent.productImageState.side.value = productWidth
    productComposableItemContent.state.value.productImageSide.value = productWidth
    // verticalColumnModifier is replaced with a new majorModifier chain on every call, so any
    // earlier modifier on the item is discarded.
    productComposableItemContent.state.value.verticalColumnModifier = Modifier.majorModifier(productWidth)
}


/**
 * Makes a square of the given width with asymmetric padding, 8dp at the start and top and 4dp at
 * the end and bottom. For example, a 180dp cell leaves 168dp by 168dp of content. The clickable
 * has an empty handler.
 */
fun Modifier.majorModifier(width: Dp) = this
    .size(width)
    .padding(start = 8.dp, top = 8.dp, end = 4.dp, bottom = 4.dp)
    .clickable { }

/**
 * A null collection returns false. Otherwise the answer comes from ShareHash.isThisSharedWithMe.
 */
private fun isThisASharedCollection(wishCollection: WishCollection?): Boolean {
    wishCollection?.let{
        return ShareHash.isThisSharedWithMe(it)
    }
    return false
}
