/*
 * Builds readable text dumps of tab backstacks, where printBackstack heads each list with the tab
 * name from getScreenName and the list size. logBackstacks takes a heading but runs no code.
 */
package com.cyrorio.liketoknowit.compose.navigation.backstacks.manager

import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen

class BackstackLogger {

    fun logBackstacks(heading: String) {
        // Backstack logging is currently disabled.
    }

    fun Backstack.printBackstack(): String {
        val screenName = "\n" +
            ">>>" + getScreenName(this) + " (${asList.size})" + "\n"

        // An empty list gives no lines. Up to 10 items are all listed. Above 10, the first 5 and
        // last 6 are listed around a count of size minus 10. For example, 25 items give items 0–4,
        // the marker {15}, then items 19–24.
        val items = if (asList.isEmpty()) "" else if (asList.size > 10) asList.subList(0, 5)
            .joinToString(separator = "\n") { it.toString() } +
            "\n + {${asList.size - 10}} +\n" +
            asList.subList(asList.size - 6, asList.size)
                .joinToString("\n") { it.toString() } else asList.joinToString(separator = "\n")
        { it.toString() }

        return screenName + items + "\n"
    }

    fun getScreenName(backstack: Backstack): String {
        // Compares by equality against each tab's backstack in turn; the first match wins and
        // anything else gives "unknown".
        return when (backstack) {
            TabScreen.Feed.backstack -> TabScreen.Feed.name
            TabScreen.Watch.backstack -> TabScreen.Watch.name
            TabScreen.Favorites.backstack -> TabScreen.Favorites.name
            TabScreen.Collabs.backstack -> TabScreen.Collabs.name
            TabScreen.Creators.backstack -> TabScreen.Creators.name
            TabScreen.Discover.backstack -> TabScreen.Discover.name
            TabScreen.ActivityCenter.backstack -> TabScreen.ActivityCenter.name
            TabScreen.ConsumerProfile.backstack -> TabScreen.ConsumerProfile.name
            TabScreen.Menu.backstack -> TabScreen.Menu.name
            else -> "unknown"
        }
    }
}
