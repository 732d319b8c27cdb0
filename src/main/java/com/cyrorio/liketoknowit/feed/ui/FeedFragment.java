/*
 * Runs the feed tab: a pull-to-refresh list whose FeedAdapter holds feed items, publishers found
 * from imported likes, and recommended publishers with their items. fetchFeed drives the flow. It
 * asks the inherited feedViewModel for activities, imports likes once if the first result is
 * empty, and otherwise, or on error, falls back to recommended publishers. Imported likes give
 * profile ids that PublisherViewModel turns into publishers one portion at a time, with later
 * portions requested over the event bus while the fragment is resumed. Items for recommended
 * publishers load only as their rows scroll into view.
 */
package com.cyrorio.liketoknowit.feed.ui;

import androidx.lifecycle.ViewModelProvider;
import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.bumptech.glide.Glide;
import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.api.AmplitudeTrackingManager;
import com.cyrorio.liketoknowit.api.ApiResponse;
import com.cyrorio.liketoknowit.app.TabFragmentDelegate;
import com.cyrorio.liketoknowit.discover.LtksAdapterHelper;
import com.cyrorio.liketoknowit.discover.LtksFragment;
import com.cyrorio.liketoknowit.likes.api.LikesImportDelta;
import com.cyrorio.liketoknowit.publishers.FetchMorePublishers;
import com.cyrorio.liketoknowit.publishers.LtksByPublisherViewModel;
import com.cyrorio.liketoknowit.publishers.PublisherViewModel;
import com.cyrorio.liketoknowit.publishers.RecommendedPublishersViewModel;
import com.cyrorio.liketoknowit.publishers.model.Publisher;
import com.cyrorio.liketoknowit.utilities.DataUtilities;
import com.cyrorio.liketoknowit.utilities.InfiniteScrollListener;
import com.cyrorio.liketoknowit.utilities.MainBus;
import com.cyrorio.liketoknowit.utilities.NetworkUtilities;
import com.squareup.otto.Subscribe;

import java.util.List;

public final class FeedFragment extends LtksFragment<FeedAdapter> implements TabFragmentDelegate {

    public static final String TRACKING_NAME = "feed";

    private FeedAdapter mFeedAdapter = null;
    private RecommendedPublishersViewModel mRecommendedPublishersViewModel = null;
    private LtksByPublisherViewModel mLtksByPublisherViewModel = null;
    private PublisherViewModel mPublisherViewModel = null;
    private InfiniteScrollListener<FeedAdapter> mInfiniteScrollListener;
    /**
     * Set once by initiateAutoFollowIfNeeded, so the first forced refresh it triggers happens only
     * one time.
     */
    public boolean mIsFirstFetching = false;
    /**
     * Becomes true once any non-empty activity list arrives. It never resets, so after that point
     * an empty result no longer leads to a likes import.
     */
    private boolean hasEverHadActivities = false;
    /**
     * Set at the very start of onLikesImported, before the response is checked, so even a null or
     * failed import blocks any second attempt.
     */
    private boolean hasAlreadyAutoFollowed = false;

    public FeedFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments bundle is empty but is still attached, so getArguments() returns a bundle
     * rather than null.
     */
    public static FeedFragment newInstance() {
        Bundle args = new Bundle();
        FeedFragment fragment = new FeedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected FeedAdapter getAdapter() {
        // Built on the first call and reused afterwards. Other methods read mFeedAdapter directly,
        // and it stays null until this has run.
        if (mFeedAdapter == null) {
            mFeedAdapter = new FeedAdapter(
                    this,
                    this,
                    getActivity(),
                    Glide.with(this),
                    this);
        }

        return mFeedAdapter;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        // The key "MY_FEED_LAYOUT_MANAGER" is the same one the toolbar toggle passes to
        // LtksAdapterHelper, so the list and the toggle work from one saved layout choice.
        return getRecyclerViewLayoutManager("MY_FEED_LAYOUT_MANAGER");
    }

    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        return getItemDecoration("MY_FEED_LAYOUT_MANAGER");
    }

    @Override
    public String getGotoButtonText() {
        // Shows "refresh" as soon as the adapter holds either feed items or publishers, and "see
        // your feed" only when it holds neither.
        return mFeedAdapter.hasLtks() || mFeedAdapter.hasPublishers() ?
                getString(R.string.refresh) : getString(R.string.see_your_feed);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The observers use getViewLifecycleOwner() and the scroll listener needs the
        // RecyclerView, so both steps wait until the view exists.
        initViewModel();
        addOnScrollListener();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initToolbar();
        showToolbarLogo();
    }

