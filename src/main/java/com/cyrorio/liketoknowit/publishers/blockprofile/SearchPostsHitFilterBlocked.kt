package com.cyrorio.liketoknowit.publishers.blockprofile

import com.cyrorio.liketoknowit.publishers.blockprofile.ProfileBlocker.blockerFilter
import models.searchservice.posts.SearchPostsHit

/** Returns the search hits without the posts of blocked profiles. */
fun List<SearchPostsHit>.filterBlocked(): List<SearchPostsHit> =
    toMutableList().blockerFilter { it.postProfileId }
