/*
 * Renders a brand's insights as a Compose screen with a header, a sales card and a website button,
 * plus a tabbed variant that switches between several advertisers. Both entry points start a
 * BrandInsightsVM, wrap the page in LtkTheme and the tracked app scaffold, and put
 * BrandInsightsTopBar above BrandInsightsContent. The composables read the VM's time frame, stats,
 * resolved name, logo and URL, and its labels. User actions go back through selectTimeFrame, the
 * tabs VM's select and Backstack.onAppBack. Number and currency text comes from
 * BrandInsightsFormatting.
 */
package com.cyrorio.liketoknowit.publisher_flow.brandinsights

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.viewmodels.LtkAppVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

@Composable
fun BrandInsightsScreen(
    state: BrandInsightsVM
) {
    // Keyed on Unit, so start runs once each time this screen enters composition and does not run
    // again when it recomposes.
    LaunchedEffect(Unit) { state.start() }

    LtkTheme {
        LtkAppVM.LtkScaffold(
            modifier = Modifier.fillMaxSize().UiTracking(
                testTag = "brand_insights",
                trackingAttrs = mapOf("element" to "Screen", "description" to "Screen", "screenClass" to "BrandInsightsScreen")
            ),
            topBar = { BrandInsightsTopBar(state) },
            content = { BrandInsightsContent(state) }
        )
    }
}

// ============================================================
// Tabs wrapper: advertiser tab row above the selected brand's insights
// ============================================================

@Composable
fun BrandInsightsTabsScreen(
    tabsVM: BrandInsightsTabsVM
) {
    // If no advertiser VM is selected, nothing is drawn and the LaunchedEffect below is never
    // registered.
    val selectedVm = tabsVM.selectedVm ?: return
    // Reading the index here makes this composable recompose when the tab changes, and the value
    // is the key for the effect below.
    val idx = tabsVM.selectedIndex.value
    // Keyed on the index, so start runs again for each newly selected tab. The coroutine reads
    // tabsVM.selectedVm afresh rather than using the captured selectedVm.
    LaunchedEffect(idx) { tabsVM.selectedVm?.start() }

    LtkTheme {
        LtkAppVM.LtkScaffold(
            modifier = Modifier.fillMaxSize().UiTracking(
                testTag = "brand_insights",
                trackingAttrs = mapOf("element" to "Screen", "description" to "Screen", "screenClass" to "BrandInsightsTabsScreen")
            ),
            topBar = {
                Column {
                    // The top bar and the body both bind to the same selected VM, so the time
                    // frame menu and the stats always belong to the current tab.
                    BrandInsightsTopBar(selectedVm)
                    AdvertiserTabRow(tabsVM)
                }
            },
            content = { BrandInsightsContent(selectedVm) }
        )
    }
}

@Composable
private fun AdvertiserTabRow(vm: BrandInsightsTabsVM) {
    // The delegated read subscribes only the tab row to the selection, so the pills restyle when
    // the index changes.
    val selected by vm.selectedIndex
    LazyRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp)
            .padding(bottom = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Selection is tracked by list position, so the index passed to select must match
        // the order of vm.advertisers.
        itemsIndexed(vm.advertisers) { idx, adv ->
            val isSelected = idx == selected
            // A selected pill has a black fill, black border and white text. Other pills have a
            // white fill and a grey-blue border.
            Box(
                modifier = Modifier
                    .clip(CircleShape)
                    .background(
                        if (isSelected) RunwayColors.baseBlack else RunwayColors.baseWhite
                    )
                    .border(
                        width = 1.dp,
                        color = if (isSelected) RunwayColors.baseBlack else RunwayColors.baseGreyBlue50,
                        shape = CircleShape
                    )
                    .clickable { vm.select(idx) }
                    .padding(horizontal = 14.dp, vertical = 8.dp)
            ) {
                // ifBlank also catches names that are only whitespace, which are shown as
                // "Advertiser".
                Text(
                    text = adv.advertiserName.ifBlank { "Advertiser" },
                    style = RunwayTypography.subtitle2,
                    color = if (isSelected) RunwayColors.baseWhite else TextColors.default
                )
            }
        }
    }
}

// ============================================================
// Body
// ============================================================

@Composable
private fun BrandInsightsContent(vm: BrandInsightsVM) {
    // The list takes weight(1f), so it fills the height left over and scrolls. The website button
    // sits below it and stays pinned to the bottom.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(RunwayColors.baseWhite)
    ) {
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp)
        ) {
            // There are three fixed items in order: header, sales card, footer. The footer scrolls
            // with the content.
            item { BrandHeader(vm) }
            item { SalesCard(vm) }
            item { ConfidentialFooter() }
        }
        // The URL is resolved on every recomposition. The button hides itself when the result is
        // null or blank.
        VisitWebsiteButton(vm.resolvedWebsiteUrl())
    }
}

