package com.cyrorio.liketoknowit.wishlist.api;

import androidx.lifecycle.LiveData;
import android.content.Context;

import com.cyrorio.liketoknowit.api.ApiResponse;
import com.cyrorio.liketoknowit.api.BaseApiFetcher;
import com.cyrorio.liketoknowit.api.ClientFactory;
import com.cyrorio.liketoknowit.wishlist.model.WishListMainDelta;

public class WishListFetcher extends BaseApiFetcher<WishListMainDelta> {

    public WishListFetcher(Context context) {
        super(context);
    }


    /*
   Fetches wishlist for user
    */
    public LiveData<ApiResponse<WishListMainDelta>> fetchWishList() {
        // Page size is fixed at 20; the same value is used for cursor pages so pages stay the same
        // length.
        return ClientFactory.getWishlistApiClient().fetchWishes(getAuthorizationToken(), 20);
    }

    /*
    Fetches the wishlist from pagination where the last request left off
     */
    public LiveData<ApiResponse<WishListMainDelta>> fetchWishListFromCursor(String cursor) {
        // The cursor comes from the previous response and continues the 20-item paging from where
        // it stopped.
        return ClientFactory.getWishlistApiClient().fetchWishes(getAuthorizationToken(), 20, cursor);
    }

    /*
    Fetches the wishlist status for the products based on their ids. This is used to verify
    the wishlist status for products from services
     */
    public LiveData<ApiResponse<WishListMainDelta>> fetchWishForProducts(String[] productIds) {
        // No limit is sent here, so the response size is set by the number of ids passed.
        return ClientFactory.getWishlistApiClient().fetchWishes(getAuthorizationToken(), productIds);
    }

    /*
    Searches the users wishlist to see if the id matches any products they have wished for
     */
    public LiveData<ApiResponse<WishListMainDelta>> fetchWishlistForProductDetailsId(String productDetailsId) {
        // Filters by the product details id, which is a different id from the product id used when
        // adding or deleting.
        return ClientFactory.getWishlistApiClient().fetchWishByProductDetailsId(getAuthorizationToken(), 20, productDetailsId);
    }
}
