/*
 * Fetches advertisers for the brand's account, sending an empty id when accountId is null, and
 * stores the result on the view model.
 */
package com.cyrorio.liketoknowit.compose.brands.viewmodels

import api.brands.Brands
import models.brands.response.brand.Brand

suspend fun loadBrandAdvertisers(vm: BrandProfileVM, brand: Brand) {
    val advertisers = Brands.fetchBrandAdvertisers(brand.accountId ?: "").data
    vm.brandAdvertisers = advertisers
}
