/*
 * Feeds a RecyclerView of influencer rows in one of three layouts, chosen from mSearchQuery and
 * the loaded lists. With no query it shows recently viewed publishers, then recommendations, each
 * under its own header. With a query that found nothing and is not loading, it shows a no-match
 * header, then recommendations. Otherwise it shows a results header, then search results.
 * getItemCount, getItemViewType and getPublisherByPosition each rebuild this same layout from the
 * same state, so they must change together. Recommendation carousels load LTKs lazily: their cache
 * state is tracked in mPublisherLtksMap, and rows are rebound through mViewHolders.
 */
package com.cyrorio.liketoknowit.search.searchinfluencers;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Filter;

import androidx.recyclerview.widget.DiffUtil;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.api.AmplitudeTrackingManager;
import com.cyrorio.liketoknowit.app.AbstractRecyclerViewAdapter;
import com.cyrorio.liketoknowit.app.AbstractViewHolder;
import com.cyrorio.liketoknowit.app.AppConfig;
import com.cyrorio.liketoknowit.app.ViewHolderCreator;
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher;
import com.cyrorio.liketoknowit.publishers.RecommendedPublisherSectionViewHolder;
import com.cyrorio.liketoknowit.publishers.RecommendedPublisherViewHolder;
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate;
import com.cyrorio.liketoknowit.publishers.model.Publisher;
import com.cyrorio.liketoknowit.search.RecentSearchesHeaderViewHolder;
import com.cyrorio.liketoknowit.search.SearchResultsHeaderViewHolder;
import com.cyrorio.liketoknowit.utilities.DataUtilities;
import com.cyrorio.liketoknowit.utilities.diffutil.PublisherCallback;
import com.cyrorio.liketoknowit.utilities.diffutil.UpdateCallbackScrolling;
import com.cyrorio.liketoknowit.widgets.HeaderViewHolder;
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Provides views for {@link Publisher} to be presented on a {@link RecyclerView}
 */
public final class SearchPublishersAdapter extends AbstractRecyclerViewAdapter<AbstractViewHolder> {
    /**
     * View type ids returned by getItemViewType; -1 is used for the loading row and maps to
     * createLoadingViewHolderCreator.
     */
    private static final int HEADER_VIEW_TYPE = 0;
    static final int PUBLISHER_VIEW_TYPE = 1;
    private static final int RECENT_SEARCHES_HEADER_VIEW_TYPE = 2;
    private static final int SUGGESTED_PUBLISHER_VIEW_TYPE = 3;
    private static final int SUGGESTED_PUBLISHER_HEADER_VIEW_TYPE = 4;
    private static final int SEARCH_RESULTS_HEADER_VIEW_TYPE = 5;

    private final Context mContext;
    private String mSearchQuery = null;
    /**
     * Position to the first visible item of a recommendation carousel, saved on recycle so a
     * rebound row restores its scroll.
     */
    private final SparseIntArray mScrollPositionArray = new SparseIntArray();
    /**
     * Search results shown below the results header; updatePublishers and the filter replace its
     * contents under a lock on this list.
     */
    private final List<Publisher> mPublishers = new ArrayList<>();
    private final List<Publisher> mRecentlyViewedPublishers = new ArrayList<>();
    private final List<Publisher> mRecommendedPublishers = new ArrayList<>();
    private final FollowPublisherDelegate mFollowPublisherDelegate;
    private final SearchPublishersDelegate mSearchPublishersDelegate;
    private final LifeCycleDelegate mLifeCycleDelegate;
    /**
     * Profile id to the holder most recently bound for that recommended publisher, so LTK and like
     * updates can reach its row.
     */
    private final HashMap<String, RecommendedPublisherViewHolder> mViewHolders;
    /**
     * Profile id to cached LTKs: a missing or null value means not yet requested, and an empty
     * list means a fetch has been claimed by shouldFetchLtksForPublisher.
     */
    final HashMap<String, List<LtkWithPublisher>> mPublisherLtksMap;
    private PublishersFilter mPublishersFilter;

