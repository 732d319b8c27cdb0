/*
 * Keeps a fixed constructor flag and an activities holder that is assigned after construction.
 */
package com.cyrorio.liketoknowit.compose.posts

import api.activities.UserActivitiesVM
import org.koin.core.component.KoinComponent

class FetchPosts(private val alsoHydrateAggregateLikeCounts: Boolean) : KoinComponent {
    /**
     * Must be assigned before its first read, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var newActivities: UserActivitiesVM

}
