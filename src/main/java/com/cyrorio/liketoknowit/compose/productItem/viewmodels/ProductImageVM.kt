/*
 * Carries the settings and observable state that ProductImageComposable reads to draw one product
 * image. It also takes part in impression tracking as an IImpressionState. The side and sale
 * states are shared with whoever passes them in, so a caller can resize or change the image
 * without building a new state; side and sales are aliases of them. The height default of -1 dp
 * makes the composable use the side. The secondary constructor sets shape, enabled and onRefresh
 * after the primary one runs, leaving the other options at their defaults.
 */
package com.cyrorio.liketoknowit.compose.productItem.viewmodels

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.appeventtracking.impressions.interfaces.IImpressionState
import common.Sales
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import java.util.UUID

/**
 * State of a product image in a product item: the product, the image's side (and height, when
 * positive and not [useSideForSize]), its look, what a tap and a long press do, and whether the
 * sale and badge decorations are drawn over it. Its impressions are logged when
 * [processImpressions] is set.
 */
class ProductImageVM(
    val index: Int,
    val ltkWithProduct: MutableState<LtkWithProduct>,
    var padding: PaddingValues = PaddingValues(0.dp),
    val productImageSide: MutableState<Dp> = mutableStateOf(100.dp),
    val productImageHeight: Dp = (-1).dp,
    val inverseSale: MutableState<Sales?> = mutableStateOf(null),
    val showDecorations: MutableState<Boolean> = mutableStateOf(true),
    var onClick: (LtkWithProduct, List<LtkWithProduct>) -> Unit = { _, _ -> },
    var showBorder: Boolean = true,
    var scale: ContentScale = ContentScale.Inside,
    var onLongClick: () -> Unit = {},
    var processImpressions: Boolean = true,
) : IImpressionState {
    // No rounding by default. ProductImageComposable clips to this shape and draws the border
    // along it.
    var shape: Shape = RoundedCornerShape(0.dp)
    // When true, the image is square at the side even if productImageHeight is positive.
    var useSideForSize: Boolean = false

    /** Whether a tap on the image acts (a collection's images are inert, the collection takes the tap). */
    var enabled: Boolean = true

    /** Runs when the image asks its owner to redraw it (after its product changed). */
    var onRefresh: () -> Unit = {}

    /** The form a gift guide collection builds its images with. */
    constructor(
        productState: MutableState<LtkWithProduct>,
        padding: PaddingValues,
        shape: Shape,
        imageSize: MutableState<Dp>,
        contentScale: ContentScale,
        enabled: Boolean,
        index: Int,
        onRefresh: () -> Unit,
    ) : this(index, productState, padding, productImageSide = imageSize, scale = contentScale) {
        // These three are set in the body because the primary constructor has no parameter for
        // them.
        this.shape = shape
        this.enabled = enabled
        this.onRefresh = onRefresh
    }
    var badgeSize: DpSize = DpSize(32.dp, 24.dp)

    /** Draws the image through a remembered async painter; when false, as an AsyncImage. */
    var useAsyncPainter: Boolean = true

    /** The image's side, the same state as [productImageSide]. */
    val side: MutableState<Dp> get() = productImageSide

    /** The sale shown on the image, the same state as [inverseSale]. */
    val sales: MutableState<Sales?> get() = inverseSale

    // A fresh random id for each instance, so two images of the same product still carry distinct
    // ids.
    override val uniqueId: String = UUID.randomUUID().toString()

    override fun onImpressionEvent() {
        // Hands this state itself to Eventing, which receives the index, product and id together.
        Eventing.onImpressionEvent(this)
    }

    /** Set once the image has loaded. */
    val imageSuccess: MutableState<Boolean> = mutableStateOf(false)

    /** Called when the image has loaded. */
    var onImageReady: () -> Unit = {}
}
