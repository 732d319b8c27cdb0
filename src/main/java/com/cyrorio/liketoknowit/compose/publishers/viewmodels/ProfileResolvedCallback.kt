/*
 * Holds a CreatorShopVM and acts as a no-argument function value; each invocation calls the VM's
 * handler once.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

/** `() -> Unit` callback: forwards to vm.onHydrationProfileResolved(). */
internal class ProfileResolvedCallback(
    private val vm: CreatorShopVM,
) : () -> Unit {
    override fun invoke() = vm.onHydrationProfileResolved()
}
