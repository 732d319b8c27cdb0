/*
 * Gson fills both fields from the links search reply; either field stays null when its key is
 * missing.
 */
package com.cyrorio.liketoknowit.screenshots.api;

import com.google.gson.annotations.SerializedName;

/**
 * One post the links search found for a fingerprint: the post's id and the image to compare the
 * screenshot with.
 */
public class Link {
    @SerializedName("ltk_id")
    public String ltkId;

    @SerializedName("image_url")
    public String imageUrl;
}
