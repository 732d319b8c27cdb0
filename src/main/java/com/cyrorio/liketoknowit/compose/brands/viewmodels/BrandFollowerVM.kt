/*
 * Holds a user id and a brand as Compose mutable states. They default to an empty id and a
 * default-constructed Brand.
 */
package com.cyrorio.liketoknowit.compose.brands.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import models.brands.response.brand.Brand

data class BrandFollowerVM(
    val userId: MutableState<String> = mutableStateOf(""),
    val brand: MutableState<Brand> = mutableStateOf(Brand())
)
