/*
 * Keeps eleven composable lambdas that capture no values as shared singletons, so one instance can
 * be reused across compositions instead of a new lambda on each pass. Each private field wraps its
 * body with composableLambdaInstance under a fixed key, and a public getter with a fixed JVM name
 * hands it out. Most bodies first ask the composer whether they may skip, then draw their content
 * between optional trace start and end calls. The bodies read only string and drawable resources
 * and theme values, so they share no state with each other.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.loading.LoadingComposable

/**
 * Holds the composable lambdas of `ConsumerFriendsScreen.kt` as singletons.
 */
@Suppress("UNCHECKED_CAST")
internal object ComposableSingletonsConsumerFriendsScreenKt {

    /**
     * Top bar (ConsumerFriendsScreen.kt:187).
     */
    private val `lambda$1719696211`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 1719696211,
        tracked = false) { `$composer`: Composer, `$changed`: Int ->
        sourceInformation(`$composer`, "C187@8137L23:ConsumerFriendsScreen.kt#ccg8ne")
        // The skip test reads only the two low bits of $changed: the first argument is false just
        // when they equal 0b10, which lets the composer skip, and bit 0 is passed on separately.
        // Example: $changed = 2 gives 2 and 3 = 2, so the body may be skipped; $changed = 0 or 3
        // gives 0 or 3, not 2, so the body runs.
        if (`$composer`.shouldExecute(`$changed` and 0b0011 != 0b0010, `$changed` and 1)) {
            if (isTraceInProgress()) {
                // Trace events are recorded only while a trace is running, and the matching
                // traceEventEnd sits in the same branch, so when the body runs, start and end come
                // in pairs.
                traceEventStart(1719696211,
                    `$changed`,
                    -1,
                    "com.cyrorio.liketoknowit.compose.consumerprofile.ComposableSingletons\$ConsumerFriendsScreenKt.lambda\$1719696211.<anonymous> (ConsumerFriendsScreen.kt:187)")
            }
            // The whole top bar comes from ConsumerFriendsTopBar; this lambda adds no layout of
            // its own, so changes to the bar belong in that function.
            ConsumerFriendsTopBar(`$composer`, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // When skipping is allowed, the group is closed without running the body, so the
            // content from the previous composition stays in place.
            `$composer`.skipToGroupEnd()
        }
    } as Function2<Composer, Int, Unit>

    /**
     * One-dp divider line (ConsumerFriendsScreen.kt:207).
     */
    private val `lambda$501188355`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 501188355,
        tracked = false) { `$composer`: Composer, `$changed`: Int ->
        sourceInformation(`$composer`, "C207@9015L281:ConsumerFriendsScreen.kt#ccg8ne")
        if (`$composer`.shouldExecute(`$changed` and 0b0011 != 0b0010, `$changed` and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(501188355,
                    `$changed`,
                    -1,
                    "com.cyrorio.liketoknowit.compose.consumerprofile.ComposableSingletons\$ConsumerFriendsScreenKt.lambda\$501188355.<anonymous> (ConsumerFriendsScreen.kt:207)")
            }
            // A Spacer with no children acts as the divider: it spans the available width at 1 dp
            // high and paints only its TextColors.weak background.
            Spacer(modifier =
                    Modifier
                            .height(1.dp)
                            .fillMaxWidth()
                            .background(TextColors.weak)
            ,
                `$composer`,
                6)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            `$composer`.skipToGroupEnd()
        }
    } as Function2<Composer, Int, Unit>

    /**
     * "Following" tab title (ConsumerFriendsScreen.kt:224).
     */
    private val `lambda$581494378`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 581494378,
        tracked = false) { `$composer`: Composer, `$changed`: Int ->
        sourceInformation(`$composer`, "C225@9800L55,224@9755L307:ConsumerFriendsScreen.kt#ccg8ne")
        if (`$composer`.shouldExecute(`$changed` and 0b0011 != 0b0010, `$changed` and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(581494378,
                    `$changed`,
                    -1,
                    "com.cyrorio.liketoknowit.compose.consumerprofile.ComposableSingletons\$ConsumerFriendsScreenKt.lambda\$581494378.<anonymous> (ConsumerFriendsScreen.kt:224)")
            }
            // The tab title is held to one line and ends in an ellipsis when the translated text
            // is wider than the tab, so a long string cannot make the tab taller.
            Text(
                text =
                stringResource(R.string.consumer_friends_tab_following),
                style = RunwayTypography.body1,
            maxLines = 1,
                overflow = TextOverflow.Ellipsis
        )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            `$composer`.skipToGroupEnd()
        }
    } as Function2<Composer, Int, Unit>

    /**
     * "Followers" tab title (ConsumerFriendsScreen.kt:242).
     */
    private val `lambda$625575265`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 625575265,
        tracked = false) { `$composer`: Composer, `$changed`: Int ->
        sourceInformation(`$composer`, "C243@10706L55,242@10661L307:ConsumerFriendsScreen.kt#ccg8ne")
        if (`$composer`.shouldExecute(`$changed` and 0b0011 != 0b0010, `$changed` and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(625575265,
                    `$changed`,
                    -1,
                    "com.cyrorio.liketoknowit.compose.consumerprofile.ComposableSingletons\$ConsumerFriendsScreenKt.lambda\$625575265.<anonymous> (ConsumerFriendsScreen.kt:242)")
            }
            // Uses the same style, line limit and overflow as the Following title, so both tab
            // labels look alike; change them together.
            Text(
                text = stringResource(R.string.consumer_friends_tab_followers),
                style = RunwayTypography.body1,
            maxLines = 1,
                overflow = TextOverflow.Ellipsis
        )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            `$composer`.skipToGroupEnd()
        }
    } as Function2<Composer, Int, Unit>

    /**
     * Initial loading skeleton shown inside AnimatedVisibility (ConsumerFriendsScreen.kt:298).
     */
    private val `lambda$-1109544075`: Function3<AnimatedVisibilityScope, Composer, Int, Unit> = composableLambdaInstance(
        key = -1109544075,
        tracked = false) { `$this$AnimatedVisibility`:
            AnimatedVisibilityScope,
            `$composer`: Composer, `$changed`: Int ->
        sourceInformation(`$composer`, "C298@13231L32:ConsumerFriendsScreen.kt#ccg8ne")
        // This body has no shouldExecute check and no skipToGroupEnd branch, so it draws the
        // skeleton on every call from AnimatedVisibility.
        if (isTraceInProgress()) {
            traceEventStart(-1109544075,
                `$changed`,
                -1,
                "com.cyrorio.liketoknowit.compose.consumerprofile.ComposableSingletons\$ConsumerFriendsScreenKt.lambda\$-1109544075.<anonymous> (ConsumerFriendsScreen.kt:298)")
        }
        // The AnimatedVisibilityScope receiver goes unused; the skeleton's layout comes entirely
        // from ConsumerFriendsInitialSkeleton.
        ConsumerFriendsInitialSkeleton(`$composer`, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    } as Function3<AnimatedVisibilityScope, Composer, Int, Unit>

    /**
     * Centered loading indicator list item (ConsumerFriendsScreen.kt:337).
     */
    private val `lambda$-1716492685`: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
        key = -1716492685,
        tracked = false) { `$this$item`: LazyItemScope, `$composer`: Composer, `$changed`: Int ->
        sourceInformation(`$composer`, "C337@15036L387:ConsumerFriendsScreen.kt#ccg8ne")
        // Here the mask is 0b00010001, so the test looks at bits 0 and 4 and ignores bits 1 to 3;
        // the body never reads its LazyItemScope receiver. Example: $changed = 16 gives 16 and 17
        // = 16, equal to 0b00010000, so the item may be skipped; $changed = 17 gives 17, so it
        // runs.
        if (`$composer`.shouldExecute(`$changed` and 0b00010001 != 0b00010000, `$changed` and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-1716492685,
                    `$changed`,
                    -1,
                    "com.cyrorio.liketoknowit.compose.consumerprofile.ComposableSingletons\$ConsumerFriendsScreenKt.lambda\$-1716492685.<anonymous> (ConsumerFriendsScreen.kt:337)")
            }
            // The box holds the row at a fixed 80 dp height across the full width and centers the
            // indicator, so the list item keeps a steady size while loading.
            Box(modifier =
                        Modifier
                                .fillMaxWidth()
                                .height(80.dp)
            ,
                contentAlignment = Alignment.Center
        ) {
                // Called with no arguments, so the indicator's look and size are set inside
                // LoadingComposable.
                LoadingComposable()
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            `$composer`.skipToGroupEnd()
        }
    } as Function3<LazyItemScope, Composer, Int, Unit>

    /**
     * Contacts permission title (ConsumerFriendsScreen.kt:529).
     */
    private val `lambda$-1912126562`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -1912126562,
        tracked = false) { `$composer`: Composer, `$changed`: Int ->
        sourceInformation(`$composer`, "C529@21549L67,529@21544L73:ConsumerFriendsScreen.kt#ccg8ne")
        if (`$composer`.shouldExecute(`$changed` and 0b0011 != 0b0010, `$changed` and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-1912126562,
                    `$changed`,
                    -1,
                    "com.cyrorio.liketoknowit.compose.consumerprofile.ComposableSingletons\$ConsumerFriendsScreenKt.lambda\$-1912126562.<anonymous> (ConsumerFriendsScreen.kt:529)")
            }
            // The contacts permission title and rationale are separate lambdas, so each can be
            // placed on its own; both use plain Text with no style of their own, unlike the tab
            // titles.
            Text(text =
                stringResource(R.string.consumer_friends_contacts_permission_title)
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            `$composer`.skipToGroupEnd()
        }
    } as Function2<Composer, Int, Unit>

    /**
     * Contacts permission rationale (ConsumerFriendsScreen.kt:530).
     */
    private val `lambda$1678977759`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 1678977759,
        tracked = false) { `$composer`: Composer, `$changed`: Int ->
        sourceInformation(`$composer`, "C530@21643L71,530@21638L77:ConsumerFriendsScreen.kt#ccg8ne")
        if (`$composer`.shouldExecute(`$changed` and 0b0011 != 0b0010, `$changed` and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(1678977759,
                    `$changed`,
                    -1,
                    "com.cyrorio.liketoknowit.compose.consumerprofile.ComposableSingletons\$ConsumerFriendsScreenKt.lambda\$1678977759.<anonymous> (ConsumerFriendsScreen.kt:530)")
            }
            // No line limit is set here, so a long rationale wraps instead of being cut off.
            Text(text =
                stringResource(R.string.consumer_friends_contacts_permission_rationale)
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            `$composer`.skipToGroupEnd()
        }
    } as Function2<Composer, Int, Unit>

    /**
     * "More options" icon (ConsumerFriendsScreen.kt:604).
     */
    private val `lambda$2097283310`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 2097283310,
        tracked = false) { `$composer`: Composer, `$changed`: Int ->
        sourceInformation(`$composer`,
            "C605@24569L52,606@24664L37,604@24533L235:ConsumerFriendsScreen.kt#ccg8ne")
        if (`$composer`.shouldExecute(`$changed` and 0b0011 != 0b0010, `$changed` and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(2097283310,
                    `$changed`,
                    -1,
                    "com.cyrorio.liketoknowit.compose.consumerprofile.ComposableSingletons\$ConsumerFriendsScreenKt.lambda\$2097283310.<anonymous> (ConsumerFriendsScreen.kt:604)")
            }
            // The icon is tinted TextColors.stronger whatever colors the drawable holds, and it
            // takes its content description from the more_options string, which accessibility
            // services read aloud.
            Icon(painter
            = painterResource(R.drawable.ic_more_vert_dark_vector),
                contentDescription = stringResource(R.string.more_options),
                tint = TextColors.stronger
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            `$composer`.skipToGroupEnd()
        }
    } as Function2<Composer, Int, Unit>

    /**
     * "View profile" label (ConsumerFriendsScreen.kt:615).
     */
    private val `lambda$803437285`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 803437285,
        tracked = false) { `$composer`: Composer, `$changed`: Int ->
        sourceInformation(`$composer`, "C615@24995L54,615@24990L60:ConsumerFriendsScreen.kt#ccg8ne")
        if (`$composer`.shouldExecute(`$changed` and 0b0011 != 0b0010, `$changed` and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(803437285,
                    `$changed`,
                    -1,
                    "com.cyrorio.liketoknowit.compose.consumerprofile.ComposableSingletons\$ConsumerFriendsScreenKt.lambda\$803437285.<anonymous> (ConsumerFriendsScreen.kt:615)")
            }
            // Sets no style or line limit, so the label takes the ambient text style of the place
            // where it is shown.
            Text(text = stringResource(R.string.consumer_friends_view_profile)
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            `$composer`.skipToGroupEnd()
        }
    } as Function2<Composer, Int, Unit>

    /**
     * "Unfollow" label (ConsumerFriendsScreen.kt:624).
     */
    private val `lambda$1841074538`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 1841074538,
        tracked = false) { `$composer`: Composer, `$changed`: Int ->
        sourceInformation(`$composer`, "C624@25486L50,624@25481L56:ConsumerFriendsScreen.kt#ccg8ne")
        if (`$composer`.shouldExecute(`$changed` and 0b0011 != 0b0010, `$changed` and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(1841074538,
                    `$changed`,
                    -1,
                    "com.cyrorio.liketoknowit.compose.consumerprofile.ComposableSingletons\$ConsumerFriendsScreenKt.lambda\$1841074538.<anonymous> (ConsumerFriendsScreen.kt:624)")
            }
            // Built like the view-profile label, as default Text showing only the unfollow string.
            Text(text =
                stringResource(R.string.consumer_friends_unfollow)
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            `$composer`.skipToGroupEnd()
        }
    } as Function2<Composer, Int, Unit>

    /**
     * Each getter returns its private field unchanged, and JvmName fixes the JVM method name, so
     * callers reach the same shared instance through a stable name.
     */
    @get:JvmName("getLambda\$-1109544075\$app")
    val `getLambda$-1109544075$app`: Function3<AnimatedVisibilityScope, Composer, Int, Unit>
        get() = `lambda$-1109544075`

    /**
     * Returns the loading list item, typed with a LazyItemScope receiver, so it fits only where
     * lazy item content is expected.
     */
    @get:JvmName("getLambda\$-1716492685\$app")
    val `getLambda$-1716492685$app`: Function3<LazyItemScope, Composer, Int, Unit>
        get() = `lambda$-1716492685`

    @get:JvmName("getLambda\$-1912126562\$app")
    val `getLambda$-1912126562$app`: Function2<Composer, Int, Unit>
        get() = `lambda$-1912126562`

    @get:JvmName("getLambda\$1678977759\$app")
    val `getLambda$1678977759$app`: Function2<Composer, Int, Unit>
        get() = `lambda$1678977759`

    @get:JvmName("getLambda\$1719696211\$app")
    val `getLambda$1719696211$app`: Function2<Composer, Int, Unit>
        get() = `lambda$1719696211`

    @get:JvmName("getLambda\$1841074538\$app")
    val `getLambda$1841074538$app`: Function2<Composer, Int, Unit>
        get() = `lambda$1841074538`

    @get:JvmName("getLambda\$2097283310\$app")
    val `getLambda$2097283310$app`: Function2<Composer, Int, Unit>
        get() = `lambda$2097283310`

    /**
     * Returns the divider; every read yields the same object, since the field is assigned once
     * when the object is set up.
     */
    @get:JvmName("getLambda\$501188355\$app")
    val `getLambda$501188355$app`: Function2<Composer, Int, Unit>
        get() = `lambda$501188355`

    @get:JvmName("getLambda\$581494378\$app")
    val `getLambda$581494378$app`: Function2<Composer, Int, Unit>
        get() = `lambda$581494378`

    @get:JvmName("getLambda\$625575265\$app")
    val `getLambda$625575265$app`: Function2<Composer, Int, Unit>
        get() = `lambda$625575265`

    /**
     * The fields are private, so any new lambda field needs a matching getter like these before
     * other code can use it.
     */
    @get:JvmName("getLambda\$803437285\$app")
    val `getLambda$803437285$app`: Function2<Composer, Int, Unit>
        get() = `lambda$803437285`
}
