package com.cyrorio.liketoknowit.wishlist.delegates;

import android.support.annotation.NonNull;

import com.cyrorio.liketoknowit.discover.model.Product;

/**
 * An interface to be used for wishing for and un-wishing products.
 */

public interface WishForProductDelegate extends com.cyrorio.liketoknowit.wishcollection.delegates.WishForProductDelegate {
    /**
     * Callers must pass a non-null product for both wishing and un-wishing.
     */
    void wishForProduct(@NonNull Product product);
    void unWishForProduct(@NonNull Product product);
}
