/*
 * Response to a single wish request: the wish plus a meta block.
 */
package com.cyrorio.liketoknowit.wishlist.model;

import com.google.gson.annotations.SerializedName;
import models.Meta;

public class WishDelta {
    @SerializedName("wish")
    public Wish wish;
    @SerializedName("meta")
    public Meta meta;
}
