/*
 * Holds one similar-product entry for IBaseVM: index, count, image URL, optional related sale, its
 * ProductItemVM, and a click callback that receives that item.
 */
package com.cyrorio.liketoknowit.compose.following.viewmodels

import com.cyrorio.liketoknowit.compose.following.vm.IBaseVM
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductItemVM
import com.cyrorio.liketoknowit.patcher.model.Sale

class SimilarProductVM(
    var index: Int,
    var numOfSimilarProducts: Int = 0,
    var similarProductImageUrl: String = "",
    var firstRelatedSale: Sale? = null,
    var productItemState: ProductItemVM,
    var onClick: (productItemState: ProductItemVM) -> Unit
): IBaseVM
