package com.cyrorio.liketoknowit.compose.brands

import com.cyrorio.liketoknowit.compose.quickfollow.viewmodels.QuickFollowVM
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import models.PostV3

/**
 * Quick-follow state of a post in a brand's feed: the post's creator, with the post itself so the
 * row can show when it was posted. A post that cannot be converted gets an empty creator.
 */
fun createQuickFollowState(post: PostV3): QuickFollowVM =
    QuickFollowVM(
        ltkWithPublisher = LtkWithPublisher.fromPostV3(post) ?: LtkWithPublisher(),
        postV3 = post,
    )
