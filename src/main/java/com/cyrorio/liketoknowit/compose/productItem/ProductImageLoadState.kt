/*
 * The three load states a product image can be in.
 */
package com.cyrorio.liketoknowit.compose.productItem

enum class ProductImageLoadState { LOADING, SUCCESS, ERROR }
