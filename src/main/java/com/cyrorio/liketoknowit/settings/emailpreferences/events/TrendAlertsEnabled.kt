package com.cyrorio.liketoknowit.settings.emailpreferences.events

import com.cyrorio.liketoknowit.settings.emailpreferences.model.TrendAlerts

/** Bus event: the user turned the trend alerts on. */
class TrendAlertsEnabled(val trendAlerts: TrendAlerts)
