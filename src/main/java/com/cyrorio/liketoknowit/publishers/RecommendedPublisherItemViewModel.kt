package com.cyrorio.liketoknowit.publishers

import androidx.lifecycle.ViewModel

/**
 * View model of one recommended publisher in a list; publishersModule hands out a new one for
 * each request. Nothing in the app reads state from it.
 */
class RecommendedPublisherItemViewModel : ViewModel()
