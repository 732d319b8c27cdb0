/*
 * Compose screens for a brand sale: a landing list of brands, each with its sale products, and a
 * feed of creator posts for one chosen product. The landing screen reads brand groups, the
 * selected brand key and the sort option from BrandSaleLandingVM. Tapping "Shop all" or a product
 * card opens the feed through ScreenNavigation, passing the brand's product list and, for a card,
 * its index. The feed borrows a SearchLtksByHashtagViewModel, watches its LiveData result, and
 * merges each successful page into local state with duplicates removed. It clears that state when
 * the selected product changes and asks for another page when the grid can't scroll further;
 * tapping a post sends LtkSelectedEvent on MainBus.
 */
package com.cyrorio.liketoknowit.compose.brands.brandsale

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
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
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Observer
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.compose.LocalLifecycleOwner
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.viewmodels.LtkAppVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.discover.events.LtkSelectedEvent
import com.cyrorio.liketoknowit.discover.model.ApiResponseListLtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.hashtags.SearchLtksByHashtagViewModel
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.R

/**
 * Hero and controls share one lazy item, so they scroll as a single block above the brand rows,
 * and each brand group becomes its own row.
 */
@Composable
fun BrandSaleLandingScreen(state: BrandSaleLandingVM) {
    LtkTheme {
        LtkAppVM.LtkScaffold(
            modifier = Modifier
                .fillMaxSize()
                .UiTracking(
                    testTag = "brand_sale_landing",
                    trackingAttrs = mapOf("viewClass" to "Screen", "elementType" to "Screen", "screenClass" to "BrandSaleLandingScreen"),
                ),
            topBar = {
                BrandSaleTopBar(title = "LTK Sale")
            },
        ) {
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .background(RunwayColors.baseWhite),
                contentPadding = PaddingValues(bottom = 32.dp),
            ) {
                item {
                    BrandSaleHero()
                    BrandSaleControls(state)
                }
                // LazyColumn rejects duplicate keys, so retailerId must be unique across the
                // groups returned by getVisibleBrandGroups.
                items(state.getVisibleBrandGroups(), key = { it.retailerId }) { brand ->
                    BrandSaleBrandRow(brand)
                }
            }
        }
    }
}

/**
 * Paging state is kept in two places: the shared search view model holds the cursor fields and the
 * latest response, while posts keeps every page merged so far for this composition.
 */
