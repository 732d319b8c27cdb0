package com.cyrorio.liketoknowit.wishlist;

import android.support.annotation.NonNull;

import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher;
import com.cyrorio.liketoknowit.discover.model.Product;

/**
 * Pairs a product with the LTK it came from; ordering and equality use only the product.
 */
public class LtkWithProduct implements Comparable<LtkWithProduct> {
    public final Product product;
    public final LtkWithPublisher ltk;

    public LtkWithProduct(LtkWithPublisher ltk, Product product) {
        this.product = product;
        this.ltk = ltk;
    }

    @Override
    public int compareTo(@NonNull final LtkWithProduct another) {
        return this.product.compareTo(another.product);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof LtkWithProduct) {
            return this.product.equals(((LtkWithProduct) obj).product);
        }
        return false;
    }

    /**
     * The LTK may be null, for example when a product has no linked LTK.
     */
    public boolean hasLtk() {
        return this.ltk != null;
    }
}
