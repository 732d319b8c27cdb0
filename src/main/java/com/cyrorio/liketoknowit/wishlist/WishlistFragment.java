/*
 * Shows the user's wishlist as a three-column grid of products grouped under the LTK posts they
 * came from. Loading starts in onActivityCreated through the inherited wishlistViewModel. Wishes
 * that arrive in onWishesChanged are merged into mWishes, and then product details are requested.
 * LTKs not yet held in mLtks are requested through LtksForWishesViewModel. Its results are merged
 * into mLtks, each product is linked to its matching wish, and the adapter is refreshed. Paging is
 * driven by a scroll listener while the view model still has next-page offsets queued, and
 * pull-to-refresh restarts from the first page. Most adapter changes are queued on the main thread
 * with post, so they run in the order they were posted.
 */
package com.cyrorio.liketoknowit.wishlist;

import androidx.lifecycle.ViewModelProvider;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.api.SyncHelper;
import com.cyrorio.liketoknowit.app.TabFragmentDelegate;
import com.cyrorio.liketoknowit.app.ViewTracking;
import com.cyrorio.liketoknowit.connectivity.ConnectivityLiveData;
import com.cyrorio.liketoknowit.discover.LtksFragment;
import com.cyrorio.liketoknowit.discover.api.model.Products;
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher;
import com.cyrorio.liketoknowit.discover.model.Product;
import com.cyrorio.liketoknowit.gridlayout.NpaGridLayoutManager;
import com.cyrorio.liketoknowit.productcard.RemoveProductCardCarouselEvent;
import com.cyrorio.liketoknowit.productcard.ShowProductCardCarouselEvent;
import com.cyrorio.liketoknowit.utilities.DataUtilities;
import com.cyrorio.liketoknowit.utilities.ListenerWithSlopDetection;
import com.cyrorio.liketoknowit.utilities.MainBus;
import com.cyrorio.liketoknowit.utilities.NetworkUtilities;
import com.cyrorio.liketoknowit.widgets.GridItemDecoration;
import com.cyrorio.liketoknowit.wishlist.delegates.ShowProductCarouselDelegate;
import com.cyrorio.liketoknowit.wishlist.model.Wish;

import java.util.ArrayList;
import java.util.List;