@Composable
fun BrandSaleFeedScreen(state: BrandSaleFeedVM) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // Throws IllegalStateException with this message when no owner is in scope, because the view
    // model below must be scoped to one.
    val viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    }
    // Despite its name, factory holds CreationExtras: the owner's default extras when it has them,
    // otherwise an empty set.
    val factory = if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) {
        viewModelStoreOwner.defaultViewModelCreationExtras
    } else {
        CreationExtras.Empty
    }
    // The fixed key makes the same owner return the same instance each time, kept apart from other
    // SearchLtksByHashtagViewModel uses under other keys.
    val searchViewModel = viewModel<SearchLtksByHashtagViewModel>(
        viewModelStoreOwner = viewModelStoreOwner,
        key = "brand_sale_feed",
        extras = factory,
    )

    // Seeding from the LiveData's current value lets the first frame show a result already held by
    // the view model, before the observer fires.
    var response by remember { mutableStateOf(searchViewModel.result.value) }
    var posts by remember { mutableStateOf<List<LtkWithPublisher>>(emptyList()) }
    val visiblePosts = posts

    val currentResponse = response
    val currentPosts = currentResponse?.data?.list.orEmpty()
    val isLoading = currentResponse?.status == ApiResponse.Status.LOADING
    val gridState = rememberLazyGridState()
    // rememberUpdatedState lets the long-running snapshotFlow below read the latest size and
    // loading flag without restarting its effect.
    val currentPostsSize by rememberUpdatedState(visiblePosts.size)
    val currentIsLoading by rememberUpdatedState(isLoading)

    // The observer is bound to lifecycleOwner and removed in onDispose, so a change of view model
    // or owner never leaves two observers writing response.
    DisposableEffect(searchViewModel, lifecycleOwner) {
        val observer = Observer<ApiResponse<ApiResponseListLtkWithPublisher>> { response = it }
        searchViewModel.result.observe(lifecycleOwner, observer)
        onDispose { searchViewModel.result.removeObserver(observer) }
    }

    // Runs only when the product id changes. The cursor fields and posts are cleared before the
    // fetch, so the request starts from the first page and no posts from the previous product stay
    // in the grid.
    LaunchedEffect(searchViewModel, state.selectedProduct?.id) {
        searchViewModel.thisMeta = null
        searchViewModel.lastNext = ""
        posts = emptyList()
        state.fetchSelectedProductLtks(searchViewModel)
    }

    // Runs on each new response object. Loading, error and empty pages leave posts as they are.
    // distinctBy keeps the first copy of each ltk id, so posts [a, b] plus page [b, c] give [a, b,
    // c].
    LaunchedEffect(currentResponse) {
        if (response?.status == ApiResponse.Status.SUCCESS && currentPosts.isNotEmpty()) {
            posts = (posts + currentPosts).distinctBy { it.ltk.id }
        }
    }

    // Load the next page once the grid reaches its end.
    LaunchedEffect(gridState, searchViewModel) {
        // snapshotFlow emits only when the triple changes. With size 0 an empty grid also can't
        // scroll forward, so the size check keeps it from asking for a second page before the
        // first one arrives. While loading is true no request is made, and when the next page
        // lands the new size makes the condition run again.
        snapshotFlow {
            Triple(
                gridState.canScrollForward,
                currentPostsSize,
                currentIsLoading,
            )
        }
            .collect { (canScrollForward, size, loading) ->
                if (!canScrollForward && size > 0 && !loading) {
                    // The true argument asks for the next page rather than a fresh first page.
                    state.fetchSelectedProductLtks(searchViewModel, true)
                }
            }
    }

    LtkTheme {
        LtkAppVM.LtkScaffold(
            modifier = Modifier
                .fillMaxSize()
                .UiTracking(
                    testTag = "brand_sale_feed",
                    trackingAttrs = mapOf("viewClass" to "Screen", "elementType" to "Screen", "screenClass" to "BrandSaleFeedScreen"),
                ),
            topBar = {
                BrandSaleTopBar(title = state.selectedProduct?.brandName ?: "LTK Sale")
            },
        ) {
            Box(modifier = Modifier.fillMaxSize()) {
                // Two fixed columns. The product header and the two state items span the full line
                // so they sit above, not beside, the post tiles.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    modifier = Modifier
                        .fillMaxSize()
                        .background(RunwayColors.baseWhite),
                    state = gridState,
                    contentPadding = PaddingValues(start = 12.dp, end = 12.dp, bottom = 32.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    item(span = { GridItemSpan(maxLineSpan) }) {
                        SelectedSaleProductHeader(state)
                    }

                    if (isLoading && visiblePosts.isEmpty()) {
                        item(span = { GridItemSpan(maxLineSpan) }) {
                        }
                    }

                    // Tiles are placed by index without keys, and that index is passed on as the
                    // tile's position in the event it sends.
                    items(visiblePosts.size) { index ->
                        BrandSalePostTile(visiblePosts[index], index)
                    }

                    if (!isLoading && visiblePosts.isEmpty()) {
                        item(span = { GridItemSpan(maxLineSpan) }) {
                        }
                    }
                }
            }
        }
    }
}

/**
 * A single-line title, cut with an ellipsis when it is too long, beside a 24dp back icon that
 * calls Backstack.onAppBack.
 */
