/*
 * Resolves a WishListFetcher from the Koin scope of the given component each time invoke runs,
 * passing the optional qualifier and parameter supplier through unchanged.
 */
package com.cyrorio.liketoknowit.productcard

import android.content.ComponentCallbacks
import com.cyrorio.liketoknowit.wishcollection.api.WishListFetcher
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

private class InjectWishListFetcher(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: Function0<ParametersHolder>?) : Function0<WishListFetcher> {
    override fun invoke(): WishListFetcher {
        // No caching happens here; every call repeats the scope lookup.
        return callbacks.getKoinScope().get(qualifier = qualifier, parameters = parameters)
    }
}