    @Override
    protected void requestDataRefresh() {
        // A refresh that arrives while one is already running is dropped, so overlapping forced
        // fetches do not pile up.
        if (isRefreshing()) return;
        super.requestDataRefresh();
        fetchFeed(true);
    }

    @Override
    public void initToolbar() {
        if (toolbar != null) {
            // The navigation icon shows the layout type that is currently stored under the feed
            // key.
            toolbar.setNavigationIcon(LtksAdapterHelper.getDrawableByName("MY_FEED_LAYOUT_MANAGER", getContext()));
            toolbar.inflateMenu(R.menu.home_menu);
            toolbar.setOnMenuItemClickListener(this::onMenuItemClicked);
            // Each tap flips the stored layout type, rebuilds the list views for it, swaps the
            // icon to match the new type, and logs the toggle.
            toolbar.setNavigationOnClickListener(v -> {
                LtksAdapterHelper.changeLayoutManagerType("MY_FEED_LAYOUT_MANAGER", getContext());
                changeTypeOfLtkView("MY_FEED_LAYOUT_MANAGER");
                toolbar.setNavigationIcon(LtksAdapterHelper.getDrawableByName("MY_FEED_LAYOUT_MANAGER", getContext()));
                AmplitudeTrackingManager.toggleLayout("/layout-toggle/feed", "MY_FEED_LAYOUT_MANAGER", getContext());
            });
        }
    }

    @Override
    protected void addOnScrollListener() {
        // clearOnScrollListeners removes every listener on the RecyclerView, including any the
        // base class added; the super call at the end registers that one again.
        if (mInfiniteScrollListener != null) {
            getRecyclerView().clearOnScrollListeners();
        }
        createNewScrollListener();
        getRecyclerView().addOnScrollListener(mInfiniteScrollListener);
        super.addOnScrollListener();
    }

    private void createNewScrollListener() {
        // The listener captures whatever layout manager is current when it is built. It pages with
        // non-forced fetches only while feedViewModel reports more items.
        mInfiniteScrollListener = new InfiniteScrollListener<FeedAdapter>(getRecyclerView().getLayoutManager(),
                mFeedAdapter) {
            @Override
            public void onFetchMoreData() {
                fetchFeed(false);
            }

            @Override
            public boolean shouldFetchMoreData() {
                return feedViewModel.areThereMoreLtks();
            }
        };
    }

    private void initViewModel() {
        mRecommendedPublishersViewModel = new ViewModelProvider(this).get(RecommendedPublishersViewModel.class);
        // A null, failed or empty response just stops the spinner. Otherwise the adapter gets the
        // publishers and the visible ones are checked for items to load.
        mRecommendedPublishersViewModel.getResult()
                .observe(getViewLifecycleOwner(), response -> {
                    if (response == null || !response.isSuccessful() || response.data == null) {
                        onRefreshingStateChanged(false);
                        return;
                    }

                    // The refresh state is read before it is cleared, because the adapter needs to
                    // know whether this result came from a refresh.
                    final boolean isRefreshingState = isRefreshing();
                    if (isRefreshing()) {
                        onRefreshingStateChanged(false);
                    }

                    setPullRefreshLayoutEnabled();
                    mFeedAdapter.updateRecommendedPublishers(response.data.getPublishers(), isRefreshingState);
                    fetchLtksByRecommendedProfile();
                });
        mLtksByPublisherViewModel = new ViewModelProvider(this).get(LtksByPublisherViewModel.class);
        // resultSource only triggers a full redraw on success. The item data itself arrives
        // through getResult below.
        mLtksByPublisherViewModel.resultSource.observe(getViewLifecycleOwner(), response -> {
            if (response == null) return;
            switch (response.status) {
                case SUCCESS:
                    if (mFeedAdapter != null) {
                        mFeedAdapter.notifyDataSetChanged();
                    }
                    break;
                case ERROR:
                default:
                    break;
            }
        });
        // Items for one recommended publisher are handed to the adapter; a failed response leaves
        // both the spinner and the adapter unchanged.
        mLtksByPublisherViewModel.getResult().observe(getViewLifecycleOwner(), response -> {
            if (response == null || !response.isSuccessful()) {
                return;
            }

            if (isRefreshing()) {
                onRefreshingStateChanged(false);
            }

            setPullRefreshLayoutEnabled();
            mFeedAdapter.updateLtksByPublisher(response.data);
        });
        mPublisherViewModel = new ViewModelProvider(this).get(PublisherViewModel.class);
        // Publishers resolved from imported profile ids are shown first. Then a forced first page
        // of activities is requested, and once no pages remain the flow moves on to recommended
        // publishers.
        mPublisherViewModel.getResult().observe(getViewLifecycleOwner(), response -> {
            if (response == null || !response.isSuccessful()) {
                return;
            }

            final boolean isRefreshingState = isRefreshing();
            if (isRefreshing()) {
                onRefreshingStateChanged(false);
            }
            setPullRefreshLayoutEnabled();
            mFeedAdapter.updatePublishers(response.data, isRefreshingState);
            // Posting delays the loading footer until the RecyclerView's next message, outside
            // this observer callback.
            getRecyclerView().post(() -> mFeedAdapter.startLoading());
            feedViewModel.getActivities(true).observe(getViewLifecycleOwner(), r -> {
                if (r == null) return;
                switch (r.status) {
                    case SUCCESS:
                        if (r.data != null) {
                            List ltks = r.data;
                            hasEverHadActivities = true;
                            mFeedAdapter.update(ltks, false);
                            if (!feedViewModel.areThereMoreLtks()) {
                                fetchRecommendedPublishers();
                            }
                        }
                        break;
                    case ERROR:
                    default:
                }
            });
        });
    }

