/*
 * Turns a post's products into the tiles of a Compose product grid and sizes the grid. Products
 * are grouped by their matching value into opt-out, exact and similar index lists, and getHeight
 * reads those lists to compute the grid height. setProductContent recomputes the lists and
 * rebuilds itemContent with one styled ProductComposableItemContent per product. When
 * forceAllOptOut is set, the opt-out list is widened to cover every product. The column count and
 * the base row height depend on ABTest flags.
 */
package com.cyrorio.liketoknowit.ltkviewer.product.model

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner

import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.LtkHeroImageVM
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.Style
import com.cyrorio.liketoknowit.compose.productItem.ProductComposableItemContent
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductItemVM
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.getProductItemVM
import com.cyrorio.liketoknowit.discover.api.model.Products
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.discover.model.ensureDisplayImageUrlFromDetails
import com.cyrorio.liketoknowit.discover.shopnow.ShopNow
import com.cyrorio.liketoknowit.featureflag.ABTest
import com.cyrorio.liketoknowit.publisher_flow.model.ExactSimilar
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct

import common.extensions.KotlinExtensions.nullIfEmpty

import models.PostV3

class ProductMatrixVM(
    var ltkWithPublisher: LtkWithPublisher? = null,
    var itemContent: MutableList<ProductComposableItemContent> = mutableStateListOf<ProductComposableItemContent>(),
    var forceAllOptOut: Boolean = false
) {
    var hasBeenInitialized: Boolean = false
    val hasShownProductTitle = mutableStateOf(false)
    /**
     * There are 3 columns when ABTest.removeMPC is on and 4 otherwise. numberOfRows uses this
     * value.
     */
    val numberOfColumns = (if (ABTest.removeMPC) 3 else 4)

    /**
     * These are positions in the current product list. initialize and setProductContent both fill
     * them.
     */
    var optOutIndices: List<Int> = listOf()
    var exactIndices: List<Int> = listOf()
    var similarIndices: List<Int> = listOf()

    val productContentSet = mutableStateOf(false)

    val heroModifier: MutableState<Modifier?> = mutableStateOf(null)

    val ltkHeroImageState = mutableStateOf(
        LtkHeroImageVM(0, mutableStateOf(LtkWithPublisher()), style = Style.FIXED_WIDTH)
    )

    private val _height = mutableStateOf(0.dp)

    fun initialize(ltkWithPublisher: LtkWithPublisher) {
        // Each helper also assigns its own field, so these assignments store the same value a
        // second time.
        optOutIndices = optOutIndices(ltkWithPublisher.products)
        exactIndices = exactIndices(ltkWithPublisher.products)
        similarIndices = similarIndices(ltkWithPublisher.products)
        hasBeenInitialized = true
    }

    fun initialize(postV3: PostV3) {
        // Products that fromKtor maps to null are dropped, so the indices point into this filtered
        // list and not into postV3.products.
        val products = postV3.products.mapNotNull { Product().fromKtor(it) }

        optOutIndices = optOutIndices(products)
        exactIndices = exactIndices(products)
        similarIndices = similarIndices(products)
        hasBeenInitialized = true

        // This runs after the grouping, so it replaces the matching-based opt-out list with every
        // index.
        if (forceAllOptOut) {
            optOutIndices = products.indices.toList()
        }
    }

    /**
     * The opt-out count is compared with the number of built items, so this is also true when both
     * are zero.
     */
    fun isAllOptOut() = optOutIndices.size == itemContent.size

    private fun numberOfRows(indices: List<Int>): Int {
        // This is a ceiling division. With 4 columns, 5 indices give 1 + 1 = 2 rows and 0 indices
        // give 0 rows.
        return (indices.size / this.numberOfColumns) + (if (indices.size % this.numberOfColumns > 0) 1 else 0)
    }

    fun getBaseHeight(): Dp {
        // The flags are checked in order: removeMPCWithDetails gives 200 dp, then removeMPC gives
        // 130 dp, and otherwise the result is 110 dp.
        return (if (ABTest.removeMPCWithDetails) 200 else if(ABTest.removeMPC) 130 else 110 ).dp
    }

    fun getHeight(): MutableState<Dp> {
        // With no indices at all, the height is 30% of the base height. When every item is
        // opt-out, it is one base height per opt-out row. Otherwise it is exact rows plus similar
        // rows, with 60 dp added for each non-empty group. For example, with base 110, 4 columns,
        // 5 exact and 2 similar, the height is 110 × (2 + 1) + 60 + 60 = 450 dp. The same
        // MutableState is updated and returned on every call.
        _height.value =
            if (optOutIndices.isEmpty()
                && exactIndices.isEmpty()
                && similarIndices.isEmpty()
            ) getBaseHeight() * 0.3f
            else
                if (isAllOptOut())
                    (getBaseHeight() * numberOfRows(optOutIndices))
                else
                    (getBaseHeight() * (numberOfRows(exactIndices) + numberOfRows(similarIndices))
                            + (if (exactIndices.isNotEmpty()) 60.dp else 0.dp)
                            + (if (similarIndices.isNotEmpty()) 60.dp else 0.dp))

        return _height
    }

    fun listOfExactSimilarType(
        products: List<Product>?,
        type: ExactSimilar
    ): List<Int> {
        // A null list yields no indices.
        if (products == null) return emptyList()
        val list = mutableListOf<Int>()
        // Indices are collected in product order wherever matching equals the enum's name under
        // eq.
        products.forEachIndexed { i, it ->
            if (it.matching.eq(type.name)) list.add(i)
        }
        return list
    }

    fun optOutIndices(products: List<Product>?): List<Int> {
        optOutIndices = listOfExactSimilarType(products, ExactSimilar.OPT_OUT)
        return optOutIndices
    }

    /**
     * The result lists all EXACT positions first and then all OPT_OUT positions, so it is not
     * sorted by position.
     */
    fun exactIndices(products: List<Product>?): List<Int> {
        // opt-out products are also counted in the exact group
        exactIndices = listOfExactSimilarType(products, ExactSimilar.EXACT) + listOfExactSimilarType(
            products,
            ExactSimilar.OPT_OUT
        )
        return exactIndices
    }

    fun similarIndices(products: List<Product>?): List<Int> {
        similarIndices = listOfExactSimilarType(products, ExactSimilar.SIMILAR)
        return similarIndices
    }

    fun setProductContent(
        products: List<Product>?,
        owner: LifecycleOwner,
        highlightedProductId: String? = null,
        postV3: PostV3?=null,
        source: LtkWithPublisher?=null
    ) {
        hasShownProductTitle.value = false

        if (source != null) {
            ltkWithPublisher = source
        }

        // The products of ltkWithPublisher take priority when that list is non-empty. The products
        // argument is used only as a fallback.
        val products = ltkWithPublisher?.products?.takeIf { it.isNotEmpty() } ?: products
        products?.forEach { it.ensureDisplayImageUrlFromDetails() }


        // initialize runs only once. The lists are recomputed below from the chosen products
        // either way.
        if (!hasBeenInitialized) {
            if (postV3 != null) {
                initialize(postV3)
            } else {
                initialize(LtkWithPublisher())
            }
        }

        optOutIndices = optOutIndices(products)
        exactIndices = exactIndices(products)
        similarIndices = similarIndices(products)

        // When products is null, the forced opt-out list is empty.
        if (forceAllOptOut) optOutIndices = products?.indices?.toList()?: emptyList()

        // Clearing first keeps repeated calls from adding items twice. A null products list leaves
        // itemContent empty.
        itemContent.clear()
        products?.forEachIndexed { i, it ->
            val content = ProductComposableItemContent(
                owner = owner,
                state = mutableStateOf(
                    getProductItemVM(
                        it,
                        i,
                        products,
                        highlightedProductId,
                        postV3
                    )
                )
            )
            // Each item is styled before it is added to the observed list.
            initProductItemContent(content)
            itemContent.add(content)
        }
    }

    private fun initProductItemContent(content: ProductComposableItemContent) {
        // The state always comes from getProductItemVM, so it holds a ProductItemVM.
        val itemState = content.state.value as ProductItemVM
        // Row and column modifiers are reset to bare Modifier. The image is cropped to fill a
        // square sized by its side, and the favorite button gets fixed small dimensions.
        itemState.verticalColumnModifier = Modifier
        itemState.horizontalRowModifier = Modifier
        content.productImageState.apply {
            useSideForSize = true
            scale = ContentScale.Crop
            padding = PaddingValues()
        }
        itemState.favoriteVM?.apply {
            favoriteDiameter = 30.dp
            favoriteImageSide = 16.dp
            offsetX = 4.dp
            offsetY = 4.dp
        }
    }

    private fun getProductItemVM(
        product: Product,
        index: Int,
        products: List<Product>?,
        highlightedProductId: String?,
        postV3: PostV3?,
    ): ProductItemVM {
        // When ltkWithPublisher is set and its products are empty, the next line writes the
        // products into that shared object.
        val ltkWithPublisher = this.ltkWithPublisher ?: LtkWithPublisher()
        if (ltkWithPublisher.products.isNullOrEmpty()) ltkWithPublisher.products = products
        // On click, the callback's ltksWithPublisher list is used if it is non-empty. Otherwise
        // one LtkWithProduct is built per product, or an empty list is used. An item is
        // highlighted when its id matches highlightedProductId under eq.
        return LtkWithProduct.getProductItemVM(
            LtkWithProduct(ltkWithPublisher, product),
            onProductClick = { itemLtk, ltksWithPublisher ->
                ShopNow.onProductClick(
                    products = Products(
                        itemLtk.ltk.products?.toMutableList() ?: mutableListOf()
                    ),
                    product = itemLtk.product,
                    productId = itemLtk.product.id,
                    ltksWithProduct = ltksWithPublisher.nullIfEmpty()
                        ?: products?.map { LtkWithProduct(ltkWithPublisher, it) } ?: emptyList(),
                    currentProductsLine = null,
                    ltkWithPublisher = ltkWithPublisher
                )
            },
            isRedesignFullVersion = ABTest.removeMPCWithDetails,
            activitySimpleName = javaClass.simpleName,
            highlighted = product.id.eq(highlightedProductId),
            index = index,
            postV3 = postV3
        )
    }
}