@Composable
fun BrandSaleTopBar(title: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 15.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            painter = painterResource(id = R.drawable.ic_main_nav_back_arrow_vector),
            contentDescription = "back",
            modifier = Modifier
                .UiTracking(
                    testTag = "img_nav_back_arrow",
                    trackingAttrs = mapOf("viewClass" to "Button", "elementType" to "Button"),
                )
                .size(24.dp)
                .clickable { Backstack.onAppBack() },
        )
        Spacer(Modifier.width(10.dp))
        Text(
            text = title,
            style = RunwayTypography.heading4,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
private fun BrandSaleHero() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(RunwayColors.baseGreyBlue50)
            .padding(horizontal = 24.dp, vertical = 28.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "The Summer Edit",
            style = RunwayTypography.heading3,
            textAlign = TextAlign.Center,
        )
        Text(
            text = "Exclusive sales from LTK brands, paired with creator posts to shop the look.",
            style = RunwayTypography.body2,
            color = TextColors.weak,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = 8.dp),
        )
    }
}

/**
 * The selected brand is found by matching normalizedBrandName to the view model's key. When no
 * group matches, selectedBrand is null and the "All brands" pill shows as selected. Whether the
 * sort menu is open is kept only in local state.
 */
@Composable
private fun BrandSaleControls(vm: BrandSaleLandingVM) {
    val selectedBrand = vm.getBrandGroups().firstOrNull { it.normalizedBrandName == vm.selectedBrandKey }
    var sortExpanded by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.padding(vertical = 18.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item {
                BrandSaleFilterPill(
                    label = "All brands",
                    selected = selectedBrand == null,
                    onClick = { vm.selectBrand(null) },
                )
            }
            // A brand pill is selected only when its group is the one resolved above, and tapping
            // it passes that group to selectBrand.
            items(vm.getBrandGroups()) { brand ->
                BrandSaleFilterPill(
                    label = brand.brandName,
                    selected = brand == selectedBrand,
                    onClick = { vm.selectBrand(brand) },
                )
            }
        }

        Box(modifier = Modifier.padding(start = 16.dp, top = 12.dp)) {
            BrandSaleFilterPill(
                label = "Sort: ${vm.sortOption.label}",
                selected = false,
                onClick = { sortExpanded = true },
            )
            DropdownMenu(
                expanded = sortExpanded,
                onDismissRequest = { sortExpanded = false },
            ) {
                // Lists every BrandSaleSortOption in declaration order, and choosing one also
                // closes the menu.
                BrandSaleSortOption.entries.forEach { option ->
                    DropdownMenuItem(
                        text = { Text(option.label) },
                        onClick = {
                            vm.updateSortOption(option)
                            sortExpanded = false
                        },
                    )
                }
            }
        }
    }
}

/**
 * Selection swaps the fill and text colours, while the black border stays. clip comes before
 * background so the fill is round, and clickable comes before padding so the padding is part of
 * the touch target.
 */
@Composable
fun BrandSaleFilterPill(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .clip(CircleShape)
            .background(if (selected) RunwayColors.baseBlack else RunwayColors.baseWhite)
            .border(1.dp, RunwayColors.baseBlack, CircleShape)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = label,
            style = RunwayTypography.caption2,
            color = if (selected) RunwayColors.baseWhite else RunwayColors.baseBlack,
            maxLines = 1,
        )
    }
}

/**
 * "Shop all" opens the feed with the full product list and no index. A card passes the index that
 * indexOf finds, which is the first equal product in the list.
 */
@Composable
fun BrandSaleBrandRow(brand: BrandSaleGroup) {
    Column(modifier = Modifier.padding(bottom = 28.dp)) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SaleBrandLogo(brand.brandImageUrl, brand.brandName)
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 10.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(brand.brandName, style = RunwayTypography.heading4)
                Text(
                    brand.saleDetails,
                    style = RunwayTypography.caption2,
                    color = TextColors.weak,
                )
            }
            Text(
                text = "Shop all",
                style = RunwayTypography.caption2,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.clickable {
                    ScreenNavigation.showBrandSaleFeed(brand.products)
                },
            )
        }

        LazyRow(
            modifier = Modifier.padding(top = 12.dp),
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            items(brand.products) { product ->
                BrandSaleProductCard(
                    item = product,
                    selected = false,
                    onClick = {
                        ScreenNavigation.showBrandSaleFeed(brand.products, brand.products.indexOf(product))
                    },
                )
            }
        }
    }
}

