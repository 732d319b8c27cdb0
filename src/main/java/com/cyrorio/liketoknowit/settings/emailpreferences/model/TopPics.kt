package com.cyrorio.liketoknowit.settings.emailpreferences.model

import com.google.gson.annotations.SerializedName

/**
 * Frequency of the picks-for-you e-mails; Gson writes it as the "tailored_email_frequency" settings field.
 */
class TopPics(@field:SerializedName("tailored_email_frequency") val mTopPics: String)
