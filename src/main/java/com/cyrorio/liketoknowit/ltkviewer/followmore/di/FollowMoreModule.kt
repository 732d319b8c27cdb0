/*
 * Koin factory, so every injection creates a new FollowMoreViewModel with its own state.
 */
package com.cyrorio.liketoknowit.ltkviewer.followmore.di

import com.cyrorio.liketoknowit.ltkviewer.followmore.viewmodels.FollowMoreViewModel
import org.koin.dsl.module

/**
 * The "follow more creators" row of the post viewer.
 */
val followMoreModule = module {
    factory { FollowMoreViewModel() }
}
