package com.cyrorio.liketoknowit.wishlist;

import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher;
import com.cyrorio.liketoknowit.discover.model.Product;

/**
 * Pairs a product with the LTK it came from; ordering and equality use only the product.
 * Its fields and behaviour now live in wishcollection.wish.LtkWithProduct, which this class is.
 */
public class LtkWithProduct extends com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct {

    public LtkWithProduct(LtkWithPublisher ltk, Product product) {
        super(ltk, product);
    }
}
