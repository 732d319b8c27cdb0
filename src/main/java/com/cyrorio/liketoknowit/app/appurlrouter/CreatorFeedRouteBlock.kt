/*
 * Opens a video feed for a creator-feed deep link, picking the feed from the URL's "type"
 * parameter. "single" loads one profile's video posts, "multi" loads the home followed-creators
 * feed, and a URL without "type" loads the discover main feed. Each result goes to
 * AppUrlRouter.processDeeplinkVVF with its own feed label and the given context and owner. After
 * that call returns, showingVideo is set to true through the shared Ref, so the caller can read it
 * once this suspend lambda finishes.
 */
package com.cyrorio.liketoknowit.app.appurlrouter

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import common.extensions.KotlinExtensions.nullIfBlank
import kotlin.jvm.internal.Ref

private val creatorFeedRouteBlock: suspend (fullAppUrl: String, ltkWithPublisher: LtkWithPublisher, context: Context, owner: LifecycleOwner, showingVideo: Ref.BooleanRef) -> Unit =
    { fullAppUrl : String, ltkWithPublisher: LtkWithPublisher, context: Context, owner: LifecycleOwner, showingVideo: Ref.BooleanRef ->
        if (fullAppUrl.contains("type")) {
            // Lowercasing lets "Single" or "MULTI" match, and a blank value becomes null.
            val creatorLtkFeedType =
                AppUrlRouter.getParamValue(fullAppUrl, "type").nullIfBlank()?.lowercase()

            // Any other value, including null, matches no branch, so no feed is opened and
            // showingVideo keeps its prior value.
            when (creatorLtkFeedType) {
                "single" -> {
                    // The profile id is the publisher's profile id if present, else
                    // ltk.publisherId, else an empty string.
                    val videoFeedModelResult =
                        AppUrlRouter.ltksRepository.getVideoPostsForProfileInChronologicalOrder(
                            profileId = ltkWithPublisher.publisher?.profile?.id
                                ?: ltkWithPublisher.ltk.publisherId ?: ""
                        )

                    AppUrlRouter.processDeeplinkVVF(
                        videoFeedModelResult,
                        ltkWithPublisher,
                        context,
                        "creator-ltk-feed",
                        owner
                    )
                    showingVideo.element = true
                }
                "multi" -> {
                    val videoFeedModelResult =
                        AppUrlRouter.ltksRepository.getVideoPostsForHomeFeedInChronologicalOrder()
                    AppUrlRouter.processDeeplinkVVF(
                        videoFeedModelResult,
                        ltkWithPublisher,
                        context,
                        "home-followed-creators-feed",
                        owner
                    )
                    showingVideo.element = true
                }
            }
        } else {
            val videoFeedModelResult =
                AppUrlRouter.ltksRepository.getVideoPostsForDiscoverMainFeedInChronologicalOrder()
            AppUrlRouter.processDeeplinkVVF(
                videoFeedModelResult,
                ltkWithPublisher,
                context,
                "discover-feed",
                owner
            )
            showingVideo.element = true
        }
    }