    @Override
    protected void onRecyclerViewScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onRecyclerViewScrollStateChanged(recyclerView, newState);
    }

    @Override
    protected void onRecyclerViewScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onRecyclerViewScrolled(recyclerView, dx, dy);
        // Every scroll event checks the visible rows for recommended publishers whose items are
        // still missing.
        fetchLtksByRecommendedProfile();
    }

    private void fetchLtksByRecommendedProfile() {
        int firstVisibleItemPosition, lastVisibleItemPosition;
        // A staggered grid reports one position per span, and only the first span's values are
        // used. For example, with two spans and first positions [4,5] and last positions [10,11],
        // the range checked is 4 to 10.
        if (getRecyclerView().getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager layoutManager = ((StaggeredGridLayoutManager) getRecyclerView().getLayoutManager());
            int[] lastVisibleItemPositions = new int[layoutManager.getSpanCount()];
            lastVisibleItemPositions = layoutManager.findLastVisibleItemPositions(lastVisibleItemPositions);
            int[] firstVisibleItemPositions = new int[layoutManager.getSpanCount()];
            firstVisibleItemPositions = layoutManager.findFirstVisibleItemPositions(firstVisibleItemPositions);
            firstVisibleItemPosition = firstVisibleItemPositions[0];
            lastVisibleItemPosition = lastVisibleItemPositions[0];
        } else {
            LinearLayoutManager layoutManager = ((LinearLayoutManager) getRecyclerView().getLayoutManager());
            firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        }

        // The range is inclusive of the last visible position.
        for (int i = firstVisibleItemPosition; i < lastVisibleItemPosition + 1; i++) {
            Publisher publisher = mFeedAdapter.getRecommendedPublisherByPosition(i);
            // A fetch starts only when the adapter says this publisher still needs items and the
            // device is online. Results are written into the adapter's
            // mRecommendedPublisherLtksMap.
            if (publisher != null && mFeedAdapter.shouldFetchLtksForRecommendedPublisher(publisher)
                    && NetworkUtilities.isOnline(getContext()) && mLtksByPublisherViewModel != null) {
                mLtksByPublisherViewModel.fetchLtksByPublisher(mFeedAdapter.getRecommendedPublisherByPosition(i),
                        mFeedAdapter.mRecommendedPublisherLtksMap);
            }
        }
    }

    public void fetchFeed(boolean forceRefresh) {
        // When offline, a network receiver is registered so onNetworkStateChanged can retry later,
        // and nothing is requested now.
        if (!NetworkUtilities.isOnline(getContext())) {
            registerNetworkStateReceiver();
            return;
        }

        // A non-forced call is a paging request, so the loading footer is shown instead of the
        // pull spinner.
        if (!forceRefresh) {
            getRecyclerView().post(() -> mFeedAdapter.startLoading());
        }

        if (feedViewModel != null) {
            feedViewModel.getActivities(forceRefresh).observe(getViewLifecycleOwner(), response -> {
                if (response == null) return;
                switch (response.status) {
                    case SUCCESS:
                        if (response.data != null) {
                            List ltks = response.data;
                            // Non-empty page: stop the spinner, update the adapter, and after the
                            // last page move on to recommended publishers.
                            if (!DataUtilities.nullSafe(ltks).isEmpty()) {
                                hasEverHadActivities = true;
                                onRefreshingStateChanged(false);
                                mFeedAdapter.update(ltks, forceRefresh);
                                if (!feedViewModel.areThereMoreLtks()) {
                                    fetchRecommendedPublishers();
                                }
                            } else {
                                // An empty page while paging with items already shown means the
                                // feed has ended, so recommended publishers follow it.
                                if (mFeedAdapter.hasLtks() && !forceRefresh) {
                                    fetchRecommendedPublishers();
                                } else {
                                    // An empty first or forced page leads to a likes import, but
                                    // only while shouldAutoFollow allows it; otherwise it falls
                                    // back to recommended publishers.
                                    if (shouldAutoFollow()) {
                                        importLikes();
                                    } else {
                                        fetchRecommendedPublishers();
                                    }
                                }
                            }
                        }
                        break;
                    case ERROR:
                        fetchRecommendedPublishers();
                        break;
                    default:
                }
            });
        }
    }

    @Override
    protected void onNetworkStateChanged() {
        super.onNetworkStateChanged();

        // When the network comes back, a fetch that was showing the pull spinner repeats as a
        // forced refresh, and any other fetch resumes paging.
        if (isRefreshing()) {
            fetchFeed(true);
        } else {
            fetchFeed(false);
        }
    }

    @Override
    public void onLikesImported(ApiResponse response) {
        hasAlreadyAutoFollowed = true;
        if (response == null) {
            return;
        }

        switch (response.status) {
            case SUCCESS:
                LikesImportDelta delta = (LikesImportDelta) response.data;
                if (delta != null) {
                    // When no publishers were imported, users without Instagram also get the
                    // spinner stopped and pull-to-refresh disabled before recommended publishers
                    // load.
                    if (delta.likesImport.publisherCount == 0) {
                        if (getCurrentUser().hasInstagram()) {
                            fetchRecommendedPublishers();
                        } else {
                            onRefreshingStateChanged(false);
                            setPullRefreshLayoutDisabled();
                            fetchRecommendedPublishers();
                        }
                    } else {
                        // The imported ids are stored in the adapter, and only the first portion
                        // is resolved here; later portions come through onFetchMorePublishers.
                        mFeedAdapter.updateProfileIds(delta.likesImport.profileIds);
                        mPublisherViewModel.getPublishersById(mFeedAdapter.getNextPortionOfProfileIds());
                    }
                }
                break;
            case ERROR:
                fetchRecommendedPublishers();
                break;
            default:
        }
    }

    private boolean shouldAutoFollow() {
        // True only before any import attempt and before any non-empty activity list has arrived.
        return !hasAlreadyAutoFollowed && !hasEverHadActivities;
    }

    public void fetchRecommendedPublishers() {
        if (!NetworkUtilities.isOnline(getContext())) {
            return;
        }
        // Outside a refresh, the footer shows when items are already listed and the pull spinner
        // shows otherwise; during a refresh the existing spinner is left as it is.
        if (!isRefreshing()) {
            if (mFeedAdapter.hasLtks()) {
                getRecyclerView().post(() -> mFeedAdapter.startLoading());
            } else {
                onRefreshingStateChanged(true);
            }
        }
        if (mRecommendedPublishersViewModel != null) {
            mRecommendedPublishersViewModel.fetchRecommendedPublishers();
        }
    }

    @Subscribe
    public void onFetchMorePublishers(FetchMorePublishers fetchMorePublishers) {
        // A bus event asks for the next portion of imported profile ids to be resolved into
        // publishers.
        mPublisherViewModel.getPublishersById(mFeedAdapter.getNextPortionOfProfileIds());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits bus delivery to the resumed period.
        MainBus.sBus.register(this);
    }

    // Triggers the first feed refresh only once
    public void initiateAutoFollowIfNeeded() {
        // The flag is public and is never reset, so later calls do nothing until it is cleared
        // elsewhere.
        if (!mIsFirstFetching) {
            mIsFirstFetching = true;
            requestDataRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MainBus.sBus.unregister(this);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.list_with_pull_to_refresh_fragment;
    }

    @Override
    public String getTrackingName() {
        return TRACKING_NAME;
    }
}
