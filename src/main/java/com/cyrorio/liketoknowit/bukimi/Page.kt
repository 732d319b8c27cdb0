/*
 * Holds a page URL, title and optional nested segment pages.
 */
package com.cyrorio.liketoknowit.bukimi

import com.google.gson.annotations.SerializedName

data class Page(
  var url: String,
  var title: String,
  @SerializedName("segments")
  var segments: List<Page>? = null,
)
