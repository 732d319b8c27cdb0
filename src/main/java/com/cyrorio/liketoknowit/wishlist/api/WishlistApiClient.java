/*
 * Retrofit interface for the wishlist endpoints, where every method sends the caller's token in
 * the Authorization header and returns LiveData wrapping an ApiResponse. The fetchWishes overloads
 * and fetchWishByProductDetailsId all call the same wishes/ path and differ only in their query
 * parameters: a page limit, a paging cursor, a set of product ids or a product details id.
 * Single-wish reads and deletes instead put the id in the path.
 */
package com.cyrorio.liketoknowit.wishlist.api;

import androidx.lifecycle.LiveData;

import com.cyrorio.liketoknowit.api.ApiResponse;
import com.cyrorio.liketoknowit.wishlist.model.WishDelta;
import com.cyrorio.liketoknowit.wishlist.model.WishListMainDelta;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * API methods for fetching and modifying the Wishlist.
 */
public interface WishlistApiClient {

    ////////////////////////////////////////////
    /////// Get Wishlist Methods ///////////////
    ////////////////////////////////////////////

    @GET("wishes/")
    LiveData<ApiResponse<WishListMainDelta>> fetchWishes(@Header("Authorization") String authorization,
                                                         @Query("limit") int limit);

    /**
     * The cursor continues from where the previous page ended, with the same page limit as the
     * first request.
     */
    @GET("wishes/")
    LiveData<ApiResponse<WishListMainDelta>> fetchWishes(@Header("Authorization") String authorization,
                                                         @Query("limit") int limit,
                                                         @Query("cursor") String cursor);

    /**
     * Retrofit sends one ltk_product_ids[] parameter for each array element, so two ids produce
     * two parameters, and no limit is sent.
     */
    @GET("wishes/")
    LiveData<ApiResponse<WishListMainDelta>> fetchWishes(@Header("Authorization") String authorization,
                                                         @Query("ltk_product_ids[]") String[] productIds);

    /**
     * product_id matches the value stored in Wish.productDetailsId, not the ltk_product_id key.
     */
    @GET("wishes/")
    LiveData<ApiResponse<WishListMainDelta>> fetchWishByProductDetailsId(@Header("Authorization") String authorization,
                                                                         @Query("limit") int limit,
                                                                         @Query("product_id") String productDetailsId);

    /**
     * Returns a single WishDelta rather than a list, addressed by the id in the path.
     */
    @GET("wishes/{id}")
    LiveData<ApiResponse<WishDelta>> fetchWish(@Header("Authorization") String authorization,
                                               @Path("id") String id);


    ////////////////////////////////////////////
    /////// Add Wishlist Methods ////////////////
    ////////////////////////////////////////////

    @Headers("Content-Type: application/json")
    @POST("wishes/")
    LiveData<ApiResponse<WishDelta>> addWish(@Header("Authorization") String authorization, @Body WishId wishId);


    ////////////////////////////////////////////
    /////// Delete Wishlist Methods ////////////
    ////////////////////////////////////////////

    @DELETE("wishes/{id}")
    LiveData<ApiResponse<WishDelta>> deleteWish(@Header("Authorization") String authorization, @Path("id") String id);

}
