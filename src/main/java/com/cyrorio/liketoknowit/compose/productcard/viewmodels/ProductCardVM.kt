/*
 * Holds the visibility flags and the fragment container view model behind the product variants
 * card. showProductVariantsCard assigns a fresh container view model, plus an error fragment when
 * the event reports a Shopify error, and only then sets isVisible to true. hideProductVariantsCard
 * pops the back stack when the error fragment is on top, then clears isVisible.
 */
package com.cyrorio.liketoknowit.compose.productcard.viewmodels

import androidx.compose.runtime.mutableStateOf
import androidx.fragment.app.FragmentManager
import com.cyrorio.liketoknowit.app.BaseFragment
import com.cyrorio.liketoknowit.appeventtracking.TrackingInfo
import com.cyrorio.liketoknowit.compose.fragmentcontainer.viewmodels.ProductCardFragmentContainerVM
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.productcard.ProductVariantsErrorFragment
import com.cyrorio.liketoknowit.productcard.ShowProductVariantsEvent

class ProductCardVM {

    val isVisible = mutableStateOf(false)
    val isFromPV = mutableStateOf(false)

    /**
     * Being lateinit, reading this before the first showProductVariantsCard call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var productCardFragmentContainerVM: ProductCardFragmentContainerVM

    /**
     * Assigned only on the Shopify error path of showProductVariantsCard.
     */
    lateinit var productVariantsFragment: BaseFragment

    fun showProductVariantsCard(supportFragmentManager: FragmentManager, event: ShowProductVariantsEvent) {
        if (event.isShopifyError) {
            productVariantsFragment = ProductVariantsErrorFragment.newInstance(event.errorCode, event.selectedProduct)
            productCardFragmentContainerVM = ProductCardFragmentContainerVM()
        } else {
            productCardFragmentContainerVM = ProductCardFragmentContainerVM()
        }
        isVisible.value = true
    }

    fun hideProductVariantsCard() {
        // While already hidden, a hide call does nothing, so the back stack is left untouched.
        if (isVisible.value) {
            // Only pop the back stack when the error card is on top
            when (Backstack.getFragmentAtTos()) {
                is ProductVariantsErrorFragment -> {
                    Backstack.onAppBack()
                }
            }
            isVisible.value = false
        }
    }

    companion object {

        const val trackingName = "ProductCardScreen"

        /**
         * The page path resolves to "/page/ProductCardScreen"; the other three arguments take the
         * bare name.
         */
        val trackingInfo = TrackingInfo(
            "/page/$trackingName",
            trackingName,
            trackingName,
            trackingName
        )
    }
}
