package com.cyrorio.liketoknowit.bukimi

import com.google.gson.annotations.SerializedName

data class NavigateItem(
  var page: Page,
  var presentation: String,
  @SerializedName("initialSegmentIndex")
  var initialSegmentIndex: Int? = null,
) {
  /**
   * URL of the initially selected segment, falling back to page.url when there are no
   * segments or the selected segment has an empty URL.
   */
  val resolvedTargetUrl: String
    get() {
      val segments = page.segments
      if (segments.isNullOrEmpty()) return page.url
      // An out-of-range index is clamped, e.g. 5 with three segments selects index 2, and -1
      // selects 0.
      val index = (initialSegmentIndex ?: 0).coerceIn(0, segments.size - 1)
      return segments[index].url.ifEmpty { page.url }
    }
}
