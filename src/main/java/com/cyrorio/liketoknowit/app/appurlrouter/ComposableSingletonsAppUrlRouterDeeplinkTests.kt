package com.cyrorio.liketoknowit.app.appurlrouter

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Composable lambdas shared by the deeplink test screen in AppUrlRouterDeeplinkTests.kt.
 */
object ComposableSingletonsAppUrlRouterDeeplinkTests {
    //-1439627713
    internal val `lambda$-1439627713`: @Composable (RowScope.() -> Unit) =
        // AppUrlRouterDeeplinkTests.kt:131
        { Text("Go") }

    //-628939941
    internal val `lambda$-628939941`: @Composable (RowScope.() -> Unit) =
        // AppUrlRouterDeeplinkTests.kt:155
        { Text("Ok") }

    //-1234695036
    internal val `lambda$-1234695036`: @Composable (RowScope.() -> Unit) =
        // AppUrlRouterDeeplinkTests.kt:168
        { Text("Cancel") }

    //-1777179324
    internal val `lambda$-1777179324`: @Composable (RowScope.() -> Unit) =
        // AppUrlRouterDeeplinkTests.kt:190
        { Text("Prev") }

    //207726637
    internal val `lambda$207726637`: @Composable (RowScope.() -> Unit) =
        // AppUrlRouterDeeplinkTests.kt:207
        { Text("Choose...") }

    //778955980
    internal val `lambda$778955980`: @Composable (RowScope.() -> Unit) =
        // AppUrlRouterDeeplinkTests.kt:225
        { Text("Next") }

    //474364373
    internal val `lambda$474364373`: @Composable (() -> Unit) =
        // AppUrlRouterDeeplinkTests.kt:114
        { Text("Paste a deeplink URL") }
}