    /**
     * Starts not loading with every list empty, so getItemCount is 0 until data arrives.
     */
    SearchPublishersAdapter(FollowPublisherDelegate followPublisherDelegate, SearchPublishersDelegate searchPublishersDelegate, LifeCycleDelegate lifeCycleDelegate, Context context) {
        mFollowPublisherDelegate = followPublisherDelegate;
        mSearchPublishersDelegate = searchPublishersDelegate;
        mLifeCycleDelegate = lifeCycleDelegate;
        mViewHolders = new HashMap<>();
        mPublisherLtksMap = new HashMap<>();
        setLoading(false);
        mContext = context;
    }

    @Override
    public AbstractViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolderCreator<?> creator;

        // Maps each view type from getItemViewType to its holder factory; any other value throws,
        // so a new view type must be added here as well.
        switch (viewType) {
            case HEADER_VIEW_TYPE:
                creator = new HeaderViewHolder.Creator();
                break;
            case PUBLISHER_VIEW_TYPE:
                creator = new SearchPublisherViewHolder.Creator();
                break;
            case RECENT_SEARCHES_HEADER_VIEW_TYPE:
                creator = new RecentSearchesHeaderViewHolder.Creator();
                break;
            case SUGGESTED_PUBLISHER_VIEW_TYPE:
                creator = new RecommendedPublisherViewHolder.Creator();
                break;
            case SUGGESTED_PUBLISHER_HEADER_VIEW_TYPE:
                creator = new RecommendedPublisherSectionViewHolder.Creator();
                break;
            case SEARCH_RESULTS_HEADER_VIEW_TYPE:
                creator = new SearchResultsHeaderViewHolder.Creator();
                break;
            case -1:
                creator = createLoadingViewHolderCreator();
                break;
            default:
                throw new IllegalArgumentException("Can't make ViewHolderCreator of type " + viewType);
        }

