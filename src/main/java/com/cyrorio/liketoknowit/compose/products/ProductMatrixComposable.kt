/*
 * Renders a post's tagged products from a ProductMatrixVM as a grid, in opt-out, exact and similar
 * sections, each chosen by which of the VM's index lists are filled. ShowProductMatrix picks the
 * sections and the brand state decides which headers appear. Each section is an optional
 * ShowProductTitle header followed by ShowProductItems, which splits a list of indices into rows
 * and draws each cell through ShowProduct. hasShownProductTitle is shared by all headers so that
 * only the first gets the larger top gap. productContentSet is raised at the end of every
 * composition that had any indices.
 */
package com.cyrorio.liketoknowit.compose.products

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.appeventtracking.modifiers.analyticsIndexedClick
import com.cyrorio.liketoknowit.compose.brands.followedby.ShowAvatar
import com.cyrorio.liketoknowit.compose.productItem.ProductComposableItemContent
import com.cyrorio.liketoknowit.compose.theme.defaultTextStyle
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.theme.mergeFontWeight
import com.cyrorio.liketoknowit.compose.theme.tinyTextSize
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.discover.model.mergeDisplayVisualsFrom
import com.cyrorio.liketoknowit.discover.model.readProductDetailsSafe
import com.cyrorio.liketoknowit.featureflag.ABTest
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.ltkviewer.product.model.ProductMatrixVM
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct

import kotlin.math.ceil
import kotlin.math.min

import models.brands.response.brand.Brand

import org.json.JSONObject

/**
 * overrideColumns, when non-null, replaces vm.numberOfColumns for every section; rowWidth is the
 * full width that cell sizes are divided from, and the paddings are passed through to headers and
 * rows unchanged.
 */
