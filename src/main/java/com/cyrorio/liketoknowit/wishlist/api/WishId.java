/*
 * Gson request body for adding a wish, sending the product id as ltk_product_id.
 */
package com.cyrorio.liketoknowit.wishlist.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

class WishId implements Serializable{

    @SerializedName("ltk_product_id")
    private String productId;

    WishId(String productId) {
        this.productId = productId;
    }
}