        final AbstractViewHolder viewHolder = creator.create(LayoutInflater.from(parent.getContext()), parent);
        // Every holder reports clicks back to this adapter.
        viewHolder.setOnViewHolderClickListener(this);
        return viewHolder;
    }

    /**
     * True with no query, and with a query only when search found nothing and is not loading,
     * matching the first two branches of getItemCount.
     */
    public boolean isShowingRecommended() {
        return TextUtils.isEmpty(mSearchQuery) || (mPublishers.isEmpty() && !isLoading());
    }

    @Override
    public int getItemCount() {
        final int itemCount;

        // Each non-empty list adds its rows plus one header; e.g. 2 recent and 3 recommended give
        // 3 + 4 = 7 rows, and two empty lists give 0.
        if (TextUtils.isEmpty(mSearchQuery)) {
            itemCount = (mRecentlyViewedPublishers.isEmpty() ? 0 : mRecentlyViewedPublishers.size() + 1)
                      + (!mRecommendedPublishers.isEmpty() ? mRecommendedPublishers.size() + 1 : 0);
        } else if (mPublishers.isEmpty() && !isLoading()) {
            // No-match header alone, or with a recommendation header and rows; e.g. 3 recommended
            // give 1 + 1 + 3 = 5.
            itemCount = mRecommendedPublishers.isEmpty() ? 1 : mRecommendedPublishers.size() + 2;
        } else {
            // One results header plus each result; no row is counted for loading here.
            itemCount = mPublishers.size() + 1;
        }

        return itemCount;
    }

    /** Returns the view type of the item at <code>position</code> for use in recycling views. */
    @Override
    public int getItemViewType(int position) {
        // Same three-way test as getItemCount; if the two differ, types and counts disagree.
        if (TextUtils.isEmpty(mSearchQuery)) return getEmptyItemViewType(position);
        else if (mPublishers.isEmpty() && !isLoading()) return getNoResultsItemViewType(position);
        else return getSearchingItemViewType(position);
    }

    private int getEmptyItemViewType(int position) {
        // While loading, the last counted row (row 0 when the count is 0) reports -1, the loading
        // view type.
        if (isLoading() && position == (getItemCount() == 0 ? 0 : getItemCount() - 1)) return -1;
        // With 2 recent and 3 recommended: 0 is the recent header, 1-2 recent rows, 3 (size + 1)
        // the recommendation header, 4-6 recommendations; with no recent publishers, 0 is the
        // recommendation header and every later row a recommendation.
        switch (position) {
            case 0:
                if (mRecentlyViewedPublishers.isEmpty()) {
                    return SUGGESTED_PUBLISHER_HEADER_VIEW_TYPE;
                } else {
                    return RECENT_SEARCHES_HEADER_VIEW_TYPE;
                }
            case 1:
                if (mRecentlyViewedPublishers.isEmpty()) {
                    return SUGGESTED_PUBLISHER_VIEW_TYPE;
                } else {
                    return PUBLISHER_VIEW_TYPE;
                }
            default:
                if (mRecentlyViewedPublishers.isEmpty()) {
                    return SUGGESTED_PUBLISHER_VIEW_TYPE;
                } else if (position > mRecentlyViewedPublishers.size()) {
                    if (position == mRecentlyViewedPublishers.size() + 1) {
                        return SUGGESTED_PUBLISHER_HEADER_VIEW_TYPE;
                    } else {
                        return SUGGESTED_PUBLISHER_VIEW_TYPE;
                    }
                } else {
                    return PUBLISHER_VIEW_TYPE;
                }
        }
    }

    private int getSearchingItemViewType(int position) {
        if (isLoading() && position == (getItemCount() == 0 ? 0 : getItemCount() - 1)) return -1;
        // Row 0 is the results header; every later row is a result, read at position - 1 by
        // getPublisherByPosition.
        return position == 0 ? SEARCH_RESULTS_HEADER_VIEW_TYPE : PUBLISHER_VIEW_TYPE;
    }

    private int getNoResultsItemViewType(int position) {
        if (isLoading() && position == (getItemCount() == 0 ? 0 : getItemCount() - 1)) return -1;
        // Row 0 is the no-match text, row 1 the recommendation header, and row 2 onward
        // recommendations read at position - 2.
        switch (position) {
            case 0: return HEADER_VIEW_TYPE;
            case 1: return SUGGESTED_PUBLISHER_HEADER_VIEW_TYPE;
            default: return SUGGESTED_PUBLISHER_VIEW_TYPE;
        }
    }

    @Override
    public void onBindViewHolder(AbstractViewHolder holder, int position) {
        // The type comes from position, but publishers are looked up by the holder's adapter
        // position; a null lookup leaves the row unbound.
        switch (getItemViewType(position)) {
            case HEADER_VIEW_TYPE:
                final HeaderViewHolder headerVh = (HeaderViewHolder) holder;
                headerVh.bind(holder.getResources().getString(R.string.no_matching_influencer_found), mContext);
                break;
            case PUBLISHER_VIEW_TYPE:
                final Publisher publisher = getPublisherByPosition(holder.getAdapterPosition());
                if (publisher != null) {
                    final SearchPublisherViewHolder searchPublisherViewHolder = (SearchPublisherViewHolder) holder;
                    searchPublisherViewHolder.setFollowPublisherDelegate(mFollowPublisherDelegate);
                    searchPublisherViewHolder.bind(publisher, mContext);

                    // Rows in the no-query layout are recently viewed entries, so they get a
                    // remove control wired to the search delegate.
                    if (TextUtils.isEmpty(mSearchQuery)) {
                        searchPublisherViewHolder.showRemoveItem(publisher, mSearchPublishersDelegate);
                    }
                }
                break;
            case SUGGESTED_PUBLISHER_VIEW_TYPE:
                final Publisher recommendedPublisher = getPublisherByPosition(holder.getAdapterPosition());
                if (recommendedPublisher != null) {
                    final RecommendedPublisherViewHolder recommendedPublisherVh = (RecommendedPublisherViewHolder) holder;
                    recommendedPublisherVh.setDelegates(mFollowPublisherDelegate, mLifeCycleDelegate);
                    recommendedPublisherVh.setShowReason(true);
                    // Binds with no extra data and callbacks that return null, then applies cached
                    // LTKs and the saved carousel scroll.
                    recommendedPublisherVh.bind(new RecommendedPublisherViewHolder.Item(recommendedPublisher, null, false, publisher1 -> null, () -> null), mContext);
                    updateLtks(recommendedPublisher, recommendedPublisherVh);
                    // Registers this holder under the profile id so updateLtksByPublisher and
                    // updateLikes can find it.
                    mViewHolders.put(recommendedPublisher.profile.id, recommendedPublisherVh);
                    if (recommendedPublisher.profile != null) {
                        logProfileToAmplitude(recommendedPublisher.profile.id);
                    }
                }
                break;
            case SUGGESTED_PUBLISHER_HEADER_VIEW_TYPE:
                final RecommendedPublisherSectionViewHolder recommendedPublisherHeaderVh = (RecommendedPublisherSectionViewHolder) holder;
                recommendedPublisherHeaderVh.bind(holder.getResources().getString(R.string.you_will_also_like), mContext);
                break;
            case RECENT_SEARCHES_HEADER_VIEW_TYPE:
                final RecentSearchesHeaderViewHolder recentSearchesHeaderViewHolder = (RecentSearchesHeaderViewHolder) holder;
                break;
            case SEARCH_RESULTS_HEADER_VIEW_TYPE:
                final SearchResultsHeaderViewHolder searchResultsHeaderViewHolder = (SearchResultsHeaderViewHolder) holder;
                break;
        }
    }

    private void logProfileToAmplitude(String profileId) {
        // Sends the recommendation-profile event under "Discover" only for ids AppConfig has not
        // marked, then marks them, so rebinding the same profile logs it once.
        if (AppConfig.INSTANCE.hasProfileIdNotBeenLogged(profileId)) {
            AmplitudeTrackingManager.INSTANCE.recommendationProfile("Discover", profileId);
            AppConfig.INSTANCE.saveProfileAsLogged(profileId);
        }
    }

    @Override
    public void onViewRecycled(AbstractViewHolder holder) {
        // Saves the carousel's first visible item under the row's layout position for updateLtks
        // to restore; a holder whose inner list is absent throws NullPointerException, which is
        // logged and skipped.
        if (holder instanceof RecommendedPublisherViewHolder) {
            try {
                mScrollPositionArray.put(holder.getLayoutPosition(), ((RecommendedPublisherViewHolder) holder).getFirstVisibleItemPosition());
            } catch (NullPointerException npe) {
                Timber.d("Attempt to access RecommendedPublisher RecyclerView, but there isn't one.");
            }
        }
        super.onViewRecycled(holder);
    }

    /**
     * Subtracts the header rows of the current layout from an adapter position; header or
     * out-of-range positions, such as 0, raise IndexOutOfBoundsException and return null.
     */
    Publisher getPublisherByPosition(int position) {
        try {
            if (TextUtils.isEmpty(mSearchQuery)) {
                // e.g. 2 recent, 3 recommended: positions 1-2 give recent 0-1, position 4 gives
                // recommended 4 - 3 - 1 = 0, and position 6 gives recommended 2.
                if (position <= mRecentlyViewedPublishers.size())
                    return mRecentlyViewedPublishers.get(position - 1);
                else {
                    return mRecentlyViewedPublishers.isEmpty() ?
                            mRecommendedPublishers.get(position - 1) :
                            mRecommendedPublishers.get(position - (mRecentlyViewedPublishers.size() + 1) - 1);
                }
            } else {
                // With a query but no results, skips both the no-match and recommendation headers.
                if (mPublishers.isEmpty()) return mRecommendedPublishers.get(position - 2);
                else return mPublishers.get(position - 1 /* adapter position includes the header offset */);
            }
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * True when publisher rows come from the recently viewed list, that is, when no query is set.
     */
    boolean isPublisherViewedRecently() {
        return TextUtils.isEmpty(mSearchQuery);
    }

    /**
     * Stores the query without notifying; the layout methods read it directly on their next call.
     */
    public void setSearchQuery(String searchQuery) {
        this.mSearchQuery = searchQuery;
    }

    String getSearchQuery() {
        return this.mSearchQuery;
    }

    ///////////////////////////////
    //  List manipulation

    @Override
    public void startLoading() {
        // Filters recently viewed publishers by the query before the loading state starts; Filter
        // matches on a worker thread and publishes its results on the main thread.
        getFilter().filter(mSearchQuery);
        super.startLoading();
    }

    /**
     * getItemCount has no loading row, so the loading position is one past the last counted row;
     * -1 when not loading.
     */
    @Override
    protected int getLoadingItemPosition() {
        return isLoading() ? getItemCount() : -1;
    }

    /**
     * Empties results and stops loading; with a non-empty query, this yields the no-match header
     * followed by recommendations.
     */
    void showNoResults() {
        clear();
        stopLoading();

        synchronized (mPublishers) {
            mPublishers.clear();
            notifyDataSetChanged();
        }
    }

    void updatePublishers(List<Publisher> publishers) {
        // Snapshot of the old results for DiffUtil, taken before mPublishers is replaced.
        final ArrayList<Publisher> publishersClone = new ArrayList<>(mPublishers);
        final List<Publisher> uniquePublishers = new ArrayList<>();
        // Null or empty results for a non-empty query switch to the no-results layout instead of
        // diffing.
        if (DataUtilities.nullSafe(publishers).isEmpty() && !TextUtils.isEmpty(mSearchQuery)) {
            showNoResults();
            return;
        }

        // Keep only the first publisher for each profile id, ignoring case
        if (publishers.size() > 0) {
            // Example: ids "Ab", "ab", "C" keep "Ab" and "C"; the inner scan makes this quadratic
            // in the list size.
            for (Publisher publisher : publishers) {
                boolean isDuplicate = false;
                for (Publisher uniquePublisher : uniquePublishers) {
                    if (publisher.profile.id.toLowerCase().equals(uniquePublisher.profile.id.toLowerCase()))
                        isDuplicate = true;
                }
                if (!isDuplicate) {
                    uniquePublishers.add(publisher);
                }
            }
        } else {
            // Only reached with an empty list and an empty query; results are emptied, and the
            // diff below removes their rows.
            clear();
        }

        // The diff is computed against the snapshot before the swap and dispatched after it.
        final DiffUtil.DiffResult result = DiffUtil.calculateDiff(new PublisherCallback(publishersClone, uniquePublishers));
        synchronized (mPublishers) {
            mPublishers.clear();
            mPublishers.addAll(uniquePublishers);
        }
        result.dispatchUpdatesTo(new UpdateCallbackScrolling(this));

        stopLoading();
    }

    void updateRecentlyViewedPublishers(List<Publisher> recentlyViewedPublishers) {
        // List.equals compares elements in order, so an identical list causes no redraw.
        if (!mRecentlyViewedPublishers.equals(recentlyViewedPublishers)) {
            mRecentlyViewedPublishers.clear();
            mRecentlyViewedPublishers.addAll(recentlyViewedPublishers);

            notifyDataSetChanged();
        }
    }

    /**
     * Uses position directly as an index into the recently viewed list and notifies nothing;
     * returns true once the list is empty.
     */
    public boolean removeRecentlyViewedPublisher(int position) {
        mRecentlyViewedPublishers.remove(position);
        return mRecentlyViewedPublishers.isEmpty();
    }

    void updateRecommendedPublishers(List<Publisher> publishers) {
        // Replaces recommendations and resets each id's LTK entry to null, so
        // shouldFetchLtksForPublisher reports it as needing a fetch again.
        stopLoading();

        mRecommendedPublishers.clear();
        mRecommendedPublishers.addAll(publishers);
        for (Publisher publisher : publishers) {
            mPublisherLtksMap.put(publisher.profile.id, null);
        }
        // Redraws only when recommendations are part of the layout: no query, or no search
        // results.
        if (TextUtils.isEmpty(mSearchQuery) || mPublishers.isEmpty())
            notifyDataSetChanged();
    }

    /**
     * Rebinds rows whose holder is registered for an id in the map; ltksByPublisher itself is not
     * stored, so the rebind shows what mPublisherLtksMap holds.
     */
    synchronized void updateLtksByPublisher(Map<String, List<LtkWithPublisher>> ltksByPublisher) {
        for (String publisherId : ltksByPublisher.keySet()) {
            final RecommendedPublisherViewHolder holder = mViewHolders.get(publisherId);

            if (holder != null) {
                notifyItemChanged(holder.getAdapterPosition());
            }
        }
    }

    /**
     * Test-and-set under the adapter lock: the first call for an id with no cached LTKs stores an
     * empty list and returns true, and later calls return false until updateRecommendedPublishers
     * resets the entry.
     */
    synchronized boolean shouldFetchLtksForPublisher(Publisher publisher) {
        final boolean shouldFetchLtks = mPublisherLtksMap.get(publisher.profile.id) == null;

        if (shouldFetchLtks) {
            mPublisherLtksMap.put(publisher.profile.id, new ArrayList<>());
        }

        return shouldFetchLtks;
    }

    /**
     * Copies the follower field onto every entry in all three lists whose id matches, ignoring
     * case; no rows are notified.
     */
    void onPublisherFollowed(Publisher publisher) {
        for (Publisher listPublisher : mPublishers)
            if (listPublisher.profile.id.equalsIgnoreCase(publisher.profile.id))
                listPublisher.follower = publisher.follower;

        for (Publisher listPublisher : mRecommendedPublishers)
            if (listPublisher.profile.id.equalsIgnoreCase(publisher.profile.id))
                listPublisher.follower = publisher.follower;

        for (Publisher listPublisher : mRecentlyViewedPublishers)
            if (listPublisher.profile.id.equalsIgnoreCase(publisher.profile.id))
                listPublisher.follower = publisher.follower;
    }

    /**
     * Same copy as onPublisherFollowed; the follower value carried by publisher decides the new
     * state.
     */
    void onPublisherUnfollowed(Publisher publisher) {
        for (Publisher listPublisher : mPublishers)
            if (listPublisher.profile.id.equalsIgnoreCase(publisher.profile.id))
                listPublisher.follower = publisher.follower;

        for (Publisher listPublisher : mRecommendedPublishers)
            if (listPublisher.profile.id.equalsIgnoreCase(publisher.profile.id))
                listPublisher.follower = publisher.follower;

        for (Publisher listPublisher : mRecentlyViewedPublishers)
            if (listPublisher.profile.id.equalsIgnoreCase(publisher.profile.id))
                listPublisher.follower = publisher.follower;
    }

    private void updateLtks(Publisher publisher, RecommendedPublisherViewHolder viewHolder) {
        // SparseIntArray.get returns 0 for a position with no saved scroll, so such rows start at
        // the first item.
        final int scrollPosition = mScrollPositionArray.get(viewHolder.getAdapterPosition());
        final List<LtkWithPublisher> ltks = mPublisherLtksMap.get(publisher.profile.id);

        // A null entry means LTKs are not loaded, so an empty list is passed instead.
        if (ltks != null) {
            viewHolder.updateLtks(ltks, scrollPosition);
        } else {
            viewHolder.updateLtks(new ArrayList<>(), scrollPosition);
        }
    }

    /**
     * Empties only search results, without notifying; recently viewed and recommended lists are
     * kept.
     */
    @Override
    public void clear() {
        mPublishers.clear();
    }

    /**
     * clearRecommended and clearRecentlyViewed do not notify the view.
     */
    void clearRecommended() { mRecommendedPublishers.clear(); }

    void clearRecentlyViewed() { mRecentlyViewedPublishers.clear(); }

    boolean isEmptyRecommended() {
        return mRecommendedPublishers.isEmpty();
    }

    boolean isEmptyRecentlyViewed() {
        return mRecentlyViewedPublishers.isEmpty();
    }

    /**
     * Unlike updateRecentlyViewedPublishers, replaces the list without comparing or notifying.
     */
    void setRecentlyViewed(List<Publisher> publishers) {
        mRecentlyViewedPublishers.clear();
        mRecentlyViewedPublishers.addAll(publishers);
    }

    /**
     * Replaces recommendations without notifying and without resetting the LTK cache.
     */
    void setRecommended(List<Publisher> publishers) {
        mRecommendedPublishers.clear();
        mRecommendedPublishers.addAll(publishers);
    }

    void clearSearchResults() {
        // A null query switches every layout method back to the recently viewed and
        // recommendations layout.
        mSearchQuery = null;

        clear();
        stopLoading();
        notifyDataSetChanged();
    }

    void updateLikes(List<LtkWithPublisher> likes) {
        // Iterates a copy of the cache values, so map changes during the loop do not disturb it;
        // each non-empty list's first LTK gives the publisher whose registered holder receives the
        // full likes list.
        for (List<LtkWithPublisher> ltks : new ArrayList<>(mPublisherLtksMap.values())) {
            if (!DataUtilities.nullSafe(ltks).isEmpty()) {
                final Publisher publisher = ltks.get(0).getPublisher();
                final RecommendedPublisherViewHolder recommendedPublisherVH = mViewHolders.get(publisher.profile.id);

                if (recommendedPublisherVH != null) {
                    recommendedPublisherVH.updateLikes(likes);
                }
            }
        }
    }

    ///////////////////////////////
    //  Search based filtering

    private Filter getFilter() {
        // Created once and reused for every startLoading call.
        if (mPublishersFilter == null) mPublishersFilter = new PublishersFilter();
        return mPublishersFilter;
    }

    private class PublishersFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            final FilterResults results = new FilterResults();
            // Case-insensitive substring match of the query against each recently viewed display
            // name; a null or empty query yields the whole recently viewed list.
            if (constraint != null && constraint.length() != 0) {
                final List<Publisher> filteredResults = new ArrayList<>();

                for (Publisher p : mRecentlyViewedPublishers) {
                    if (p.profile.displayName.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filteredResults.add(p);
                    }
                }

                results.values = filteredResults;
                results.count = filteredResults.size();
            } else {
                results.values = mRecentlyViewedPublishers;
                results.count = mRecentlyViewedPublishers.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results != null && results.values != null) {
                // No matches leaves the current results as they are, rather than clearing them.
                if (((ArrayList)results.values).isEmpty()) return;

                // Copies the matches, diffs against current results, then swaps under the lock and
                // dispatches, in the same order as updatePublishers.
                final List<Publisher> filteredItems = new ArrayList<>((ArrayList<Publisher>)results.values);
                final DiffUtil.DiffResult result = DiffUtil.calculateDiff(new PublisherCallback(mPublishers, filteredItems));
                synchronized (mPublishers){
                    mPublishers.clear();
                    mPublishers.addAll(filteredItems);
                }
                result.dispatchUpdatesTo(new UpdateCallbackScrolling(SearchPublishersAdapter.this));
            }
        }
    }
}
