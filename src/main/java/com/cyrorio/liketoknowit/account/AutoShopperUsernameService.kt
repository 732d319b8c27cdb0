package com.cyrorio.liketoknowit.account

import api.brands.Brands
import api.consumer.ConsumerProfileApi
import api.consumer.ConsumerProfileUpdateResult
import java.util.Collections
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import models.brands.request.UserIdsRequest
import timber.log.Timber

/**
 * Silent auto-shopper username generation.
 *
 * Assigns a `shopper` + 8 random digits username to shopper accounts whose
 * consumer profile has no display name yet.
 *
 * Invariants:
 *  - **Silent.** No UI side effects. Only `Timber` logs.
 *  - **Fire-and-forget.** Failures log and bail; the local-storage mark only
 *    flips once the user is known to have a username.
 *  - **Local mark.** [UsernameLocalMark.markHasSavedUsername] fires after a
 *    confirmed success so we never re-roll an already-claimed name.
 *  - **Bounded.** At most [MAX_ATTEMPTS] attempts per run.
 *
 * Trigger contract: callers must only invoke this for NON-publisher accounts.
 */
open class AutoShopperUsernameService internal constructor(
    private val api: ConsumerProfileApi = ConsumerProfileApi(),
    private val brandsLookup: BrandsLookup = DefaultBrandsLookup,
    private val localMark: UsernameLocalMark = ConsumerUsernameStore,
    private val randomDigits: () -> String = { default8DigitShopperSuffix() },
) {

    /**
     * Outcome of a single [runIfNeeded] invocation.
     */
    sealed class Result {
        /** Generated, persisted, and locally marked. */
        data class Generated(val value: String, val attempts: Int) : Result()

        /** The local mark is set, or the user already has a `displayName`;
         *  nothing for us to do. */
        data object AlreadyHasUsername : Result()

        /** Null or blank userId. */
        data object MissingUserId : Result()

        /** The brands lookup failed or the PATCH hit a network error. */
        data object NetworkFailure : Result()

        /** PATCH responded with a non-retryable HTTP status (≠ 400/409/422).
         *  We stop the loop and surface the body. */
        data class NonRetryableHttpError(val code: Int, val body: String) : Result()

        /** All [MAX_ATTEMPTS] attempts rejected by the BE. */
        data class Exhausted(val attempts: Int) : Result()
    }

    /**
     * Single-attempt + N-retry. Returns once we've either saved a username,
     * exhausted retries, hit a failure, or determined the user already has one.
     */
    open suspend fun runIfNeeded(userId: String?): Result {
        // Blank strings are treated like null so no lookup or PATCH is sent for an empty id.
        val id = userId?.takeIf { it.isNotBlank() }
            ?: return Result.MissingUserId

        // 1. Local-storage short-circuit. Once we know the BE accepted a name
        //    for this userId we never re-roll.
        if (localMark.hasSavedUsername(id)) {
            Timber.d("AutoShopperUsername: local mark set for $id; skipping network")
            return Result.AlreadyHasUsername
        }

        // 2. BE-side prober. Skip the generate flow if the user already has
        //    `displayName` (covers the case where the BE has the name but our
        //    local store doesn't).
        val existing = try {
            brandsLookup.fetchDisplayName(id)
        } catch (e: Exception) {
            Timber.w(e, "AutoShopperUsername: fetchConsumerProfiles failed for $id")
            // The local mark stays unset here, so a later run in a new process will query again.
            return Result.NetworkFailure
        }
        // A non-blank name from the server also sets the local mark, so later runs return before
        // any network call.
        if (!existing.isNullOrBlank()) {
            // Mark locally so the next call short-circuits without a network hop.
            localMark.markHasSavedUsername(id)
            Timber.d("AutoShopperUsername: user $id already has displayName; skipping")
            return Result.AlreadyHasUsername
        }

        // 3. Generate-and-PATCH retry loop. Capped at MAX_ATTEMPTS. We treat
        //    400/409/422 as "BE rejected this candidate, try another" — every
        //    other status is permanent for this userId, so we bail.
        var attempts = 0
        while (attempts < MAX_ATTEMPTS) {
            // A fresh suffix is drawn on every pass, so a rejected candidate is never resent;
            // attempts counts PATCHes sent, so Generated reports 1 when the first candidate is
            // accepted.
            val candidate = "$SHOPPER_PREFIX${randomDigits()}"
            attempts++
            when (val out = api.updateUsername(candidate)) {
                is ConsumerProfileUpdateResult.Success -> {
                    // The mark is set only after the server confirms Success, so a failed or
                    // rejected PATCH never blocks a later retry.
                    localMark.markHasSavedUsername(id)
                    Timber.i("AutoShopperUsername: $id \u2192 $candidate in $attempts attempts")
                    return Result.Generated(candidate, attempts)
                }
                is ConsumerProfileUpdateResult.HttpError -> {
                    // Only 400, 409 and 422 continue the loop with a new candidate; any other
                    // status ends the run and leaves the local mark unset.
                    if (out.code !in RETRYABLE_HTTP_CODES) {
                        Timber.w("AutoShopperUsername: non-retryable ${out.code}; giving up")
                        return Result.NonRetryableHttpError(out.code, out.body)
                    }
                    Timber.d("AutoShopperUsername: $candidate rejected (${out.code}); retrying")
                }
                // A network error ends the run instead of retrying, because it says nothing about
                // whether the candidate was taken.
                ConsumerProfileUpdateResult.Network -> {
                    Timber.w("AutoShopperUsername: network failure during updateUsername; giving up")
                    return Result.NetworkFailure
                }
            }
        }

        // attempts equals MAX_ATTEMPTS here, since every earlier exit path returns from inside the
        // loop.
        Timber.w("AutoShopperUsername: exhausted ${MAX_ATTEMPTS} attempts for $id")
        return Result.Exhausted(attempts)
    }

    /**
     * Indirection over `Brands.fetchConsumerProfiles` so a fake can be
     * passed in.
     */
    fun interface BrandsLookup {
        suspend fun fetchDisplayName(userId: String): String?
    }

    private object DefaultBrandsLookup : BrandsLookup {
        override suspend fun fetchDisplayName(userId: String): String? {
            val response = Brands.fetchConsumerProfiles(
                UserIdsRequest(listOf(userId)),
                false,
            )
            // Only the first profile is read, since the request carries a single userId; a missing
            // data or empty list yields null and the generate flow proceeds.
            return response.data?.consumerProfiles?.firstOrNull()?.displayName
        }
    }

    companion object {
        const val MAX_ATTEMPTS = 5
        const val SHOPPER_PREFIX = "shopper"

        // Suffixes are drawn from 10,000,000..99,999,999 so they always have 8 digits.
        private const val MIN_8_DIGIT = 10_000_000
        /**
         * nextInt(90_000_000) yields 0..89,999,999; adding MIN_8_DIGIT gives
         * 10,000,000..99,999,999, e.g. 0 becomes "10000000" and 89,999,999 becomes "99999999".
         */
        private const val RANGE_8_DIGIT = 90_000_000

        /**
         * Status codes the BE may use to signal "username rejected, pick
         * another."
         */
        internal val RETRYABLE_HTTP_CODES = setOf(400, 409, 422)

        // Per-process guard so each userId is kicked off at most once.
        private val startedForUserIds: MutableSet<String> =
            Collections.synchronizedSet(mutableSetOf<String>())

        /**
         * Clears the per-process kick-off guard.
         */
        internal fun resetStartedGuardForTest() {
            // Clearing lets the same userId be claimed again within this process.
            startedForUserIds.clear()
        }

        /**
         * Per-process "ran at most once per userId" claim helper. The first
         * caller for a given userId in this process lifetime gets `true`
         * back; subsequent calls for the SAME userId return `false` until the
         * process restarts OR [resetStartedGuardForTest] is invoked.
         */
        internal fun claimRunForUserId(userId: String): Boolean =
            startedForUserIds.add(userId)

        fun kickOff(
            scope: CoroutineScope,
            userId: String?,
            isPublisher: Boolean,
            trigger: String,
            service: AutoShopperUsernameService = AutoShopperUsernameService(),
        ) {
            val uid = userId?.takeIf { it.isNotBlank() }
            if (uid == null) {
                // No userId yet — benign skip.
                Timber.i("ANDROID-1328 kickOff[$trigger]: skip - no userId")
                return
            }
            // Publishers are filtered before claiming, so a publisher id never takes up a slot in
            // the guard set.
            if (isPublisher) {
                Timber.i("ANDROID-1328 kickOff[$trigger]: skip - publisher uid=$uid")
                return
            }
            // Set.add returns false for a userId already claimed, so concurrent or repeated
            // triggers in one process launch at most one run; the claim is never released, even
            // when the run fails or is exhausted.
            if (!claimRunForUserId(uid)) {
                Timber.d("ANDROID-1328 kickOff[$trigger]: skip - already running/ran for $uid")
                return
            }
            // The launch inherits the scope's lifetime; cancelling the scope stops the run but the
            // userId stays claimed.
            scope.launch {
                val result = service.runIfNeeded(uid)
                Timber.d("ANDROID-1328 kickOff[$trigger]: result=$result")
            }
        }

        /**
         * Default 8-digit shopper-name suffix generator.
         */
        internal fun default8DigitShopperSuffix(): String =
            (Random.nextInt(RANGE_8_DIGIT) + MIN_8_DIGIT).toString()
    }
}
