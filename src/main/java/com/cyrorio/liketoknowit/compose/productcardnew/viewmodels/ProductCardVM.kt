/*
 * Shared constants for the product-card view models: two data-source codes and a tracking name.
 */
package com.cyrorio.liketoknowit.compose.productcardnew.viewmodels

const val LTK_DATA_SOURCE = 0
const val WISH_COLLECTION_DATA_SOURCE = 2
const val TRACKING_NAME = "product-modal"

private const val GENCHAT_PRODUCT_DETAILS_TRACE_TAG = "GenChatProductDetailsTrace"
