/*
 * Shows the all-brands screen and, on first composition, asks its view model to load brands when
 * none are held.
 */
package com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.brands

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState

import com.cyrorio.liketoknowit.compose.brands.allbrands.AllBrandsScreen
import com.cyrorio.liketoknowit.compose.brands.viewmodels.AllBrandsVM

import common.extensions.KotlinExtensions

@Composable
fun ShowAllBrandsScreen(state: MutableState<AllBrandsVM>)
{
    // A constant key runs this once per entry into composition, not on each recomposition.
    LaunchedEffect(key1 = "") {
        if (KotlinExtensions.nullIfEmpty(state.value.brandItems.value) == null)
        {
            state.value.loadBrands()
        }
    }

    AllBrandsScreen(state = state.value)
}
