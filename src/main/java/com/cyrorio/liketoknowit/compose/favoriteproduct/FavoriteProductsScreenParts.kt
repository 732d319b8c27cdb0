/*
 * Small shared pieces of the favorite products screen: the search-result flag, a skeleton state
 * that follows the initial reveal, the payload of the end-of-list UI-visible event, the list
 * column and the centered placeholders. The list column gets its rows from
 * favoriteProductsMainListItems and its scroll state from the caller. Changing the sort order goes
 * back through FavoriteProductsVM's refresh instead of reordering the rows in place.
 */
package com.cyrorio.liketoknowit.compose.favoriteproduct

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.compose.theme.defaultTextSize
import com.cyrorio.liketoknowit.compose.theme.defaultTextStyle
import com.cyrorio.liketoknowit.compose.theme.defaultTitleSize
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.theme.sofiaProNormalFontFamily
import com.cyrorio.liketoknowit.compose.theme.sofiaProSemiBoldFontFamily
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.compose.video.listplayers.maxScrollFlingBehavior
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import org.json.JSONObject

/** Whether the favorites search found saved products. */
sealed class FavoriteSearchHasResults {
    /**
     * Both cases are stateless singletons, so a when over this class needs only these two
     * branches.
     */
    object HasResults : FavoriteSearchHasResults()
    object NoResults : FavoriteSearchHasResults()
}

/** The screen's skeleton: its loader shows while the initial reveal is not complete. */
class FavoritesSkeletonState(isRevealComplete: State<Boolean>) {
    /**
     * The loader shares the caller's State rather than a copied value, so both see the reveal as
     * it changes.
     */
    val loaderState = FavoritesSkeletonLoaderState(isRevealComplete)
}

class FavoritesSkeletonLoaderState(private val isRevealComplete: State<Boolean>) {
    /**
     * The State is read on every access, so a composable that reads this recomposes when the
     * reveal finishes; it stays true until isRevealComplete turns true.
     */
    val showSkeletonLoading: Boolean
        get() = !isRevealComplete.value
}

/** A "UI visible" analytics event: its name and properties. */
class UiVisibleTrackingData(val eventName: String, val properties: JSONObject)

/** The end of the favorite products list came into view. */
object FavoritesUiVisibleEnd {
    private const val EVENT_NAME = "/favorites/ui-visible/end"

    /**
     * params("favorites") gives the event "/favorites/ui-visible/end" with the properties
     * {"screen-name": "favorites"}; each call makes a new JSONObject.
     */
    fun params(screenName: String): UiVisibleTrackingData =
        UiVisibleTrackingData(EVENT_NAME, JSONObject().put("screen-name", screenName))
}

/** Rebuilds the list in the chosen sort order: the saved products are fetched again. */
fun rebuildFromGroupedBy(vm: FavoriteProductsVM) {
    // Nothing is reordered here; the whole list is requested again.
    vm.requestDataRefresh()
}

/**
 * Follows the device setting, not any theme the app chooses itself.
 */
@Composable
fun isDarkTheme(): Boolean = isSystemInDarkTheme()

/** The loading skeleton of the favorite products list. */
@Composable
fun FavoritesSkeleton(modifier: Modifier = Modifier) {
    Box(modifier = modifier.background(RunwayColors.baseWhite)) {
        FavoriteProductsInitialSkeleton()
    }
}

/** The saved products in a column, with blank space after the last one. */
@Composable
fun FavoriteProductListColumn(vm: FavoriteProductsVM, state: LazyListState) {
    // Only the start is padded, by 8 dp, so the rows run to the right edge; the trailing 58 dp
    // spacer is the last item of the list itself.
    LazyColumn(
        modifier = Modifier
            .UiTracking(testTag = "product_vertical_list")
            .background(RunwayColors.baseWhite)
            .padding(start = 8.dp),
        state = state,
        flingBehavior = maxScrollFlingBehavior(),
    ) {
        favoriteProductsMainListItems(vm)
        item {
            Spacer(modifier = Modifier.height(58.dp))
        }
    }
}

/** Icon, title and subtitle centered: nothing matched. */
@Composable
fun LtkNoDataPlaceholder(
    modifier: Modifier = Modifier,
    title: String,
    @DrawableRes icon: Int,
    subtitle: String,
) {
    // The layout is the same as LtkEmptyPlaceholder; only the parameter order differs, so named
    // arguments keep each forwarded value in its place.
    LtkEmptyPlaceholder(modifier = modifier, icon = icon, title = title, subtitle = subtitle)
}

/** Icon, title and subtitle centered: there is nothing yet. */
@Composable
fun LtkEmptyPlaceholder(
    modifier: Modifier = Modifier,
    @DrawableRes icon: Int,
    title: String,
    subtitle: String,
) {
    // spacedBy with CenterVertically keeps the icon, title and subtitle 12 dp apart and centers
    // the group when the column is taller than its content.
    Column(
        modifier = modifier.padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A null description marks the icon as decorative, so accessibility services skip it and
        // read only the texts.
        Image(painter = painterResource(id = icon), contentDescription = null)
        Text(
            text = title,
            textAlign = TextAlign.Center,
            style = defaultTextStyle().mergeFontFamily(sofiaProSemiBoldFontFamily)
                .mergeFontSize(defaultTitleSize).mergeColor(TextColors.stronger),
        )
        Text(
            text = subtitle,
            textAlign = TextAlign.Center,
            style = defaultTextStyle().mergeFontFamily(sofiaProNormalFontFamily)
                .mergeFontSize(defaultTextSize).mergeColor(TextColors.weak),
        )
    }
}
