/*
 * Holds what one favorite-products list row needs; index is the only var, so a row's position can
 * be reassigned, and the item view model defaults to null.
 */
package com.cyrorio.liketoknowit.compose.favoriteproductlist.viewmodels

import com.cyrorio.liketoknowit.compose.productItem.viewmodels.FavoriteVM
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.FavoriteProductsItem
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.FavoriteProductsItemViewModel

data class FavoriteProductListItemVM(
    var index: Int,
    val profileVM: ProfileVM,
    val favoriteVM: FavoriteVM,
    val item: FavoriteProductsItem.Item,
    val viewModel: FavoriteProductsItemViewModel? = null
)
