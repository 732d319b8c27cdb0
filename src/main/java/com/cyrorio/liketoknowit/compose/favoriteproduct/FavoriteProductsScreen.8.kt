package com.cyrorio.liketoknowit.compose.favoriteproduct

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.SwipeableState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.elvaza.compose.swipebox.SwipeBox
import com.elvaza.compose.swipebox.SwipeDirection
import com.elvaza.compose.swipebox.widget.SwipeText
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.favoriteproductlist.FavoriteListItemComposable
import com.cyrorio.liketoknowit.compose.favoriteproductlist.viewmodels.FavoriteProductListItemVM
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.FavoriteVM
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.FavoriteProductsItem
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.FavoriteProductsItemViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// This excerpt shows part of the file's top-level functions: one composable that renders a
// favorite product inside a swipe box, and the swipe actions (with their launched work) that
// are drawn at the row's edges.
@Composable
fun RenderFavoriteProduct(
    index: Int,
    profileVM: ProfileVM,
    favoriteVM: FavoriteVM,
    item: FavoriteProductsItem.Item,
    viewModel: FavoriteProductsItemViewModel,
    state: FavoriteProductsVM
) {
    // Work launched from this scope is cancelled when the row leaves composition, so an unfinished
    // close-then-delete may never reach deleteItem.
    val coroutineScope = rememberCoroutineScope()
    // EndToStart means a leftward swipe reveals the 120 dp end content holding the actions.
    SwipeBox(
        modifier = Modifier.fillMaxWidth(),
        swipeDirection = SwipeDirection.EndToStart,
        endContentWidth = 120.dp,
        endContent = { swipeableState, _ ->
            SwipeActionItem(coroutineScope, swipeableState, viewModel, state)
        }
    ) { _, _, _ ->
        Box(
            modifier = Modifier.fillMaxWidth().height(160.dp),
            contentAlignment = Alignment.Center
        ) {
            // Created once per composition so the list item keeps its state across recompositions
            val favoriteProductListItemVM = remember {
                // remember has no keys, so later changes to index or item do not rebuild this view
                // model while the row stays composed.
                FavoriteProductListItemVM(index, profileVM, favoriteVM, item, viewModel)
            }
            FavoriteListItemComposable(favoriteProductListItemVM)
        }
    }
}

@Composable
private fun RowScope.SwipeActionItem(
    coroutineScope: CoroutineScope,
    swipeableState: SwipeableState<Int>,
    viewModel: FavoriteProductsItemViewModel,
    state: FavoriteProductsVM
) {
    // Both actions use weight 0.5f, so they split the 120 dp end area evenly, 60 dp each.
    SwipeText(
        this,
        colorResource(R.color.runway_creator_teal_400),
        0.5f,
        {
            // animateTo suspends, so the row slides shut before deleteItem runs.
            coroutineScope.launch {
                swipeableState.animateTo(0)
                // With no product, the tap only closes the row.
                if(viewModel.product != null) {
                    viewModel.deleteItem()
                }
            }
        },
        {

                Icon(painterResource(id = R.drawable.action_unfavorite), contentDescription = "unfavorite", modifier = Modifier.width(40.dp))
        },
        )
    SwipeText(
        this,
        colorResource(R.color.runway_system_red_500),
        0.5f,
        {
            coroutineScope.launch {
                swipeableState.animateTo(0)
                if(viewModel.product != null) {

                    viewModel.deleteItem()
                }

            }

        },
        {

            // Padding applied after width leaves 30 dp for the icon inside its 50 dp slot.
            Icon(painterResource(id = R.drawable.action_remove), contentDescription = "remove", modifier = Modifier.width(50.dp).padding(10.dp))
        }
    )
}
