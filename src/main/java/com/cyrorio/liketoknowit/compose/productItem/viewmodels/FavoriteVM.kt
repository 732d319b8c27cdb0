/*
 * Holds a favorite button's state. Its flag is read from the post's like or the product's wish at
 * construction, and again on each setIsAFavorite call. The constructor is private, so every
 * instance, including copies and getFavoriteVM results, comes from create. create registers only a
 * weak reference to each instance. The tap handler receives the shared product state and flag
 * state, so it can update both in place.
 */
package com.cyrorio.liketoknowit.compose.productItem.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.compose.productcarousel.viewmodels.ProductCarouselVM
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import java.lang.ref.WeakReference

/**
 * State of a favorite button: what it saves ([favoriteType]) for which product and post, whether
 * that is a favorite now, its size and offset on the image, and what a tap does (given the
 * product and the favorite flag). Every instance made by [create] is registered with
 * FavoriteObserversAndDelegates, which updates it when a wish or like changes elsewhere, for as
 * long as its [creator] is alive.
 */
class FavoriteVM private constructor(
    val id: String,
    val favoriteType: FavoriteType,
    val ltkWithProduct: MutableState<LtkWithProduct>,
    private val favoriteVisible: MutableState<Boolean>,
    var favoriteDiameter: Dp,
    var favoriteImageSide: Dp,
    var productCarouselVM: ProductCarouselVM?,
    val source: String,
    val creator: WeakReference<Any>,
    var onClick: (MutableState<LtkWithProduct>, MutableState<Boolean>) -> Unit,
) {
    /**
     * Starts false and is then set by init. An ONBOARDING favorite stays false until something
     * writes it.
     */
    val isAFavorite: MutableState<Boolean> = mutableStateOf(false)
    var offsetX: Dp = 0.dp
    var offsetY: Dp = 0.dp

    init {
        // This runs after isAFavorite is initialised, because Kotlin runs property initialisers
        // and init blocks in textual order. Moved above that property, it would write to a field
        // that is still null.
        setIsAFavorite()
    }

    fun isFavoriteVisible(): MutableState<Boolean> = favoriteVisible

    /**
     * The JvmName keeps this function from clashing with the setOnClick setter generated for the
     * var, which has the same JVM signature.
     */
    @JvmName("setOnClickHandler")
    fun setOnClick(onClick: (MutableState<LtkWithProduct>, MutableState<Boolean>) -> Unit) {
        this.onClick = onClick
    }

    /**
     * Reads the favorite flag from the model: the post's like or the product's wish. An onboarding
     * pick is kept as it is, since only the onboarding list knows it.
     */
    fun setIsAFavorite() {
        when (favoriteType) {
            FavoriteType.POST -> isAFavorite.value = ltkWithProduct.value.ltk.isLiked
            FavoriteType.PRODUCT -> isAFavorite.value = ltkWithProduct.value.product.isWishedFor
            FavoriteType.ONBOARDING -> Unit
        }
    }

    /** A registered copy with its own states, so changing the copy leaves this one as it is. */
    fun copy(): FavoriteVM = create(
        id = id,
        favoriteType = favoriteType,
        ltkWithProduct = mutableStateOf(ltkWithProduct.value),
        isFavoriteVisible = mutableStateOf(favoriteVisible.value),
        favoriteDiameter = favoriteDiameter,
        favoriteImageSide = favoriteImageSide,
        productCarouselVM = productCarouselVM,
        source = source,
        creator = creator,
        onClick = onClick,
    ).also {
        it.offsetX = offsetX
        it.offsetY = offsetY
        // The flag is copied last because create's init has just reread it from the model. Without
        // this step the copy would lose an ONBOARDING pick or a flag not yet in the model.
        it.isAFavorite.value = isAFavorite.value
    }

    companion object {
        /** A product favorite for the given product and post, registered like every other. */
        fun getFavoriteVM(ltkWithProduct: LtkWithProduct): FavoriteVM = create(
            id = ltkWithProduct.product.id,
            favoriteType = FavoriteType.PRODUCT,
            ltkWithProduct = mutableStateOf(ltkWithProduct),
        )

        /**
         * The defaults give a visible 32 dp button with an 18 dp image side, no carousel, an empty
         * source and a tap that does nothing. Unless one is given, creator weakly refers to the
         * product state itself.
         */
        fun create(
            id: String,
            favoriteType: FavoriteType,
            ltkWithProduct: MutableState<LtkWithProduct>,
            isFavoriteVisible: MutableState<Boolean> = mutableStateOf(true),
            favoriteDiameter: Dp = 32.dp,
            favoriteImageSide: Dp = 18.dp,
            productCarouselVM: ProductCarouselVM? = null,
            source: String = "",
            creator: WeakReference<Any> = WeakReference(ltkWithProduct),
            onClick: (MutableState<LtkWithProduct>, MutableState<Boolean>) -> Unit = { _, _ -> },
        ): FavoriteVM {
            val vm = FavoriteVM(
                id, favoriteType, ltkWithProduct, isFavoriteVisible, favoriteDiameter, favoriteImageSide,
                productCarouselVM, source, creator, onClick,
            )
            // The instance is registered before it is returned, so a caller never holds one the
            // registry has not seen.
            FavoriteObserversAndDelegates.add(WeakReference(vm))
            return vm
        }
    }
}