@Composable
private fun VisitWebsiteButton(websiteUrl: String?) {
    val context = LocalContext.current
    // remember is keyed on the raw URL, so normalization runs again only when that URL changes.
    // The elvis return draws nothing at all, not even the padded white strip, when there is no
    // usable URL.
    val normalized = remember(websiteUrl) { normalizeWebsiteUrl(websiteUrl) } ?: return

    // Solid black call-to-action button.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(RunwayColors.baseWhite)
            .padding(horizontal = 12.dp, vertical = 8.dp)
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .background(RunwayColors.baseBlack)
                .clickable {
                    // runCatching absorbs any exception from startActivity, for example when no
                    // app can handle the URI, so a failed launch leaves the tap with no visible
                    // effect.
                    runCatching {
                        context.startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse(normalized))
                        )
                    }
                }
                .padding(vertical = 14.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                "Visit website",
                style = RunwayTypography.subtitle2,
                color = RunwayColors.baseWhite
            )
        }
    }
}

private fun normalizeWebsiteUrl(raw: String?): String? {
    if (raw == null) return null
    val trimmed = raw.trim()
    if (trimmed.isEmpty()) return null
    return if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) trimmed
    else "https://$trimmed"
}

// ============================================================
// Top bar with time frame menu
// ============================================================

@Composable
private fun BrandInsightsTopBar(vm: BrandInsightsVM) {
    // The menu's open state lives only in this composable, not in the VM, so it resets to closed
    // whenever the top bar leaves composition.
    val showMenu = remember { mutableStateOf(false) }
    // This holds the state object, not its value. The .value read in the subtitle is what makes
    // the bar update after selectTimeFrame.
    val timeFrame = vm.timeFrame

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Back goes through the global Backstack rather than the VM.
        Icon(
            painter = painterResource(R.drawable.ic_main_nav_back_arrow_vector),
            contentDescription = "back",
            modifier = Modifier.UiTracking(
                testTag = "img_nav_back_arrow",
                trackingAttrs = mapOf("element" to "Button", "description" to "Button")
            )
                .size(24.dp)
                .clickable { Backstack.onAppBack() }
        )
        Spacer(Modifier.width(10.dp))
        // weight(1f) lets the title column take the free width and pushes the filter icon to the
        // far end. maxLines with ellipsis keeps the title on one line.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                "Brand insights",
                style = RunwayTypography.subtitle1,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                timeFrame.value.displayTitle,
                style = RunwayTypography.caption2,
                color = TextColors.weak
            )
        }

        // Wrapping the icon and the DropdownMenu in one Box anchors the menu to the filter icon.
        Box {
            Icon(
                painter = painterResource(R.drawable.ic_filter_list),
                contentDescription = "Filter",
                modifier = Modifier
                    .size(24.dp)
                    .clickable { showMenu.value = true }
            )
            DropdownMenu(
                expanded = showMenu.value,
                onDismissRequest = { showMenu.value = false }
            ) {
                // There is one menu item per BrandInsightsTimeFrame entry, in declaration order,
                // each with its title and date range. A click selects that frame on the VM and
                // then closes the menu.
                BrandInsightsTimeFrame.entries.forEach { option ->
                    DropdownMenuItem(
                        text = {
                            Column {
                                Text(option.displayTitle, style = RunwayTypography.body1)
                                Text(
                                    option.dateRangeString(),
                                    style = RunwayTypography.caption2,
                                    color = TextColors.weak
                                )
                            }
                        },
                        onClick = {
                            vm.selectTimeFrame(option)
                            showMenu.value = false
                        }
                    )
                }
            }
        }
    }
}

// ============================================================
// Brand header (logo + name + commission + tier pill)
// ============================================================

@Composable
private fun BrandHeader(vm: BrandInsightsVM) {
    // Logo on the left, then a column with the name, an optional commission line and an optional
    // tier pill. A null from either label method simply leaves that line out.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        BrandLogo(vm)
        Spacer(Modifier.width(12.dp))
        Column {
            Text(
                vm.resolvedName,
                style = RunwayTypography.heading3
            )
            vm.commissionRateLabel()?.let {
                Text(
                    it,
                    style = RunwayTypography.caption1,
                    color = TextColors.weak,
                    modifier = Modifier.padding(top = 2.dp)
                )
            }
            vm.tierBadgeText()?.let { TierBadge(it) }
        }
    }
}

