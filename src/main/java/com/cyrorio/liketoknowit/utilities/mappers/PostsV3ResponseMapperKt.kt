/*
 * Turns a PostsV3Response into one LtkWithPublisher per post, in post order. For each post it
 * builds an Ltk, then joins the response's side lists to it by id: mentions, media objects and the
 * profile that becomes the publisher. A null posts list gives an empty result, and null side lists
 * are treated as empty. A post is always added, even when none of its references resolve.
 */
@file:JvmName("PostsV3ResponseMapperKt")

package com.cyrorio.liketoknowit.utilities.mappers

import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.MediaObject
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher

import common.extensions.KotlinExtensions.nullIfBlank

import models.PostsV3Response

// Function to convert PostsV3Response to a List of LtkWithPublisher
fun PostsV3Response.toLtkWithPublisherList(): List<LtkWithPublisher> {
        val ltkWithPublisherList = mutableListOf<LtkWithPublisher>()
        val allPosts = this.posts
        if (allPosts != null) {
            val allProfiles = this.profiles ?: emptyList()
            val allProducts = this.products ?: emptyList()
            val allMediaObjects = this.mediaObjects ?: emptyList()
            // Keys are trimmed and lowercased, and empty ones are dropped. When two mentions share
            // a key, toMap keeps the later one. For example, " AB " followed by "ab" leaves "ab"
            // mapped to the second mention.
            val mentionLookup = (this.mentions ?: emptyList())
                    .mapNotNull { mention ->
                        mention.id
                                ?.trim()
                                ?.lowercase()
                                ?.takeIf { it.isNotEmpty() }
                                ?.let { key -> key to mention }
                    }
                    .toMap()

            allPosts.forEach { post ->
                val ltkWithPublisher = LtkWithPublisher()
                // heroImage starts as the first cover photo id and can be replaced by a picture
                // below. cachedAt holds the time of mapping in milliseconds, stored as a string.
                val ltk = Ltk(
                        id = post.id,
                        publisherId = post.profileId,
                        caption = post.caption,
                        title = post.title ?: null,
                        _heroImage = post.coverPhotoIds?.firstOrNull() ?: null,
                        shareUrl = post.shareUrl ?: null,
                        status = post.state ?: null,
                        datePublished = post.publishedAt,
                        productIds = post.postProductIds ?: null,
                        cachedAt = System.currentTimeMillis().toString()
                )
                // Normalize to de-dupe by lowercase id while preserving order
                ltk.mentionIds = post.mentionIds
                    ?.mapNotNull { id -> id?.trim()?.lowercase()?.takeIf { it.isNotEmpty() } }
                    ?.distinct()
                    ?.takeIf { it.isNotEmpty() }

                // Mentions are resolved in mentionIds order, and ids missing from the lookup are
                // skipped. If mentionIds is null or nothing resolves, the result falls back to
                // post.mentionsPayload.
                ltk.mentions = ltk.mentionIds?.mapNotNull { id -> mentionLookup[id] }
                    ?.takeIf { it.isNotEmpty() }
                    ?: post.mentionsPayload

                // Media objects stay in the response's order, not in mediaIds order, so the last
                // matching picture sets the hero image and the last matching video sets
                // videoMediaId. A missing width or height defaults to 945 or 1418. When
                // mediaObjectIds is null, mediaObjects is left unassigned.
                post.mediaObjectIds?.let { mediaIds ->
                    ltkWithPublisher.mediaObjects = allMediaObjects
                            .filter { mediaIds.contains(it.id) }
                            .map { mediaObject ->
                                if (mediaObject.type?.equals("picture") == true) {
                                    ltk.heroImage = mediaObject.mediaCdnUrl
                                    ltk.heroImageWidth = mediaObject.typeProperties?.width ?: 945
                                    ltk.heroImageHeight = mediaObject.typeProperties?.height ?: 1418
                                }
                                if (mediaObject.type?.equals("video") == true) {
                                    ltk.videoMediaId = mediaObject.id?.nullIfBlank()
                                }
                                MediaObject.fromNewMediaObject(mediaObject)
                            }
                }
                ltkWithPublisher.ltk = ltk
                ltkWithPublisher.mentions = ltk.mentions

                // Assuming that profileId in ltk will match the ID in one of the profiles
                allProfiles.find { it.id == post.profileId }?.let { allProfile ->
                    val legacyProfile = ProfileLegacy.fromNewProfile(allProfile)
                    // Only the first profile whose id matches is used. If none matches, publisher
                    // is left unassigned.
                    ltkWithPublisher.publisher = Publisher(legacyProfile)
                }

                // Add the successfully mapped LtkWithPublisher to the list
                ltkWithPublisherList.add(ltkWithPublisher)
            }
        }

        // Return the final list
        return ltkWithPublisherList
}
