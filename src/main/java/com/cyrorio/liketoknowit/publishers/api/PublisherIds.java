/*
 * Holds profile ids that Gson serializes as profile_ids; a single id becomes a one-element array.
 */
package com.cyrorio.liketoknowit.publishers.api;

import com.google.gson.annotations.SerializedName;

public final class PublisherIds {
    @SerializedName("profile_ids")
    public String[] ids;

    public PublisherIds(String id) {
        this.ids = new String[]{ id };
    }

    public PublisherIds(String[] ids) {
        this.ids = ids;
    }
}
