/*
 * Renders one activity-screen row by asking its view model to configure itself and then choosing
 * the composable that matches the exact class of the returned row model. Short-news profile and
 * brand rows just receive their typed view model. Daily-edit notification rows also get the
 * caller's status and loading flags. They also get a single-card flag and a click handler that
 * falls back to the card's own deeplink.
 */
package com.cyrorio.liketoknowit.compose.activityscreen.activityscreenrow

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.cyrorio.liketoknowit.compose.activityscreen.activityscreenrow.activityscreenrowshortnews.ActivityShortNewsCard
import com.cyrorio.liketoknowit.compose.activityscreen.activityscreenrow.activityscreenrowshortnews.activityscreenrowdailyedit.ActivityScreenRowDailyEditNotificationComposable
import com.cyrorio.liketoknowit.compose.activityscreen.activityscreenrow.activityscreenrowshortnews.activityscreenrowdailyedit.viewmodels.ActivityScreenRowDailyEditNotificationVM
import com.cyrorio.liketoknowit.compose.activityscreen.activityscreenrow.activityscreenrowshortnews.activityscreenrowshortnewsbrand.ActivityScreenRowShortNewsBrandComposable
import com.cyrorio.liketoknowit.compose.activityscreen.activityscreenrow.activityscreenrowshortnews.activityscreenrowshortnewsbrand.viewmodels.ActivityScreenRowShortNewsBrandVM
import com.cyrorio.liketoknowit.compose.activityscreen.activityscreenrow.activityscreenrowshortnews.activityscreenrowshortnewsprofile.ActivityScreenRowShortNewsProfileComposable
import com.cyrorio.liketoknowit.compose.activityscreen.activityscreenrow.activityscreenrowshortnews.activityscreenrowshortnewsprofile.viewmodels.ActivityScreenRowShortNewsProfileVM
import com.cyrorio.liketoknowit.compose.activityscreen.activityscreenrow.viewmodels.ActivityScreenRowVM
import com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit.DailyEditStatus
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

@Composable
fun ActivityScreenRowComposable(
    state: ActivityScreenRowVM,
    dailyEditStatus: DailyEditStatus? = null,
    isDailyEditStatusLoading: Boolean = false,
    openingDailyEditCardId: String? = null,
    onDailyEditCardClick: ((ActivityShortNewsCard) -> Unit)? = null,
) {

    // Keyed on state, so configureRow runs once per view model instance rather than on every
    // recomposition. A new instance runs it again. A null result draws only the placeholder text.
    val composableToInflate = remember(state) {
        state.configureRow()
    }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Empty placeholder text tagged for UI tracking.
        Text(
            text = "",
            modifier = Modifier.UiTracking("activity_row_placeholder"),
        )
        composableToInflate?.let { row ->
            // Dispatch on the exact runtime class of the configured row.
            when (row::class) {
                // Matching compares KClass for equality, not with is, so a subclass of these view
                // models matches no branch. Because the when has no else branch, any unmatched
                // class draws nothing.
                ActivityScreenRowShortNewsProfileVM::class -> {
                    ActivityScreenRowShortNewsProfileComposable(row as ActivityScreenRowShortNewsProfileVM)
                }
                ActivityScreenRowShortNewsBrandVM::class -> {
                    ActivityScreenRowShortNewsBrandComposable(row as ActivityScreenRowShortNewsBrandVM)
                }
                ActivityScreenRowDailyEditNotificationVM::class -> {
                    val dailyEditRow = row as ActivityScreenRowDailyEditNotificationVM
                    val shortNewsCard = dailyEditRow.notificationItem
                    // The explicit null check means a null opening id never marks a card as
                    // single, even if the card's key is also null. With an opening id "x" and a
                    // key "x" the flag is true. With an opening id of null it is false.
                    val isSingleCard = openingDailyEditCardId != null &&
                        openingDailyEditCardId == shortNewsCard.notificationOpeningKey
                    ActivityScreenRowDailyEditNotificationComposable(
                        dailyEditRow,
                        dailyEditStatus,
                        isDailyEditStatusLoading,
                        isSingleCard,
                        {
                            // A caller-supplied handler takes precedence and receives the card.
                            // Without one, the card opens its own deeplink.
                            if (onDailyEditCardClick != null) {
                                onDailyEditCardClick(shortNewsCard)
                            } else {
                                shortNewsCard.invokeDeeplinkClick()
                            }
                        },
                    )
                }
            }
        }
    }
}
