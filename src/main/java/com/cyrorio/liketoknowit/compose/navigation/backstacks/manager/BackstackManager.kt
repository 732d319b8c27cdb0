/*
 * Groups the trimming, persistence, change-listening, tracking and logging helpers as five
 * properties, each created once per BackstackManager, so callers reach them all through one
 * object.
 */
package com.cyrorio.liketoknowit.compose.navigation.backstacks.manager

import com.cyrorio.liketoknowit.compose.navigation.backstacks.PersistBackstacks
import com.cyrorio.liketoknowit.compose.navigation.backstacks.listeners.BackstackChangeListener
import com.cyrorio.liketoknowit.compose.navigation.tracking.NavigationTracker

class BackstackManager {

    val trim: TrimBackstacks = TrimBackstacks()
    val persist: PersistBackstacks = PersistBackstacks()
    val listen: BackstackChangeListener = BackstackChangeListener()
    val track: NavigationTracker = NavigationTracker()
    val log: BackstackLogger = BackstackLogger()
}
