package com.cyrorio.liketoknowit.publishers.blockprofile

import api.activities.UserActivitiesVM
import models.ActivitiesResponse

/** Call form of [ActivitiesResponse.filterBlocked] that takes the response as its argument. */
fun filterBlocked(response: ActivitiesResponse): ActivitiesResponse = response.filterBlocked()

/** Call form of [UserActivitiesVM.filterBlocked] that takes the activities as its argument. */
fun filterBlocked(activities: UserActivitiesVM): UserActivitiesVM = activities.filterBlocked()
