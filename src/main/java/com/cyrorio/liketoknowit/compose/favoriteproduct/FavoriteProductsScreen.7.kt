package com.cyrorio.liketoknowit.compose.favoriteproduct

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elvaza.compose.swipebox.SwipeBox
import com.elvaza.compose.swipebox.SwipeDirection
import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonShape
import com.galnerel.runway.components.LTKButtonSize
import com.galnerel.runway.components.LTKButtonStyle
import com.galnerel.runway.components.LTKIcon
import com.galnerel.runway.foundation.LTKColor
import com.galnerel.runway.foundation.LTKIconography
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.FavoriteProductsItemViewModel
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import java.lang.ref.WeakReference

/**
 * Product card whose footer holds a "view post" pill on the left and an overflow-menu icon on the
 * right.
 */
@Composable
private fun ConsumerProfileDiscoverStyleProductGridCell(
    model: FavoriteProductsItemViewModel
) {
    val view = LocalView.current

    DiscoverV2ProductCard(
        model = model,
        footer = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 8.dp, top = 8.dp, bottom = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                LTKButton(
                    text = stringResource(R.string.view_post),
                    onClick = remember(model, view) { { model.viewPost(view) } },
                    modifier = Modifier.wrapContentWidth(),
                    style = LTKButtonStyle.Secondary,
                    size = LTKButtonSize.XSmall,
                    shape = LTKButtonShape.Pill
                )

                // The weighted spacer takes the leftover width, pushing the menu icon to the row's
                // end.
                Spacer(modifier = Modifier.weight(1f))

                IconButton(
                    onClick = remember(model, view) { { model.showMenu(view) } },
                    modifier = Modifier.size(32.dp)
                ) {
                    LTKIcon(
                        icon = LTKIconography.MoreVert.res16,
                        tint = LTKColor.WarmBlack20,
                        contentDescription = stringResource(R.string.more_option_menu)
                    )
                }
            }
        }
    )
}

@Composable
private fun RenderFavoriteProduct(
    index: Int,
    state: FavoriteProductsVM,
    wish: Wish
) {
    // Keyed on product id and index, so a new Wish object for the same product reuses this item
    // instead of rebuilding it.
    val item = remember(wish.productId, index) { favoriteProductsItemForWish(index, wish, state) }

    // Keep the remembered item pointing at the latest wish instance.
    LaunchedEffect(wish) {
        item.wish = wish
    }

    // Rebuilt only when the item's product id changes; a null id is a valid key too.
    val model = remember(item.wish?.productId) { FavoriteProductsItemViewModel(item, state) }
    val profileVM = remember { state.getProfileVM(item) }
    // A weak reference lets the favorite VM reach the model without keeping it alive.
    val favoriteVM = remember { state.getFavoriteVM(item, WeakReference(model)) }
    val scope = rememberCoroutineScope()

    SwipeBox(
        modifier = Modifier
            .UiTracking(
                testTag = "swipe_box_product_$index",
                elementType = "Swipeable",
                composableName = "SwipeBox",
                screenName = "FavoriteProductsScreen",
                index = index
            )
            .fillMaxWidth(),
        swipeDirection = SwipeDirection.EndToStart,
        endContentWidth = 200.dp,
        endContent = { swipeableState, _ ->
            SwipeActionItem(this, scope, swipeableState, model, state)
        }
    ) { _, _, _ ->
        FavoriteProduct(
            index = index,
            profileVM = profileVM,
            favoriteVM = favoriteVM,
            item = item,
            model = model
        )
    }
}
