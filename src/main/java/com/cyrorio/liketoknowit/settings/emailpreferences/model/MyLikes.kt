package com.cyrorio.liketoknowit.settings.emailpreferences.model

import com.google.gson.annotations.SerializedName

/**
 * Frequency of the e-mails about the user's likes ("ASAP", "DAILY", "WEEKLY", "DISABLED"); Gson writes it as the "likes_email_frequency" settings field.
 */
class MyLikes(@field:SerializedName("likes_email_frequency") val mMyLikes: String)
