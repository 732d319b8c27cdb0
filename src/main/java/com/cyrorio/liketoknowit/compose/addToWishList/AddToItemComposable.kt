/*
 * Renders one row of the add-to-wish-list picker for the list at a given position in the view
 * model's data. The row shows the list's latest product image, its display name and, when the list
 * already holds the item, a badge. AddToItemComposable reads the state once to get the
 * isAlreadyContaining flag. That flag sets the row's opacity, decides whether taps reach
 * selectList(index), and decides whether the badge is drawn. Every tagged element adds the same
 * index to its test tag and tracking attributes, so each row's tags differ from the others.
 */
package com.cyrorio.liketoknowit.compose.addToWishList

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.WishIcons
import com.cyrorio.liketoknowit.compose.addToWishList.viewmodels.AddToWishListVM
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.discover.model.effectiveDisplayImageUrl
import com.cyrorio.liketoknowit.utilities.images.NetworkImageHelper
import com.cyrorio.liketoknowit.wishcollection.model.WishCollection

/**
 * Opacity for rows whose list already contains the item; every other row draws at full opacity
 * (1f).
 */
private const val ALREADY_IN_LIST_ALPHA = 0.4f

@Composable
fun AddToItemComposable(state: AddToWishListVM, index: Int) {
    // An index outside the data, for example 5 when only three lists are loaded, gives null, and
    // the row emits nothing instead of throwing.
    val wishList = state.state.data.getOrNull(index) ?: return
    // Computed once per recomposition so the alpha, the clickable flag and the badge all agree.
    val isAlreadyContaining = state.state.isAlreadyContaining(wishList)

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Gap of 12dp above each row, so stacked rows stay apart.
        AddToSpacerComposable(12.dp)

        Row(
            modifier = Modifier.UiTracking(
                testTag = "add_to_wishlist_item$index",
                trackingAttrs = mapOf("hintName" to "Clickable", "tag" to "ClickableBox", "screenName" to "AddToWishList", "listIndex" to "${index}"),
            ).fillMaxWidth()
                .alpha(
                    when (isAlreadyContaining) {
                        // A dimmed row is also made non-clickable below, so a list that already
                        // has the item cannot be selected again.
                        true -> ALREADY_IN_LIST_ALPHA
                        false -> 1f
                    }
                )
                .clickable(enabled = !isAlreadyContaining) { state.selectList(index) },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            ProductImage(wishList, index)
            DisplayName(wishList, index, modifier = Modifier.weight(1f))
            if (isAlreadyContaining) {
                AlreadyInListBadge(
                    displayName = wishList.displayName.orEmpty(),
                    index = index,
                )
            }
        }
    }
}

@Composable
private fun ProductImage(wishList: WishCollection, index: Int) {
    // When there is no latest wish or product, the null falls through to orEmpty(), and the Image
    // is still composed with a 50dp box.
    val product = wishList.latestWish?.product
    // The requested image size is 50dp turned into pixels by the current density, for example 150
    // px at density 3, so the fetched image matches the box it fills.
    Image(
        painter = rememberAsyncImagePainter(
            ImageRequest.Builder(LocalContext.current)
                .data(
                    NetworkImageHelper.getSizedImageUrl(
                        product?.effectiveDisplayImageUrl().orEmpty(),
                        with(LocalDensity.current) { 50.dp.toPx().toInt() }
                    )
                ).build(),
            contentScale = ContentScale.Crop
        ),
        contentDescription = "wishList: ${wishList.displayName}",
        modifier = Modifier.UiTracking(
            testTag = "img_product$index",
            contentDescription = "product image for: ${wishList.displayName}",
            trackingAttrs = mapOf("hintName" to "Image", "tag" to "Image", "screenName" to "AddToWishList", "listIndex" to "${index}"),
        ).padding(horizontal = 12.dp)
            .size(50.dp)
    )
}

@Composable
private fun DisplayName( wishList: WishCollection, index: Int, modifier: Modifier = Modifier) {
    // A null display name shows as empty text.
    Text(
        text = wishList.displayName ?: "",
        modifier = Modifier.UiTracking(
            testTag = "lbl_wish_list$index",
            contentDescription = "wishList: ${wishList.displayName}",
            trackingAttrs = mapOf("hintName" to "Text", "tag" to "Text", "screenName" to "AddToWishList", "listIndex" to "${index}"),
        ).padding(top = 20.dp),
        style = ltkThemeTypography.bodyLarge
    )
}

@Composable
private fun AlreadyInListBadge(displayName: String, index: Int) {
    // The badge's accessibility description is the formatted string resource with the list's name
    // filled in.
    Row(
        modifier = Modifier.UiTracking(
            testTag = "lbl_already_in_list$index",
            contentDescription = stringResource(R.string.add_to_list_already_in_list_content_description, displayName),
            trackingAttrs = mapOf("hintName" to "Text", "tag" to "Text", "screenName" to "AddToWishList", "listIndex" to "${index}"),
        ).padding(end = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon has no description of its own, because the enclosing Row already carries one.
        Image(
            painter = painterResource(id = WishIcons.filled),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
        Text(
            text = stringResource(R.string.add_to_list_already_in_list),
            style = ltkThemeTypography.bodyLarge
        )
    }
}
