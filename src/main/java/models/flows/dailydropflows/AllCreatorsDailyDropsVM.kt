/*
 * Loads daily-drop counts from the API into the shared creators list of an AllCreatorsVideosFlow,
 * and moves the flow's position between creators. fetchItems parses the JSON response and turns
 * each "counts" entry into a DailyDrop. It appends a SingleCreatorDailyDropsFlow for each recent
 * profile not already listed, then sorts the list, trims it to 50, marks it sorted, schedules
 * avatar preloading and requests followers for every listed profile. The creators list is changed
 * in place and is also read by IO coroutines launched here. The navigation methods wrap at both
 * ends and always set the first VideoAt value to 0.
 */
package models.flows.dailydropflows

import common.api.Api
import common.extensions.KotlinExtensions.unwrapInt
import common.extensions.KotlinExtensions.unwrapString
import common.format
import kotlin.time.Clock
import kotlin.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import models.VideoAt
import models.dailydrops.DailyDrop
import models.flows.dailydropflow.SingleCreatorDailyDropsFlow
import models.flows.followinglistflow.FollowingListFlow
import models.flows.video.flows.AllCreatorsVideosFlow
import models.flows.video.viewmodels.AllCreatorsVideosVM

// Daily drop view model
// all the daily drops
data class AllCreatorsDailyDropsVM(
    val flow: AllCreatorsVideosFlow,
    val api: Api
) :
    AllCreatorsVideosVM() {





    /**
     * The outer catch swallows failures from the fetch or parse, so the call returns without
     * adding anything and without sorting or trimming.
     */
    suspend fun fetchItems(useNetworkCache: Boolean, showBrandRepost: Boolean = false, includeStaleDailyDrops: Boolean = false) {
        try {
            val dailyDropsJSONString = api.dailyDrops.fetchDailyDrops(
                useNetworkCache,
                limit = 50,
                showBrandRepost = showBrandRepost
            )
            // A body that is not a JSON object becomes an empty object. The loop then runs zero
            // times, but sorting, trimming and the follower fetch still run.
            val dailyDropsObject =
                (format.parseToJsonElement(
                    dailyDropsJSONString
                ) as? JsonObject) ?: JsonObject(emptyMap())
            val dailyDrops =
                (dailyDropsObject["counts"] as? JsonArray) ?: JsonArray(
                    listOf()
                )

            // current time in milliseconds
            val currentTime = Clock.System.now().toEpochMilliseconds()
            // 24 * 60 * 60 * 1000 = 86,400,000 ms, so this is the cutoff for the freshness check
            // below.
            val twentyFourHoursAgo = currentTime - 24 * 60 * 60 * 1000

            // check if creators is empty
            val isCreatorsEmpty = flow.creators.value.isEmpty()

            dailyDrops.forEach {
                try {
                    // These hard casts throw when profile_id or count is missing or not a
                    // primitive, and the inner catch then skips only that entry.
                    val jsonObject = it as JsonObject
                    val profileId = (jsonObject["profile_id"] as JsonPrimitive).unwrapString()
                    val count = (jsonObject["count"] as JsonPrimitive).unwrapInt()
                    // The fallback timestamp lies far in the past, so entries without
                    // latest_activity_at fail the freshness check and are kept only when
                    // includeStaleDailyDrops is true.
                    val latestActivityAt = if (jsonObject.containsKey("latest_activity_at")) (jsonObject["latest_activity_at"] as JsonPrimitive).unwrapString() else "1990-01-01T00:00:01Z"

                    // profile type defaults to creator
                    val profileType = (jsonObject["profile_type"] as? JsonPrimitive)?.unwrapString() ?: "creator"

                    val drop = DailyDrop(
                        profileId,
                        count,
                        latestActivityAt,
                        profileType
                    )

                    val latestActivity = drop.latestActivity
                    // A null or unparseable timestamp becomes 0, which counts as stale against any
                    // current clock.
                    val latestActivityAtMilliseconds = try {
                        if (latestActivity != null) Instant.parse(latestActivity).toEpochMilliseconds() else 0L
                    } catch (e: Exception) {
                        0L
                    }

                    // check if latest activity at is within the last 24 hours
                    val isWithinLastActivity = latestActivityAtMilliseconds > twentyFourHoursAgo
                    // An entry 23 hours old passes; one 25 hours old is kept only when
                    // includeStaleDailyDrops is true.
                    if (isWithinLastActivity || includeStaleDailyDrops) {
                        if (drop.profileId != null) {
                            // isCreatorsEmpty is taken once before the loop, so when the list
                            // started empty this lookup is skipped for every entry in the
                            // response.
                            val existingProfile =
                                if (!isCreatorsEmpty) flow.creators.value.find {
                                    it.profileId == drop.profileId
                                } else null

                            if (existingProfile == null) {
                                val item = SingleCreatorDailyDropsFlow(drop)
                                item.profileId = drop.profileId

                                // Saved state is loaded before the item joins the shared list, so
                                // readers never see it unloaded.
                                item.loadLatestSaveDataFromPersistence()
                                flow.creators.value.add(
                                    item
                                )
                            }
                        }
                    }


                } catch (e: Exception) {

                }
            }

            // sort the creators
            flow.sortAllCreators()


            // keep at most 50 creators by removing the surplus from the end
            if (flow.creators.value.count() > 50) {
                // With 53 creators the range 0..<3 removes three items from the end, leaving 50.
                // This runs after sorting, so the items dropped are the last ones in sorted order.
                for (i in 0..<flow.creators.value.count() - 50) {
                    flow.creators.value.removeLastOrNull()

                }
            }

            flow.hasSorted()

            // This only launches a coroutine, so fetchItems goes on to the follower fetch without
            // waiting for the preload.
            delayedPreloadAvatarData(useNetworkCache)

            FollowingListFlow.fetchFollowers(
                flow.creators.value.map {
                    it.profileId
                })


        } catch (e: Exception) {

        }
    }

    // preload any of the daily drops avatar related data
    private fun delayedPreloadAvatarData(useNetworkCache: Boolean, delay: Long = 1000) {
        MainScope().launch(Dispatchers.IO) {
            // The 1000 ms default delay lets the list settle before each creator's avatar data is
            // requested in index order.
            delay(delay)
            for (i in 0..<flow.creators.value.count()) {
                flow.creators.value[i].state?.preloadAvatarData(
                    api,
                    useNetworkCache
                )
            }
        }
    }


    // next daily drop
    fun onNextDailyDrop(index: Int) {
        // If there are no more next then go back to the beginning or end, depending on direction.
        if ((index + 1) > (flow.creators.value.count() - 1)) {
            // With 5 creators, index 4 gives 5 > 4, so the position wraps to VideoAt(0, 0).
            flow.updateVideoAt(VideoAt(0, 0))
            return
        }

        flow.updateVideoAt(VideoAt(0, (index + 1)))

    }

    // onPrevious
    fun onPreviousDailyDrop(index: Int) {
        // If there are no more previous then go back to the beginning or end, depending on direction.
        if ((index - 1) < 0) {
            // Before the first creator, navigation wraps to the last valid index.
            flow.updateVideoAt(VideoAt(0, flow.creators.value.count() - 1))
            return
        }

        // With 5 creators, index 0 wraps to index 4 above; index 3 moves to 2 here.
        flow.updateVideoAt(VideoAt(0, (index - 1)))
    }

    private fun onPreload(index: Int) {

        // A negative index becomes count, which the next check turns into 0. With 5 creators, both
        // -1 and 7 resolve to index 0.
        val nonNegativeIndex = if (index < 0)
            flow.creators.value.count()
        else index

        val wrappedIndex = if (nonNegativeIndex > flow.creators.value.count() - 1) 0 else nonNegativeIndex
        val initialCreatorVideo =
            flow.creators.value[wrappedIndex].videos.value.getOrNull(
                0
            )
        val profile = initialCreatorVideo?.profile
        // A fetch starts only when the creator already holds a first video with a profile. That
        // profile is passed on with the arguments true and 50.
        if (initialCreatorVideo != null && profile != null) {
            // fetch videos for flow index.
            MainScope().launch(Dispatchers.IO) {
                flow.creators.value[wrappedIndex].state?.fetchItems(
                    profile, api, true, 50
                )
            }
        }
    }

}
