package com.cyrorio.liketoknowit.wishlist;

import com.cyrorio.liketoknowit.discover.model.Product;

/**
 * Holds one Product in a public field, assigned in the constructor.
 */
public class WishForProduct {
    public Product product;

    public WishForProduct(Product product) {
        this.product = product;
    }
}
