package com.cyrorio.liketoknowit.feed.api.model

import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta

/**
 * A page of the activity feed with the LTKs and creators it refers to.
 */
class ActivitiesMainDelta : LtksMainDelta()
