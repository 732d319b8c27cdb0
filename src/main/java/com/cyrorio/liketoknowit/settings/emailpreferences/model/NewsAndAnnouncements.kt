package com.cyrorio.liketoknowit.settings.emailpreferences.model

import com.google.gson.annotations.SerializedName

/**
 * Whether the user gets the newsletter; Gson writes it as the "newsletters" settings field.
 */
class NewsAndAnnouncements(@field:SerializedName("newsletters") val mNewsAndAnnouncements: Boolean)
