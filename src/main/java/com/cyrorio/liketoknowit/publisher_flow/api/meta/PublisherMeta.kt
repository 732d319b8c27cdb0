package com.cyrorio.liketoknowit.publisher_flow.api.meta

import com.google.gson.annotations.SerializedName

/**
 * Cursor paging of the publisher APIs: [lastId] continues after the last item, [nextUrl] is
 * empty on the last page.
 */
class PublisherMeta(
    @SerializedName("last_id") var lastId: String? = null,
    @SerializedName("next_url") var nextUrl: String? = null,
    @SerializedName("limit") var limit: Int? = null
) : IPublisherFlowMeta
