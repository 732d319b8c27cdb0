package com.cyrorio.liketoknowit.compose.publishers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Loading row of the followed-creators list: a 1 dp spacer, so the list never starts empty. */
@Composable
internal fun LazyItemScope.loadingPlaceholder() =
    ComposableSingletonsFollowersListComposableKt.`lambda$-674607116`(this)

/** Row shown when a search of the followed creators finds none. */
@Composable
internal fun LazyItemScope.searchEmptyPlaceholder() =
    ComposableSingletonsFollowersListComposableKt.`lambda$161293267`(this)