/**
 * A fixed 140dp card holding a square image. The selected state shows a 2dp black border,
 * otherwise a 1dp light border.
 */
@Composable
fun BrandSaleProductCard(
    item: BrandSaleItem,
    selected: Boolean,
    onClick: () -> Unit,
) {
    Column(
        modifier = Modifier
            .width(140.dp)
            .clip(RoundedCornerShape(12.dp))
            .border(
                width = if (selected) 2.dp else 1.dp,
                color = if (selected) RunwayColors.baseBlack else RunwayColors.baseGreyBlue50,
                shape = RoundedCornerShape(12.dp),
            )
            .clickable(onClick = onClick)
            .padding(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        SaleNetworkImage(
            imageUrl = item.productImageUrl,
            contentDescription = item.productName,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .clip(RoundedCornerShape(8.dp)),
        )
        Text(
            text = item.productName,
            style = RunwayTypography.caption2,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 8.dp),
        )
    }
}

/**
 * A 44dp circular brand image, built on the same loader as the other sale images.
 */
@Composable
private fun SaleBrandLogo(imageUrl: String, contentDescription: String) {
    SaleNetworkImage(
        imageUrl = imageUrl,
        contentDescription = contentDescription,
        modifier = Modifier
            .size(44.dp)
            .clip(CircleShape),
    )
}

/**
 * A null publisher, profile, display name, hero image or caption becomes an empty string, so a
 * tile always renders. A tap sends LtkSelectedEvent with the post and its grid position on
 * MainBus.
 */
@Composable
private fun BrandSalePostTile(ltkWithPublisher: LtkWithPublisher, position: Int) {
    val displayName = ltkWithPublisher.publisher?.profile?.displayName.orEmpty()
    val imageUrl = ltkWithPublisher.ltk.heroImage.orEmpty()
    val caption = ltkWithPublisher.ltk.caption.orEmpty()

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
                MainBus.sBus.post(
                    LtkSelectedEvent(
                        ltkWithPublisher = ltkWithPublisher,
                        position = position,
                    ),
                )
            },
        horizontalAlignment = Alignment.Start,
    ) {
        SaleNetworkImage(
            imageUrl = imageUrl,
            contentDescription = caption,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(0.72f)
                .clip(RoundedCornerShape(10.dp)),
        )
        Text(
            displayName,
            style = RunwayTypography.caption2,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 6.dp),
        )
    }
}

/**
 * A horizontal strip of the feed's products, keyed by id, with the card whose id matches
 * selectedProduct shown as selected. Tapping passes the index to selectProduct, and if that
 * changes the selected id, the feed's product effect restarts and reloads the posts.
 */
@Composable
private fun SelectedSaleProductHeader(vm: BrandSaleFeedVM) {
    Column(modifier = Modifier.padding(top = 8.dp)) {
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            itemsIndexed(vm.products, key = { _, product -> product.id }) { index, product ->
                BrandSaleProductCard(
                    item = product,
                    selected = product.id == vm.selectedProduct?.id,
                    onClick = { vm.selectProduct(index) },
                )
            }
        }
    }
}

/**
 * Builds a Coil request with crossfade on every composition. The grey background shows behind the
 * image while it loads or if it fails, and Crop fills the caller's bounds, whose shape the caller
 * sets through the modifier.
 */
@Composable
private fun SaleNetworkImage(
    imageUrl: String,
    contentDescription: String,
    modifier: Modifier,
) {
    val context = LocalContext.current
    val request = ImageRequest.Builder(context)
        .data(imageUrl)
        .crossfade(true)
        .build()

    AsyncImage(
        model = request,
        contentDescription = contentDescription,
        modifier = modifier.background(RunwayColors.baseGreyBlue50),
        contentScale = ContentScale.Crop,
    )
}
