package com.cyrorio.liketoknowit.settings.emailpreferences.model

import com.google.gson.annotations.SerializedName

/**
 * Frequency of the trend alert e-mails ("WEEKLY" when on, "DISABLED"); Gson writes it as the
 * "trend_alerts_email_frequency" settings field.
 */
class TrendAlerts(@field:SerializedName("trend_alerts_email_frequency") val mTrendAlerts: String? = "WEEKLY")
