/*
 * Owns two separate lists, one per sheet. Neither list is ever reassigned, so bindings keep the
 * same instance, and adding to a list notifies no observer by itself.
 */
package com.cyrorio.liketoknowit.influencercarousel.viewmodels

import androidx.databinding.BaseObservable
import com.cyrorio.liketoknowit.publishers.model.Publisher

/**
 * The recommended-profiles sheets' list state. Their data-binding classes register it as an
 * observable and hand [publishers] (bottom_sheet_recommended_profiles) or [countryPublishers]
 * (country_bottom_sheet_recommended_profile) to the recycler view.
 */
class RecommendedProfilesViewModel : BaseObservable() {
    val publishers: MutableList<Publisher> = mutableListOf()
    val countryPublishers: MutableList<Publisher> = mutableListOf()
}
