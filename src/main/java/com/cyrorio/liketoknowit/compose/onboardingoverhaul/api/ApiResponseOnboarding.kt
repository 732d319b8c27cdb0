/*
 * Holds a Gson-parsed onboarding payload and lazily pairs each ltk with its publisher profile. The
 * first read of onboardLtksWithPublisher builds and caches the pairs, and also sorts them into
 * videoIntros, heroImages and recommended. Later reads return the cached list. shuffle reorders
 * the source lists and the cached pairs.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.api

import android.os.SystemClock

import com.google.gson.annotations.SerializedName
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.discover.model.MediaObject

import timber.log.Timber

data class ApiResponseOnboarding(
    @SerializedName("onboarding")
    var onboarding: MutableList<Onboarding> = mutableListOf(),
    @SerializedName("ltks")
    var ltks: MutableList<Ltks> = mutableListOf(),
    @SerializedName("media_objects")
    var mediaObjects:MutableList<MediaObject> = mutableListOf(),
    @SerializedName("profiles")
    var profiles: MutableList<Profiles> = mutableListOf(),
) {

    private val _onboardLtksWithPublisher: MutableList<OnboardLtkWithPublisher> = mutableListOf()
    val onboardLtksWithPublisher: MutableList<OnboardLtkWithPublisher>
        get() {
            // The list is built only while the cache is empty and there are ltks to pair.
            if (_onboardLtksWithPublisher.isEmpty() && ltks.isNotEmpty()) {
                val startOnboardLtksTime = SystemClock.elapsedRealtime()
                // mapNotNull drops any ltk whose profileId matches no profile, so such an ltk
                // appears in none of the lists.
                _onboardLtksWithPublisher.addAll((ltks.mapNotNull { ltk ->
                    findProfile(ltk)?.let {
                        val onboardLtkWithPublisher = OnboardLtkWithPublisher(
                            ltk = ltk, profile = it
                        )
                        // Only entries that are neither video intros nor hero images are recommended
                        var isVideoOrHero = false

                        if (!onboardLtkWithPublisher.ltk.videoMediaId.isNullOrEmpty()) {
                            videoIntros.add(onboardLtkWithPublisher)
                            isVideoOrHero = true
                        }

                        // An ltk with a video that is also its profile's featured post goes into
                        // both videoIntros and heroImages.
                        if (KotlinExtensions.eq(onboardLtkWithPublisher.profile.featuredPostId, onboardLtkWithPublisher.ltk.id)) {
                            heroImages.add(onboardLtkWithPublisher)
                            isVideoOrHero = true
                        }

                        if (!isVideoOrHero) {
                            recommended.add(onboardLtkWithPublisher)
                        }

                        onboardLtkWithPublisher
                    }
                }))
                Timber.d("fetchData: time to sort through onboarding data is ${SystemClock.elapsedRealtime() - startOnboardLtksTime}ms")
            }
            return _onboardLtksWithPublisher
        }
    /**
     * These three lists are filled only by the onboardLtksWithPublisher getter, so they stay empty
     * until it is read.
     */
    val videoIntros = mutableListOf<OnboardLtkWithPublisher>()
    val heroImages = mutableListOf<OnboardLtkWithPublisher>()
    val recommended = mutableListOf<OnboardLtkWithPublisher>()

    /**
     * Returns the first profile whose id equals the ltk's profileId, or null for a null ltk or no
     * match.
     */
    private fun findProfile(ltk: Ltks?): Profiles? {
        var profile: Profiles? = null
        ltk?.let {
            profile = profiles.firstOrNull { KotlinExtensions.eq(it.id, ltk.profileId) }
        }
        return profile
    }

    fun shuffle() {
        this.ltks.shuffle()
        this.profiles.shuffle()
        // If the cache was already built, shuffling ltks and profiles does not change the pairs;
        // only their order changes.
        if (this._onboardLtksWithPublisher.isEmpty()) {
            // Reading the property fills the cached list before it is shuffled
            val onboardLtkWithPublisher = this.onboardLtksWithPublisher
        }
        _onboardLtksWithPublisher.shuffle()
    }
}
