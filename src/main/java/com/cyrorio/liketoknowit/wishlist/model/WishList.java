/*
 * Gson wrapper for a JSON object whose wishes array holds the wish entries.
 */
package com.cyrorio.liketoknowit.wishlist.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class WishList implements Serializable{

    @SerializedName("wishes")
    public List<Wish> wishes;

}
