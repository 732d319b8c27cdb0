package com.cyrorio.liketoknowit.wishlist.delegates;

/**
 * An interface to be used for showing the product carousel of a LTK.
 */

public interface ShowProductCarouselDelegate extends com.cyrorio.liketoknowit.wishcollection.delegates.ShowProductCarouselDelegate {

    /**
     * Takes an LTK id, not a product id.
     */
    void showProductCarousel(String ltkId);
}