public class WishlistFragment  extends LtksFragment<WishlistAdapter> implements ShowProductCarouselDelegate,
        TabFragmentDelegate {
    /**
     * Reported to ViewTracking each time the fragment resumes.
     */
    public static final String TRACKING_NAME = "wishlist";
    /**
     * Grid span count: full-width rows take all three spans and product cells take one.
     */
    public static final int COLUMN_COUNT = 3;
    @BindView(R.id.boundary_line)
    View mBoundaryLine;

    /**
     * Every LTK received so far, merged by equality so a repeated LTK replaces its older copy in
     * place.
     */
    private List<LtkWithPublisher> mLtks;
    /**
     * Every wish received so far. It is cleared on a first-page fetch and grown by
     * onWishesChanged.
     */
    private List<Wish> mWishes;
    /**
     * Set while a carousel event is waiting to be posted, so that repeated taps in the meantime
     * are ignored.
     */
    private volatile boolean callingProductCardCarousel = false;
    private ListenerWithSlopDetection<WishlistAdapter> mScrollListener;
    private WishlistAdapter mWishlistAdapter = null;
    private LtksForWishesViewModel mLtksForWishesViewModel = null;
    /**
     * Allows only one product-details request in flight. It is cleared when detailsSource emits.
     */
    private volatile boolean mFetchingProductDetails = false;
    /**
     * Chooses between the latest-wishes cache read and the full cache read in
     * fetchCachedWishlistItems, and is cleared after its first use.
     */
    private volatile boolean mFirstLoad;

    public static WishlistFragment newInstance() {
        Bundle arguments = new Bundle();
        WishlistFragment wishlistFragment = new WishlistFragment();
        wishlistFragment.setArguments(arguments);
        return wishlistFragment;
    }

    @Override
    protected WishlistAdapter getAdapter() {
        // The adapter is created once and reused. Other methods read mWishlistAdapter directly, so
        // it must have been created through this method before they run.
        if(mWishlistAdapter == null) {
            // This fragment is passed for several delegate parameters, so adapter callbacks such
            // as showProductCarousel land back here.
            mWishlistAdapter = new WishlistAdapter(this, this, this, this, getContext(), Glide.with(this), this);
        }
        return mWishlistAdapter;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        NpaGridLayoutManager npaGridLayoutManager = new NpaGridLayoutManager(this.getContext(), COLUMN_COUNT, GridLayoutManager.VERTICAL, false);
        npaGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int adapterPosition) {
                // View types -1 and 3 fill a whole row, while type 4 takes one of the three
                // columns. Three consecutive type-4 items therefore sit side by side in a single
                // row.
                switch(mWishlistAdapter.getItemViewType(adapterPosition)) {
                    case -1:
                    case 3:
                        return COLUMN_COUNT;
                    case 4:
                        return 1;
                    default:
                        return -1;
                }
            }
        });
        return npaGridLayoutManager;
    }

    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        return new GridItemDecoration(getResources().getDimensionPixelOffset(R.dimen.wishlist_horizontal_margin),
                getResources().getDimensionPixelOffset(R.dimen.wishlist_vertical_margin), false, 3);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        mBoundaryLine.setVisibility(View.VISIBLE);
        // Set Clip To False, so that images & text does not get cropped
        getRecyclerView().setClipChildren(false);
        // This runs after binding because the listener is built from the recycler's layout manager
        // and the adapter.
        addOnScrollListener();
    }

    /**
     * The observer is bound to the fragment's lifecycle. Without an activity or application,
     * nothing is registered.
     */
    private void registerConnectionChange() {
        if (getActivity() == null || getActivity().getApplication() == null) {
            return ;
        }
        ConnectivityLiveData connectedLiveData = new ConnectivityLiveData(getActivity().getApplication());
        connectedLiveData.observe(this, isConnected -> {
            // A reload is triggered only when connectivity reports true while the first adapter
            // item is of full-width type 3.
            if ((Boolean.TRUE == isConnected) && (getAdapter().getItemViewType(0) == 3)) {
                requestDataRefresh();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Observers are attached before the first fetch so that responses from it have someone
        // listening.
        initViewModel();
        onRefreshingStateChanged(true);
        // Loads the first page and ignores the sync throttle, so opening the screen always asks
        // the server.
        fetchWishlistItems(true, true);
        setToolbarTitle(getActivity().getString(R.string.my_wish_list));
        initToolbar();
        registerConnectionChange();
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewTracking.setCurrentView(getTrackingName());
    }

    @Override
    protected void onRefreshingStateChanged(boolean isRefreshing) {
        if (mWishlistAdapter != null) {
            // The loading flag is updated through post, so it changes on the main thread after
            // pending adapter work. Before the adapter exists, only the superclass is told.
            mBoundaryLine.post(() -> {
                mWishlistAdapter.isLoading = isRefreshing;
            });
        }
        super.onRefreshingStateChanged(isRefreshing);
    }

    @Override
    public void initToolbar() {
        // Without a toolbar the menu and navigation setup is skipped entirely.
        if (toolbar != null) {
            toolbar.inflateMenu(R.menu.home_menu);
            toolbar.setOnMenuItemClickListener(item -> {
                return WishlistFragment.this.onMenuItemClicked(item);
            });
            toolbar.setNavigationIcon(null);
        }
    }

    @Override
    protected void addOnScrollListener() {
        // This removes every scroll listener on the recycler, not only its own, before adding a
        // fresh one. It then defers to the superclass.
        if(mScrollListener != null) {
            getRecyclerView().clearOnScrollListeners();
        }
        createNewScrollListener(getActivity());
        getRecyclerView().addOnScrollListener(mScrollListener);
        super.addOnScrollListener();
    }

    @Override
    protected void showGoToMyFeedButton() {

    }


    /**
     * The likes, follower and feed setup hooks are empty, so none of those view models are started
     * from this screen.
     */
    @Override
    protected void onLikesLoaded(List<LtkWithPublisher> likes) { }

    @Override
    protected void initLikesViewModel() { }

    @Override
    protected void initFollowerViewModel() { }

    @Override
    protected void initFeedViewModel() { }

    /**
     * A wish already held is removed and re-added, so the newer instance replaces it and moves to
     * the end. For example, held [A, B] plus incoming [B, C] gives [A, B, C] with the new B. Only
     * the incoming batch's product details are requested, but the LTK lookup scans every held
     * wish. An empty batch shows the no-wishes state when nothing is held, or just stops loading
     * otherwise.
     */
    @Override
    protected void onWishesChanged(List<Wish> wishes) {
        getRecyclerView().post(() -> {
            mWishlistAdapter.startLoading();
        });
        if (mWishes == null) {
            mWishes = new ArrayList<>();
        }
        if (!DataUtilities.nullSafe(wishes).isEmpty()) {
            for (Wish wish : wishes) {
                if (mWishes.contains(wish)) {
                    mWishes.remove(wish);
                }
                mWishes.add(wish);
            }
            if (mWishes.isEmpty()) {
                mWishlistAdapter.showNoWishes();
            } else {
                fetchProductDetailsForWishes(wishes);
                fetchLtksWishedFor();
            }
        } else {
            if (mWishes.isEmpty()) {
                onRefreshingStateChanged(false);
                mWishlistAdapter.showNoWishes();
            } else {
                // Earlier wishes are still shown, so only the loading indicator is stopped.
                getRecyclerView().post(() -> stopLoading());
            }
        }

    }

    private void initViewModel() {
        // The view model is scoped to this fragment, while its observers follow the view lifecycle
        // so they detach when the view is destroyed.
        mLtksForWishesViewModel = new ViewModelProvider(this).get(LtksForWishesViewModel.class);
        mLtksForWishesViewModel.getResult().observe(getViewLifecycleOwner(), response -> {
            // A null response, or one with no data, switches the adapter to its no-wishes state.
            if (response == null || DataUtilities.nullSafe(response.data).isEmpty()) {
                mWishlistAdapter.showNoWishes();
            } else  {
                if (mLtks == null) {
                    mLtks = new ArrayList<>();
                }
                for (LtkWithPublisher ltk : response.data) {
                    // A repeated LTK keeps its position but takes the newer copy. A new LTK is
                    // appended.
                    if (mLtks.contains(ltk)) {
                        mLtks.set(mLtks.indexOf(ltk), ltk);
                    } else {
                        mLtks.add(ltk);
                    }
                }

                // Wishes are relinked before the update so that each product shown carries its
                // wish.
                applyWishesToLtks();
                mWishlistAdapter.update(mLtks);

                // The refresh spinner ends here, once LTK data arrives.
                if (isRefreshing()) {
                    onRefreshingStateChanged(false);
                }
            }
        });

        wishlistViewModel.detailsSource.observe(getViewLifecycleOwner(), response -> {
            // The response body is not read. Any emission just reopens
            // fetchProductDetailsForWishes.
            mFetchingProductDetails = false;
        });
    }

    /**
     * For each product, the first wish whose productId matches the product id, ignoring case, is
     * attached. For example, product "P1" gets a wish with productId "p1". Products with no match
     * keep whatever wish they already had.
     */
    private void applyWishesToLtks() {
        if (!DataUtilities.nullSafe(mLtks).isEmpty()) {
            for (LtkWithPublisher ltkWithPublisher : mLtks) {
                for (Product product : ltkWithPublisher.getProducts()) {
                    for (Wish wish : mWishes) {
                        if (product.getId().equalsIgnoreCase(wish.productId)) {
                            product.wish = wish;
                            break;
                        }
                    }
                }
            }
        }
    }

    private void createNewScrollListener(Context context) {
        // Any scroll posts an event that dismisses the product carousel. Reaching the paging
        // threshold loads the next page without clearing anything, but only while the view model
        // still has offsets queued.
        mScrollListener = new ListenerWithSlopDetection<WishlistAdapter>(getRecyclerView().getLayoutManager(), mWishlistAdapter, context) {
            @Override
            public void onScrolled() {
                MainBus.sBus.post(new RemoveProductCardCarouselEvent());
            }

            @Override
            public void onFetchMoreData() {
                fetchWishlistItems(false, false);
            }

            @Override
            public boolean shouldFetchMoreData() {
                return wishlistViewModel != null && wishlistViewModel.areThereMoreWishes();
            }
        };
    }

    /**
     * When fetchFirstPage is true, both local lists and the adapter are emptied and the sync time
     * is stored. The view model is then told to wipe its cache and offsets. The throttle is
     * checked only for a first page when ignoreSync is false. When offline, refreshing stops and a
     * toast is shown only for a first page.
     */
    private void fetchWishlistItems(boolean fetchFirstPage, boolean ignoreSync) {
        if (!ignoreSync && fetchFirstPage && !SyncHelper.allowToSync("LAST_WISHLIST_SYNCHRONIZATION_TIME", getContext())) {
            onRefreshingStateChanged(false);
            return;
        }
        if (NetworkUtilities.isOnline(getContext())) {
            getRecyclerView().post(() -> {
                mWishlistAdapter.startLoading();
            });
            if (wishlistViewModel != null) {
                if (fetchFirstPage) {
                    if (mWishes != null) {
                        mWishes.clear();
                    }
                    if (mLtks != null) {
                        mLtks.clear();
                    }
                    if (mWishlistAdapter != null) {
                        // These are two separate posts, and they run in order: the wishes are
                        // cleared first, then the whole list is redrawn.
                        getRecyclerView().post(() -> {
                            mWishlistAdapter.clearWishes();
                        });
                        getRecyclerView().post(() -> {
                            mWishlistAdapter.notifyDataSetChanged();
                        });
                    }
                    SyncHelper.updateSyncTime("LAST_WISHLIST_SYNCHRONIZATION_TIME", getContext());
                }
                wishlistViewModel.fetchWishes(fetchFirstPage);
            }
        } else {
            onRefreshingStateChanged(false);
            if (fetchFirstPage) {
                showNoNetworkToast();
            }
        }
    }

    private void fetchLtksWishedFor() {
        // Starts from every held wish and removes those that need no LTK request. A removed wish
        // is always dropped. When mLtks is empty, every other wish stays, even one without an
        // ltkId. For example, if L1 is held and the wishes are w1(L1), w2(L2) and w3(removed),
        // only w2 is requested.
        List<Wish> wishesWithNoLtks = new ArrayList<>(mWishes);
        for (Wish wish : mWishes) {
            if (wish.removed) {
                wishesWithNoLtks.remove(wish);
            } else if (!DataUtilities.nullSafe(mLtks).isEmpty()) {
                for (LtkWithPublisher ltkWithPublisher : mLtks) {
                    // condition to check if wish belongs to an LTK the user had already fetched
                    // If the wish has no ltk id, it must belong to an LTK already fetched.
                    // Should prevent the wish form being added to the list of items to fetch, if this is the case.
                    if (ltkWithPublisher.getLtk().id.equalsIgnoreCase(wish.ltkId) || TextUtils.isEmpty(wish.ltkId)) {
                        wishesWithNoLtks.remove(wish);
                        break;
                    }
                }
            }
        }
        if (!wishesWithNoLtks.isEmpty()) {
            mLtksForWishesViewModel.fetchLtksByWishes(wishesWithNoLtks);
        } else {
            // Nothing needs fetching, so the held LTKs are relinked and redrawn right away.
            applyWishesToLtks();
            mWishlistAdapter.update(mLtks);
        }
    }

    private void fetchProductDetailsForWishes(List<Wish> wishes) {
        // A call made while a request is pending is dropped rather than queued, so that batch's
        // details are not requested.
        if (mFetchingProductDetails) { return; }
        mFetchingProductDetails = true;

        List<String> productDetailsIds = new ArrayList<>();
        for (Wish wish : wishes) {
            productDetailsIds.add(wish.productDetailsId);
        }
        wishlistViewModel.fetchProductDetails(productDetailsIds);
    }

    /**
     * Reads the local cache only: the latest batch on first load, otherwise every cached wish.
     */
    private void fetchCachedWishlistItems() {
        getRecyclerView().post(() -> {
            mWishlistAdapter.startLoading();
        });

        if (mFirstLoad) {
            wishlistViewModel.getLatestWishes();
            mFirstLoad = false;
        } else {
            wishlistViewModel.getWishes();
        }
    }


    @Override
    protected void requestDataRefresh() {
        // The carousel is dismissed even when a refresh is already under way, and then the request
        // stops there.
        MainBus.sBus.post(new RemoveProductCardCarouselEvent());
        if (isRefreshing()) {
            return;
        }
        super.requestDataRefresh();
        fetchWishlistItems(true, true);
    }

    /**
     * Shows loading right away and then reads cached wishes rather than the server.
     */
    public void initiateFetchingWishlist() {
        getRecyclerView().post(() -> {
            mWishlistAdapter.startLoading();
        });
        fetchCachedWishlistItems();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.list_with_pull_to_refresh_fragment;
    }

    @Override
    public String getTrackingName() {
        return TRACKING_NAME;
    }

    @Override
    public void showProductCarousel(String source) {
        if (callingProductCardCarousel) {
            return;
        }
        callingProductCardCarousel = true;
        List<Product> products = new ArrayList<>();
        for (LtkWithPublisher ltk : mLtks) {
           for(Product product : ltk.getProducts()) {
               if (product.isWishedFor()) {
                   products.add(product);
               }
           }
        }
        Products wishlistProducts = new Products();
        wishlistProducts.setProducts(products);
        wishlistProducts.sort();
        getRecyclerView().post(() -> {
            MainBus.sBus.post(new ShowProductCardCarouselEvent(wishlistProducts, source, mLtks));
            callingProductCardCarousel = false;
        });
    }
}
