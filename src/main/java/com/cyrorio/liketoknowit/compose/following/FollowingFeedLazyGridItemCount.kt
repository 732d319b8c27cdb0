package com.cyrorio.liketoknowit.compose.following

import com.cyrorio.liketoknowit.compose.following.viewmodels.FollowingScreenVM

/** How many items the following feed's grid held when it was last laid out. */
fun followingFeedLazyGridItemCount(vm: FollowingScreenVM): Int = vm.gridState.layoutInfo.totalItemsCount
