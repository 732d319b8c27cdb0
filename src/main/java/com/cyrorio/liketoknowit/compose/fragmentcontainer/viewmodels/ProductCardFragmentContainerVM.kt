/*
 * Plain mutable holder for a product card container's inputs; every constructor argument has a
 * default, so it can be built empty.
 */
package com.cyrorio.liketoknowit.compose.fragmentcontainer.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.cyrorio.liketoknowit.discover.api.model.Products
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher

/**
 * Only selectedProduct is Compose state, so composables reading it recompose when it changes,
 * while reassigning the other vars does not trigger recomposition.
 */
class ProductCardFragmentContainerVM(
    var tag: String = "",
    var maxSize: Boolean = true,
    var ltksWithPublisher: List<LtkWithPublisher> = ArrayList(),
    var products: Products = Products(),
    var selectedProduct: MutableState<String> = mutableStateOf("")
)
