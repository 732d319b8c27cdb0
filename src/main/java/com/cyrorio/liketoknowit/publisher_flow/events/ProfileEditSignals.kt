/*
 * App-wide object: emit pushes an edited profile into a shared flow that collectors read through
 * profileEdited.
 */
package com.cyrorio.liketoknowit.publisher_flow.events

import com.cyrorio.liketoknowit.publisher_flow.api.response.PublisherProfile
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Tells the screens showing a creator profile that the creator edited it.
 */
object ProfileEditSignals {
    /**
     * No replay, so only collectors active at emit time see a profile; the one extra buffer slot
     * lets tryEmit succeed without suspending.
     */
    private val _profileEdited = MutableSharedFlow<PublisherProfile>(extraBufferCapacity = 1)
    val profileEdited: SharedFlow<PublisherProfile> = _profileEdited.asSharedFlow()

    fun emit(profile: PublisherProfile) {
        // The result of tryEmit is ignored, so a profile is dropped when the buffer is full.
        _profileEdited.tryEmit(profile)
    }
}
