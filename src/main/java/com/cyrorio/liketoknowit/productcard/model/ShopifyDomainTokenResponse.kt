/*
 * Gson model for checkout_token; when absent it defaults to a fresh CheckoutToken.
 */
package com.cyrorio.liketoknowit.productcard.model

import com.google.gson.annotations.SerializedName

data class ShopifyDomainTokenResponse(@SerializedName(value = "checkout_token") var checkoutToken: CheckoutToken? =  CheckoutToken())
