package com.cyrorio.liketoknowit.wishlist;

import com.cyrorio.liketoknowit.discover.model.Product;

/**
 * Holds a single Product in a public mutable field, set by the constructor.
 */
public class UnWishForProduct {
    public Product product;

    public UnWishForProduct(Product product) {
        this.product = product;
    }
}