@Composable
private fun BrandLogo(vm: BrandInsightsVM) {
    // The VM's logo is preferred, then the debug avatar. Only when both are null does the initials
    // placeholder appear.
    val logoUrl = vm.resolvedLogoUrl() ?: BrandInsightsDebug.debugAvatarUrlOrNull()
    // One modifier is shared by the placeholder and the image, so both are the same 70dp grey-blue
    // circle.
    val logoModifier = Modifier
        .size(70.dp)
        .clip(CircleShape)
        .background(RunwayColors.baseGreyBlue50)
        .border(1.dp, RunwayColors.baseGreyBlue50, CircleShape)
    if (logoUrl == null) {
        Box(modifier = logoModifier, contentAlignment = Alignment.Center) {
            Text(
                text = brandInitials(vm.resolvedName),
                style = RunwayTypography.heading3,
                color = TextColors.weak
            )
        }
    } else {
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(logoUrl)
                .crossfade(true)
                .build(),
            contentDescription = vm.resolvedName,
            contentScale = ContentScale.Crop,
            modifier = logoModifier
        )
    }
}

/**
 * Splits on runs of whitespace after trimming. "Acme Home Goods" gives "AH", a one-word "acme"
 * gives "AC", "a" gives "A". An empty or whitespace-only name splits to a single empty string,
 * which the filter removes, so the result is "?".
 */
private fun brandInitials(name: String): String {
    val parts = name.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
    if (parts.isEmpty()) return "?"
    return if (parts.size == 1) parts[0].take(2).uppercase()
    else (parts[0].take(1) + parts[1].take(1)).uppercase()
}

/**
 * This is a small teal pill under the commission line. Its 4dp top padding is applied before the
 * clip, so it spaces the pill from the text rather than sitting inside it.
 */
@Composable
private fun TierBadge(text: String) {
    Box(
        modifier = Modifier
            .padding(top = 4.dp)
            .clip(RoundedCornerShape(2.dp))
            .background(RunwayColors.creator.teal100)
            .border(1.dp, RunwayColors.creator.teal200, RoundedCornerShape(2.dp))
            .padding(horizontal = 4.dp, vertical = 2.dp)
    ) {
        Text(
            text = text,
            style = RunwayTypography.caption2,
            color = RunwayColors.creator.teal700
        )
    }
}

// ============================================================
// Sales card
// ============================================================

@Composable
private fun SalesCard(vm: BrandInsightsVM) {
    // stats.value may be null, for example before any data arrives. Every field and the currency
    // are then passed to the formatters as null, and they produce the text shown.
    val resp = vm.stats.value
    val currency = resp?.currency

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .border(1.dp, RunwayColors.baseGreyBlue50, RoundedCornerShape(8.dp))
            .padding(12.dp)
    ) {
        Text(
            "Sales & conversions",
            style = RunwayTypography.subtitle1,
            modifier = Modifier.padding(bottom = 8.dp)
        )

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The commission total is the headline figure, formatted with the same currency as the
            // Sales row.
            Text(
                BrandInsightsFormatting.formatCurrency(resp?.commissions, currency),
                style = RunwayTypography.heading2
            )
            Text(
                "Commission earned",
                style = RunwayTypography.body2,
                color = TextColors.weak,
                modifier = Modifier.padding(top = 2.dp)
            )
        }

        // There are five rows in a fixed order with a divider between each pair, so no divider
        // follows the last row. Money rows take the response currency, counts and rates use their
        // own formatters.
        StatRow("Sales",         BrandInsightsFormatting.formatCurrency(resp?.gmv, currency))
        StatDivider()
        StatRow("Orders",        BrandInsightsFormatting.formatCount(resp?.orders))
        StatDivider()
        StatRow("Order conversion", BrandInsightsFormatting.formatPercent(resp?.orderConversionRate))
        StatDivider()
        StatRow("Items sold",    BrandInsightsFormatting.formatCount(resp?.itemsSold))
        StatDivider()
        StatRow("Items sold conversion", BrandInsightsFormatting.formatPercent(resp?.itemsSoldConversionRate))
    }
}

@Composable
private fun StatRow(label: String, value: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, style = RunwayTypography.body2, color = TextColors.default)
        // The weighted spacer pushes the value to the right edge whatever the label length.
        Spacer(Modifier.weight(1f))
        Text(value, style = RunwayTypography.body2, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
private fun StatDivider() {
    // The 16dp start padding indents the divider from the card's left edge while it still reaches
    // the right edge.
    HorizontalDivider(
        modifier = Modifier.padding(start = 16.dp),
        thickness = 1.dp,
        color = RunwayColors.baseGreyBlue50
    )
}

// ============================================================
// Confidential footer
// ============================================================

@Composable
internal fun ConfidentialFooter() {
    // This is internal rather than private, so other screens in the module can call it. Here it is
    // the last list item, centred across the full width.
    Text(
        "LTK Confidential Information.",
        style = RunwayTypography.caption2,
        color = TextColors.weak,
        textAlign = TextAlign.Center,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 16.dp)
    )
}
