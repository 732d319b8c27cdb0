/*
 * Uses the repository injected by Koin to request the advertiser list, and hands its response,
 * which may be null, to the caller's callback unchanged.
 */
package com.cyrorio.liketoknowit.publisher_flow.advertisers

import com.cyrorio.liketoknowit.publisher_flow.PublisherFlowRepository
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponseAdvertiserList
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class AdvertiserViewModel : KoinComponent {
    private val publisherRepository: PublisherFlowRepository by inject()

    fun fetchAdvertisersRx(runWhenDone: (advertiserInfo: ApiResponseAdvertiserList?) -> Unit) {
        publisherRepository.fetchAdvertisersRx { runWhenDone(it) }
    }
}
