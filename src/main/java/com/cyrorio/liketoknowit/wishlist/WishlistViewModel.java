/*
 * Holds wishlist data for the fragment. Server pages of wishes from WishListRepository are posted
 * into the inherited result, and each page's next-page offset is queued in meta. Cache reads run
 * on the disk executor and post into result as well. Product details, wish and unwish requests
 * each connect a repository LiveData to a public MediatorLiveData: the source is added, removed on
 * its first emission, and its value is reposted. fetchWishes(true) makes the next server fetch
 * also wipe cached wishes and queued offsets.
 */
package com.cyrorio.liketoknowit.wishlist;

import android.app.Application;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import android.net.UrlQuerySanitizer;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cyrorio.liketoknowit.api.ApiResponse;
import com.cyrorio.liketoknowit.app.AppExecutors;
import com.cyrorio.liketoknowit.app.RsViewModel;
import com.cyrorio.liketoknowit.discover.model.Product;
import com.cyrorio.liketoknowit.productcard.ProductDetailsRepository;
import com.cyrorio.liketoknowit.productcard.model.ProductDetailsList;
import com.cyrorio.liketoknowit.utilities.SingleLiveEvent;
import com.cyrorio.liketoknowit.wishlist.model.Wish;
import com.cyrorio.liketoknowit.wishlist.model.WishListMainDelta;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class WishlistViewModel extends RsViewModel<WishListMainDelta> {

    private WishListRepository mWishListRepository;
    private ProductDetailsRepository mProductDetailsRepository;
    private UrlQuerySanitizer mUrlQuerySanitizer;
    /**
     * FIFO queue of next-page offsets taken from responses. A non-empty queue means more pages can
     * be fetched.
     */
    private volatile Queue<String> meta = new LinkedList<>();
    private volatile boolean mShouldClearCachedWishes = false;

    /**
     * Delivers getDuplicateWishes results as one-shot events.
     */
    public SingleLiveEvent<List<Wish>> resultSource = new SingleLiveEvent<>();
    public MediatorLiveData<ApiResponse<WishListMainDelta>> wishSource = new MediatorLiveData<>();
    public MediatorLiveData<ApiResponse<WishListMainDelta>> unWishSource = new MediatorLiveData<>();


    public MediatorLiveData<ApiResponse<ProductDetailsList>> detailsSource = new MediatorLiveData<>();

    public WishlistViewModel(Application application) {
        super(application);
        mWishListRepository = WishListRepository.get(application);
        mProductDetailsRepository = ProductDetailsRepository.get(application);
        mUrlQuerySanitizer = new UrlQuerySanitizer();
        mUrlQuerySanitizer.setAllowUnregisteredParamaters(true);
    }

    public LiveData<List<Wish>> getAllWishes() {
        return mWishListRepository.getLiveWishList();
    }

    /**
     * A null offset requests the first page. The cache clear runs on the disk executor without
     * being awaited, and the network request below starts right away.
     */
    private void fetchWishes(String offset) {

        if (mShouldClearCachedWishes) {
            AppExecutors.getAppExecutors().diskIO().execute(() -> {
                mWishListRepository.clearWishList();
                meta.clear();
                mShouldClearCachedWishes = false;
            });
        }

        LiveData<ApiResponse<WishListMainDelta>> source = mWishListRepository.fetchWishList(offset);
        result.addSource(source, response -> {
            // The source is detached on its first emission, so each request is delivered once and
            // sources do not pile up on result.
            result.removeSource(source);

            // Only a non-empty next offset is queued. Once the last page arrives without one and
            // the queue is drained, areThereMoreWishes turns false.
            if (response != null && response.data != null &&
                    response.data.getMeta() != null && !TextUtils.isEmpty(response.data.getMeta().getNext())) {
                meta.add(response.data.getMeta().getNext());
            }

            result.postValue(source.getValue());
        });
    }

    /**
     * Clearing, or having nothing queued, fetches the first page. Otherwise the oldest offset is
     * taken. For example, with queue [c2], page c2 is fetched and the queue empties, and it
     * becomes [c3] if that page reports c3 as next.
     */
    void fetchWishes(boolean shouldClearCachedWishes) {
        mShouldClearCachedWishes = shouldClearCachedWishes;
        if (shouldClearCachedWishes || !areThereMoreWishes()) {
            fetchWishes(null);
        } else if (areThereMoreWishes()) {
            fetchWishes(meta.poll());
        }
    }

    boolean areThereMoreWishes() {
        return meta!= null && meta.size() > 0;
    }

    /**
     * Retrieves from the cache all existing wishes.
     */
    public void getWishes() {
        // Every cached wish is sorted in Wish's reverse natural order and posted as a successful
        // response with no error.
        AppExecutors.getAppExecutors().diskIO().execute(() -> {
            WishListMainDelta delta = new WishListMainDelta();
            delta.wishes = new ArrayList<>();

            List<Wish> wishes = mWishListRepository.getWishList();
            Collections.sort(wishes, Collections.reverseOrder());
            delta.wishes.addAll(wishes);

            ApiResponse<WishListMainDelta> data = new ApiResponse<>(ApiResponse.Status.SUCCESS, delta, null, null);
            result.postValue(data);
        });
    }

    /**
     * Retrieves the latest 20 wished products from the cache.
     */
    public void getLatestWishes() {
        AppExecutors.getAppExecutors().diskIO().execute(() -> {
            WishListMainDelta delta = new WishListMainDelta();

            // After a reverse sort, only the first 20 are kept. For example, 25 cached wishes give
            // 20, while 12 give all 12.
            List<Wish> allWishes = mWishListRepository.getLatestWishList();
            Collections.sort(allWishes, Collections.reverseOrder());
            delta.wishes = new ArrayList<>();
            // Only take the newest 20 wishes.
            if (allWishes.size() > 20) {
                for (int i = 0; i < 20; i++) {
                    delta.wishes.add(allWishes.get(i));
                }
            } else {
                delta.wishes.addAll(allWishes);
            }
            ApiResponse<WishListMainDelta> data = new ApiResponse<>(ApiResponse.Status.SUCCESS, delta, null, null);
            result.postValue(data);
        });
    }

    /**
     * Retrieves the product details for the given ids.
     */
    public void fetchProductDetails(List<String> ids) {
        LiveData<ApiResponse<ProductDetailsList>> source = mProductDetailsRepository.fetchProductDetails(ids.toArray(new String[0]));
        // One-shot bridge: the first response is reposted to detailsSource, which the fragment
        // uses to release its in-flight guard.
        detailsSource.addSource(source, response -> {
            detailsSource.removeSource(source);
            detailsSource.postValue(response);
        });
    }

    /**
     * Retrieves wished products for product ids provided.
     * @param productIds product's ids to retrieve
     */
    public void getWishesForProducts(List<String> productIds) {
        AppExecutors.getAppExecutors().diskIO().execute(() -> {
            WishListMainDelta delta = new WishListMainDelta();
            // The repository's list is posted as it comes back, without sorting.
            delta.wishes = mWishListRepository.getWishlistForProducts(productIds.toArray(new String[0]));

            ApiResponse<WishListMainDelta> data = new ApiResponse<>(ApiResponse.Status.SUCCESS, delta, null, null);
            result.postValue(data);
        });
    }


    public void getDuplicateWishes(String productDetailsId) {
        LiveData<ApiResponse<WishListMainDelta>> source = mWishListRepository.getWishByProductDetailsId(productDetailsId);
        resultSource.addSource(source, response -> {
            resultSource.removeSource(source);
            // Falls back to an empty list, so observers never receive null from this path.
            List<Wish> wishes = new ArrayList<>();

            if (response != null && response.data != null && response.data.wishes != null) {
                wishes = response.data.wishes;
            }

            resultSource.postValue(wishes);
        });
    }

    public void wishForProduct(@NonNull Product product) {
        LiveData<ApiResponse<WishListMainDelta>> source = mWishListRepository.wishForProduct(product);
        // A null source from the repository means nothing is posted at all.
        if (source != null) {
            wishSource.addSource(source, response -> {
                wishSource.removeSource(source);
                wishSource.postValue(response);
            });
        }
    }

    public void unWishForProduct(@NonNull Product product) {
        LiveData<ApiResponse<WishListMainDelta>> source = mWishListRepository.unWishForProduct(product);
        if (source != null) {
            unWishSource.addSource(source, response -> {
                unWishSource.removeSource(source);
                unWishSource.postValue(response);
                // The unwish response also goes to result, so observers of the main list see the
                // change.
                result.postValue(response);
            });
        }
    }
}