@Composable
fun ShowProductMatrix(
  vm: ProductMatrixVM,
  titleStartEndPadding: Dp,
  rowStartEndPadding: Dp,
  bottomPadding: Dp,
  isGiftGuide: MutableState<Boolean>,
  rowWidth: Dp,
  overrideColumns: Int? = null,
  brand: MutableState<Brand?> = mutableStateOf(null),
) {
  // With all three lists empty nothing is laid out, and the early return also skips the
  // productContentSet write below; the info row appears only when the feature flag allows it.
  if (vm.optOutIndices.isEmpty() && vm.exactIndices.isEmpty() && vm.similarIndices.isEmpty()) {
    if (IsFeatureFlag.showNoTaggedProductsPhrase()) {
      NoProductsContent(
        modifier = Modifier.padding(horizontal = titleStartEndPadding),
      )
    }
    return
  }
  // In the all-opt-out case only optOutIndices are drawn, reusing the exact-products header
  // string.
  if (vm.isAllOptOut()) {
    Column(
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {
      if(brand.value != null) { // only show the product title if the brand is not null
        ShowProductTitle(
          getExactProductsHeader(isGiftGuide),
          vm.hasShownProductTitle,
          isGiftGuide,
          brand,
          Modifier.padding(horizontal = titleStartEndPadding),
        )
      }
      ShowProductItems(
        vm,
        vm.optOutIndices,
        rowStartEndPadding,
        bottomPadding,
        rowWidth,
        overrideColumns,
      )
    }
  } else {
    Column(
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {
      // The exact header is drawn whether or not a brand is set; with a brand that has a logo,
      // ShowProductTitle shows the brand row instead of this string.
      if(vm.exactIndices.isNotEmpty()) {
        ShowProductTitle(
          getExactProductsHeader(isGiftGuide),
          vm.hasShownProductTitle,
          isGiftGuide,
          brand,
          Modifier.padding(horizontal = titleStartEndPadding),
        )
        ShowProductItems(
          vm,
          vm.exactIndices,
          rowStartEndPadding,
          bottomPadding,
          rowWidth,
          overrideColumns,
        )
      }
      // Similar items are still drawn when a brand is set, just without their own header, so they
      // follow the exact items directly.
      if (vm.similarIndices.isNotEmpty()) {
        // only show the related products header if the brand is null
        if (brand.value == null) {
          ShowProductTitle(
            getSimilarProductsHeader(isGiftGuide),
            vm.hasShownProductTitle,
            isGiftGuide,
            brand,
            Modifier.padding(horizontal = titleStartEndPadding),
          )
        }
        ShowProductItems(
          vm,
          vm.similarIndices,
          rowStartEndPadding,
          bottomPadding,
          rowWidth,
          overrideColumns,
        )
      }
    }
  }
  // Written during composition, so it is set again on every recomposition that reaches this line.
  vm.productContentSet.value = true
}

/**
 * Reads the gift-guide state, so a change to it recomposes callers with the other string resource.
 */
private fun getExactProductsHeader(isGiftGuide: MutableState<Boolean>): Int {
  if(isGiftGuide.value) return R.string.exact_products
  return R.string.shop_exact_products
}

private fun getSimilarProductsHeader(isGiftGuide: MutableState<Boolean>): Int {
  if(isGiftGuide.value) return R.string.related_products
  return R.string.shop_related_products
}

/**
 * Sizes one cell to productWidth, syncs its product with the publisher's current copy, and wires
 * analytics and the click handler around the item's own content.
 */
@Composable
private fun ShowProduct(
  vm: ProductMatrixVM,
  content: ProductComposableItemContent,
  index: Int,
  productWidth: Dp,
) {
  // These writes mutate the item's shared state on every composition, so the image always matches
  // the width computed by ShowProductItems.
  content.state.value.inset = 0.dp
  content.state.value.productImageSide.value = productWidth
  content.productImageState.side.value = productWidth
  val productId = content.productImageState.ltkWithProduct.value.product.id
  // Null when the VM has no publisher data or no product with this id, in which case the effect
  // below does nothing and the cell keeps its current product.
  val product = vm.ltkWithPublisher?.products?.find { it.id == productId }
  // productDetailsId wins; the id read from the product details is only the fallback.
  val pId = product?.productDetailsId ?: product?.readProductDetailsSafe()?.id
  val pImageUrl = product?.imageUrl
  // Keep the image state in sync with the latest product from the publisher.
  LaunchedEffect(product, pImageUrl, pId) {
    // When the publisher holds a different instance, the state gets a new LtkWithProduct keeping
    // the same ltk, which recomposes the item with that product.
    product?.also {
      val curLtkWithProduct = content.productImageState.ltkWithProduct.value
      with(curLtkWithProduct) {
        if (product !== curLtkWithProduct.product) {
          content.productImageState.ltkWithProduct.value =
            LtkWithProduct(curLtkWithProduct.ltk, product)
        } else
          curLtkWithProduct.product.mergeDisplayVisualsFrom(product)
      }
    }
  }
  // The tracking tag joins "product" with the item index, so index 3 gives "product3".
  val pModifer = Modifier.UiTracking("product" + index)
  val parameters = JSONObject()
    .put("product-id", productId)
  Box(
    modifier = pModifer.analyticsIndexedClick(index, "product_click", parameters) {
      content.state.value.productVM.onClick.invoke(
        content.productImageState.ltkWithProduct.value,
        emptyList(),
      )
    },
    contentAlignment = Alignment.TopStart,
  ) {
    content.ItemContent()
  }
}

@Composable
private fun NoProductsContent(modifier: Modifier) {
  // The icon has no content description, so accessibility services announce only the text.
  Row(
    modifier
      .UiTracking("lbl_no_tagged_products")
      .padding(8.dp),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.Top,
  ) {
    Icon(
      imageVector = Icons.Outlined.Info,
      contentDescription = null,
      modifier = Modifier
        .size(16.dp)
        .padding(top = 2.dp),
    )
    Text(
      text = stringResource(R.string.no_tagged_products),
      modifier = Modifier.padding(start = 4.dp),
      style = defaultTextStyle(),
    )
  }
}

@Composable
private fun ShowProductItems(vm: ProductMatrixVM, indices: List<Int>, rowStartEndPadding: Dp, bottomPadding: Dp = 0.dp, rowWidth: Dp, overrideColumns: Int?) {
  // The 40dp total gap is shared among the columns: kItemGap = 40dp / columns sits between cells
  // in a row.
  val kMaxGap = 40.dp // Gap in between product containers
  val kGap = remember { kMaxGap }
  // remember returns the stored size each time, so this countdown restarts on every recomposition
  // before the rows consume it.
  var numberOfProductsLeftInList = remember(indices) { indices.size }
  val numberOfColumns = vm.numberOfColumns
  val columns = remember(numberOfColumns, overrideColumns) { overrideColumns?:numberOfColumns }
  val startPadding = remember(columns) { rowStartEndPadding }
  val kItemGap = remember(columns) { kGap / columns }
  // Example: rowWidth 360dp, padding 16dp, 2 columns gives (360 - 16 - 40) / 2 = 152dp per cell
  // and a 20dp gap, so a row spans 152 + 20 + 152 = 324dp after the 16dp start.
  val productWidth = remember(startPadding) { (rowWidth - startPadding - kGap) / columns }
  // Rounds up so a partial last row is kept: 5 items in 2 columns give 3 rows of 2, 2 and 1.
  val numberOfRows = remember(indices.size, columns) { ceil(indices.size.toFloat() / columns).toInt() }
  // A flat position into indices that keeps counting across rows.
  var index = -1
  Column(
    modifier = Modifier.padding(start = rowStartEndPadding),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
  ) {
    for (rowShowNumber in 0 until numberOfRows) {
      // Each row takes up to columns items from what is left, so only the last row can be short.
      val numberOfProductsInRow = min(numberOfProductsLeftInList, columns)
      numberOfProductsLeftInList -= numberOfProductsInRow
      Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
      ) {
        for (productShowNumberInRow in 0 until numberOfProductsInRow) {
          ++index
          // A missing position or item is skipped with continue, but index has already advanced,
          // so later cells keep their positions.
          val productItemIndex = indices.getOrNull(index) ?: continue
          val item = vm.itemContent.getOrNull(productItemIndex) ?: continue
          Box(
            modifier = Modifier.padding(
              start = if (productShowNumberInRow == 0) 0.dp else kItemGap, bottom = bottomPadding,
            ),
            contentAlignment = Alignment.TopStart,
          ) {
            // productItemIndex, the position in itemContent, is what ShowProduct uses for tracking
            // and click analytics, not the grid position.
            ShowProduct(vm, item, productItemIndex, productWidth)
          }
        }
      }
    }
  }
}

@Composable
private fun ShowProductTitle(
  @StringRes stringRes: Int,
  hasShownProductTitle: MutableState<Boolean>,
  isGiftGuide: MutableState<Boolean>,
  brand: MutableState<Brand?>,
  modifier: Modifier
) {
  Box(modifier, contentAlignment = Alignment.TopStart) {
    // hasShownProductTitle selects between the 12dp and 28dp top paddings; the trailing padding
    // adds 8dp to the 8dp bottom either way.
    Row(
      modifier = KotlinExtensions.ifThenElse(Modifier.fillMaxWidth(), hasShownProductTitle.value, Modifier.padding(top = 12.dp, bottom = 8.dp), Modifier.padding(top = 28.dp, bottom = 8.dp))
        .padding(bottom = 8.dp),
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.Top,
    ) {
      // With the paid-links box the title takes 5/6 of the row; without it this is the only
      // weighted child and fills the row.
      Box(modifier = Modifier.UiTracking("lbl_product_title").weight(5f), contentAlignment = Alignment.TopStart) {
        val logoImageUrl = brand.value?.logoImageUrl
        // with a brand logo, show the brand avatar and name
        if (logoImageUrl != null) {
          Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
          ) {
            // Remembered without keys, so the avatar keeps the first logo and name even if the
            // brand changes while this branch stays shown.
            val avatarImageUrl = remember { mutableStateOf<String?>(logoImageUrl) }
            val avatarName = remember { mutableStateOf(brand.value?.brandName.orEmpty()) }
            ShowAvatar(avatarImageUrl, avatarName, 24.dp)
            // A null brand name leaves only the capitalised shop string and a trailing space.
            Text(
              text = "${com.cyrorio.liketoknowit.app.KotlinExtensions.initCap(stringResource(R.string.shop))} ${brand.value?.brandName ?: ""}",
              modifier = Modifier.padding(start = 8.dp),
              style = RunwayTypography.subtitle2,
            )
          }
        }
        else { // otherwise show only the product title
          Text(
            text = stringResource(stringRes),
            style = defaultTextStyle().mergeFontWeight(if (isGiftGuide.value) FontWeight.Normal else FontWeight.Bold),
          )
        }
      }
      if (ABTest.removeMPC) {
        // Shown only while the ABTest.removeMPC flag is true.
        Box(modifier = Modifier.UiTracking("lbl_paid_links").weight(1f), contentAlignment = Alignment.TopStart) {
          Text(
            text = stringResource(R.string.paid_links),
            style = ltkThemeTypography.bodySmall.mergeFontWeight(FontWeight.Light)
              .mergeColor(RunwayColors.uiGrey300).mergeFontSize(
                tinyTextSize,
              ),
          )
        }
      }
    }
    // Set during composition after this header's content, so any header composed later, in this
    // pass or after, takes the other top padding.
    hasShownProductTitle.value = true
  }
}
