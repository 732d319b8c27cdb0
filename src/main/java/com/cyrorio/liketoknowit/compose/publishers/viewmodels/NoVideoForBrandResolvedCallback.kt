/*
 * Holds a CreatorShopVM and acts as a plain function value; each call hands the boolean straight
 * to the VM, unchanged.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

/** `(Boolean) -> Unit` callback: forwards to vm.onHydrationNoVideoForBrandResolved(). */
internal class NoVideoForBrandResolvedCallback(
    private val vm: CreatorShopVM,
) : (Boolean) -> Unit {
    override fun invoke(noVideo: Boolean) = vm.onHydrationNoVideoForBrandResolved(noVideo)
}
