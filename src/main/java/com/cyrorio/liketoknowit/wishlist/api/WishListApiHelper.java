/*
 * Sends add and remove wish requests for the user, each with the authorization token from the base
 * fetcher, and returns the client's LiveData response carrying a WishDelta.
 */
package com.cyrorio.liketoknowit.wishlist.api;

import androidx.lifecycle.LiveData;
import android.content.Context;
import android.support.annotation.NonNull;

import com.cyrorio.liketoknowit.api.ApiResponse;
import com.cyrorio.liketoknowit.api.BaseApiFetcher;
import com.cyrorio.liketoknowit.api.ClientFactory;
import com.cyrorio.liketoknowit.wishlist.model.WishDelta;

public class WishListApiHelper extends BaseApiFetcher<WishDelta> {

    public WishListApiHelper(Context context) {
        super(context);
    }

    public LiveData<ApiResponse<WishDelta>> wishForProduct(@NonNull String productId) {
        // Adding posts the id inside a JSON WishId body, while removal puts the same id in the URL
        // path.
        return ClientFactory.getWishlistApiClient().addWish(getAuthorizationToken(), new WishId(productId));
    }

    public LiveData<ApiResponse<WishDelta>> unWishForProduct(@NonNull String productId) {
        return ClientFactory.getWishlistApiClient().deleteWish(getAuthorizationToken(), productId);
    }
}
