/*
 * Gson response model mapping each key under "links" to its Link list.
 */
package com.cyrorio.liketoknowit.screenshots.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class LinksMainDelta {
    @SerializedName("links")
    public Map<String, List<Link>> links;
}
