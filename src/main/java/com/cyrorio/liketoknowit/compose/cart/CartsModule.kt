/*
 * Registers a single shared CartViewModel instance in the Koin container.
 */
package com.cyrorio.liketoknowit.compose.cart

import org.koin.dsl.module

/**
 * The shopping carts screen.
 */
val cartsModule = module {
    single { CartViewModel() }
}
