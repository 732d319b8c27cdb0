package com.cyrorio.liketoknowit.feed.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;
import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.app.AbstractViewHolder;
import com.cyrorio.liketoknowit.app.ViewHolderCreator;
import com.cyrorio.liketoknowit.discover.LtksAdapter;
import com.cyrorio.liketoknowit.discover.LtksAdapterHelper;
import com.cyrorio.liketoknowit.discover.StopLoadingDelegate;
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher;
import com.cyrorio.liketoknowit.feed.ui.viewholders.FeedFooterViewHolder;
import com.cyrorio.liketoknowit.feed.ui.viewholders.FeedHeaderViewHolder;
import com.cyrorio.liketoknowit.hashtags.HashtagHeaderViewHolder;
import com.cyrorio.liketoknowit.likes.delegates.LikeLtkDelegate;
import com.cyrorio.liketoknowit.publishers.RecommendedPublisherViewHolder;
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate;
import com.cyrorio.liketoknowit.publishers.model.Publisher;
import com.cyrorio.liketoknowit.utilities.DataUtilities;
import com.cyrorio.liketoknowit.utilities.UIUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class FeedAdapter extends LtksAdapter {

    private static final int RECOMMENDED_PUBLISHERS_VIEW_TYPE = 4;
    private static final int FEED_HEADER_VIEW_TYPE = 5;

    private final SparseIntArray mScrollPositionArray = new SparseIntArray();

    public final HashMap<String, List<LtkWithPublisher>> mRecommendedPublisherLtksMap = new HashMap<>();
    private final HashMap<String, List<LtkWithPublisher>> mPublisherLtksMap = new HashMap<>();
    private final HashMap<String, RecommendedPublisherViewHolder> mViewHolders;
    private List<Publisher> mPublishers = new ArrayList<>();
    private FollowPublisherDelegate mFollowPublisherDelegate;

    private String[] mProfileIds;

    FeedAdapter(LikeLtkDelegate likeLtkDelegate, FollowPublisherDelegate followPublisherDelegate,
                Context context, RequestManager glideRequestManager, StopLoadingDelegate stopLoadingDelegate) {
        super(likeLtkDelegate, null, context, glideRequestManager, stopLoadingDelegate);
        mFollowPublisherDelegate = followPublisherDelegate;
        mViewHolders = new HashMap<>();
    }

    @NonNull
    @Override
    public AbstractViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == RECOMMENDED_PUBLISHERS_VIEW_TYPE) {
            return createRecommendedPublisherViewHolderCreator().create(LayoutInflater.from(parent.getContext()), parent);
        } else if (viewType == FEED_HEADER_VIEW_TYPE) {
            return createFeedHeaderViewHolderCreator().create(LayoutInflater.from(parent.getContext()), parent);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(AbstractViewHolder holder, int position) {
        if (getItemViewType(position) == RECOMMENDED_PUBLISHERS_VIEW_TYPE) {
            bindRecommendedPublisherViewHolder(holder);
        } else if (getItemViewType(position) == FEED_HEADER_VIEW_TYPE) {
            bindFeedHeaderViewHolder((FeedHeaderViewHolder) holder);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    private ViewHolderCreator createRecommendedPublisherViewHolderCreator() {
        return new RecommendedPublisherViewHolder.Creator();
    }

    private ViewHolderCreator createFeedHeaderViewHolderCreator() {
        return new FeedHeaderViewHolder.Creator();
    }

    @Override
    protected ViewHolderCreator createSectionViewHolderCreator() {
        return new HashtagHeaderViewHolder.Creator();
    }

    private void bindFeedHeaderViewHolder(FeedHeaderViewHolder holder) {
        UIUtilities.setFullSpan(holder);
        holder.bind(mPublishers, getContext());
        // Assumes updateProfileIds ran before the header is bound; otherwise mProfileIds is null.
        holder.updateCountOfPublishers(mProfileIds.length);
    }

    @Override
    protected ViewHolderCreator createFooterViewHolderCreator() {
        return new FeedFooterViewHolder.Creator();
    }

    @Override
    protected int getLayoutManagerType() {
        // The feed uses its own layout manager setting.
        return LtksAdapterHelper.getLayoutManagerTypeByName("MY_FEED_LAYOUT_MANAGER", getContext());
    }

    /**
     * bindSectionViewHolder
     *
     * binds the section header text depending on whether there are ltks and publishers
     * @param holder the section view holder
     */
    @Override
    protected void bindSectionViewHolder(AbstractViewHolder holder) {
        super.bindSectionViewHolder(holder);
        if (DataUtilities.nullSafe(ltks).isEmpty()) {
            if (mPublishers.isEmpty()) {
                holder.bind(getContext().getString(R.string.word_is_you_are_new), getContext());
            }
        } else if (mPublishers.isEmpty()) {
            holder.bind(getContext().getString(R.string.pics_from_influencers_you_follow), getContext());
        }
    }

    private void bindRecommendedPublisherViewHolder(AbstractViewHolder holder) {
        UIUtilities.setFullSpan(holder);
        Publisher publisher = getRecommendedPublisherByPosition(holder.getAdapterPosition());
        if (publisher != null) {
            RecommendedPublisherViewHolder rpvh = (RecommendedPublisherViewHolder) holder;
            rpvh.setFollowPublisherDelegate(mFollowPublisherDelegate);
            rpvh.bind(publisher, getContext());
            updateLtks(publisher, rpvh);
            mViewHolders.put(publisher.profile.id, rpvh);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isLoading()) {
            // Returns -1 when nothing is loaded yet; getItemCount returns 0 in that state, so no
            // row gets this type.
            if (DataUtilities.nullSafe(ltks).isEmpty() && mPublishers.isEmpty()) {
                return -1;

            } else {
                // if we have publishers then we are loaded minus the ltks.
                if (position == 0) {
                    // Row 0 is the feed header (5) when followed publishers exist, otherwise the
                    // section header (0).
                    return mPublishers.isEmpty() ? 0 : 5;
                } else if (position > 0 && position <= ltks.size()) {
                    // Rows 1..ltks.size() are LTK cards; with 3 ltks, rows 1-3 are cards and the
                    // two-row padding from getItemCount ends at row 4, which falls to -1.
                    return 1;
                }
                return -1;
            }

        } else {
            if (DataUtilities.nullSafe(ltks).isEmpty()) {
                if (mPublishers.isEmpty()) {
                    // No LTKs and no publishers: a section header, then one recommended publisher
                    // row per entry.
                    return position == 0 ? 0 : 4;
                } else {
                    return 5;
                }
            } else {
                if (position == 0) {
                    return mPublishers.isEmpty() ? 0 : 5;
                } else if (position > 0 && position <= ltks.size()) {
                    return 1;
                } else if (position == ltks.size() + 1) {
                    // Row ltks.size()+1 is the footer, and every later row is a recommended
                    // publisher.
                    return 2;
                }
                return 4;

            }
        }
    }

    @Override
    public int getItemCount() {
        if (isLoading()) {
            if (DataUtilities.nullSafe(ltks).isEmpty() && mPublishers.isEmpty()) {
                return 0;
            }
            // feed header and protection footer
            return ltks.size() + 2;

        } else {
            if (DataUtilities.nullSafe(ltks).isEmpty() ) {
                if (mPublishers.isEmpty()) {
                    // protection header
                    return DataUtilities.nullSafe(getRecommendedPublishers()).size() + 1;
                } else {
                    // end of feed header
                    return 1;
                }
            } else {
                // Header plus LTK rows; with 3 ltks and 2 recommended publishers, 4 + (2 + 1) = 7
                // rows.
                int itemCount = DataUtilities.nullSafe(ltks).size() + 1;
                // recommendedPublishers is read without nullSafe here, so it is assumed non-null
                // once ltks exist.
                if (getRecommendedPublishers().size() > 0) {
                    // account for recommended publishers otherwise!
                    itemCount += getRecommendedPublishers().size() + 1;
                }
                return itemCount;
            }
        }
    }

    void updateRecommendedPublishers(List<Publisher> publishers, boolean isReplace) {
        if (isReplace) {
            clear();
        }
        getRecommendedPublishers().addAll(publishers);
        for (Publisher publisher : publishers) {
            // explicitly set publisher ltks to null so we know they need to be fetched
            mRecommendedPublisherLtksMap.put(publisher.profile.id, null);
        }

        // Stop loading once there are no followed publishers or the ltks are loaded.
        if (mPublishers.isEmpty() || hasLtks()) {
            // stopLoading also calls notifyDataSetChanged, which redraws the new recommended rows.
            stopLoading();
        }
    }

    void updatePublishers(List<Publisher> publishers, boolean isReplace) {
        if (isReplace) {
            clear();
        }
        for (Publisher publisher : publishers) {
            // Publishers loaded here are the ones followed, so each is marked followed before it
            // is stored.
            publisher.follow(null);
            mPublisherLtksMap.put(publisher.profile.id, null);
        }
        mPublishers.addAll(publishers);
        notifyDataSetChanged();
    }

    void updateLtksByPublisher(List<LtkWithPublisher> ltksForPublisher) {
        // Assumes a non-empty list whose entries share one publisher; an empty list throws.
        LtkWithPublisher ltkWithPublisher = ltksForPublisher.get(0);
        mPublisherLtksMap.put(ltkWithPublisher.getPublisher().profile.id, ltksForPublisher);
    }

    boolean hasPublishers() {
        return mPublishers.size() > 0;
    }

    /**
     * update
     * adds the ltks that are not already in the adapter and notifies the inserted range
     *
     * @param ltks ltks to add
     * @param isReplace whether the adapter is cleared first
     */
    public void update(List<LtkWithPublisher> ltks, boolean isReplace) {
        if (isReplace) {
            // If we are replace then it means we are refreshing so we want to clear the adapter.
            clear();
        }
        stopLoading();
        // Taken before adding, so inserted rows start after the current count, footer and
        // recommended rows included.
        int positionStart = getItemCount();
        int itemCount = 0;
        if (ltks != null && ltks.size() > 0) {
            for (LtkWithPublisher ltkWithPublisher : ltks) {
                // Duplicates are skipped by equals, so re-sent pages do not add rows twice.
                if (!this.ltks.contains(ltkWithPublisher)) {
                    this.ltks.add(ltkWithPublisher);
                    itemCount++;
                }
            }
        }

        if (itemCount > 0) {
            notifyItemRangeInserted(positionStart, itemCount);
        }
    }

    /**
     * onViewRecycled
     *
     * on recycle saves the resultant position of the recommended publishers LTKs carousel. Saving
     * this scroll position is important to restore the scroll state as a user scrolls and the views
     * recycle.
     * @param holder the recycled view holder
     */
    @Override
    public void onViewRecycled(AbstractViewHolder holder) {
        if (holder instanceof RecommendedPublisherViewHolder) {
            mScrollPositionArray.put(
                    holder.getLayoutPosition(),
                    ((RecommendedPublisherViewHolder) holder).getFirstVisibleItemPosition());
        }
        super.onViewRecycled(holder);
    }

    @Override
    public void clear() {
        super.clear();
        mPublishers.clear();
        mPublisherLtksMap.clear();
        mRecommendedPublisherLtksMap.clear();
        getRecommendedPublishers().clear();
    }

    void updateProfileIds(String[] profileIds) {
        // First call keeps the array as given; later calls append only ids not already present,
        // case-insensitively, keeping old order.
        if (mProfileIds == null) {
            mProfileIds = profileIds;
        } else {
            List<String> profileIdsTemp = new ArrayList<>(Arrays.asList(mProfileIds));
            for (int i = 0; i < profileIds.length; i++) {
                final String id = profileIds[i];
                boolean found = false;
                for (int b = 0; b < mProfileIds.length; b++) {
                    final String oldId = mProfileIds[b];
                    if (oldId.equalsIgnoreCase(id)) {
                        found = true;
                    }
                }
                if (!found) {
                    profileIdsTemp.add(id);
                }
            }
            mProfileIds = profileIdsTemp.toArray(new String[profileIdsTemp.size()]);
        }
    }

    /**
     * getNextPortionOfProfileIds
     *
     * Loads the profile ids progressively, 20 at a time.
     *
     * @return an array of at most 20 profile ids for loading.
     */
    String[] getNextPortionOfProfileIds() {

        int totalProfileIds = mProfileIds.length;
        // The next page starts at the number of publishers already loaded, so ids and loaded
        // publishers must stay in the same order.
        int nextPortionStartingRange = mPublishers.size();
        // With 45 ids and 40 loaded, size is 45 - 40 = 5; with 100 ids and 20 loaded, it is 40 -
        // 20 = 20.
        int nextPortionSize = totalProfileIds > nextPortionStartingRange + 20 ?
                nextPortionStartingRange + 20 : totalProfileIds;
        nextPortionSize = nextPortionSize - nextPortionStartingRange; // returns max 20

        String[] nextPortion = new String[nextPortionSize];
        int b = 0;
        for (int i = nextPortionStartingRange; i < nextPortionStartingRange + nextPortionSize; i++) {
            nextPortion[b++] = mProfileIds[i];
        }
        return nextPortion;
    }

    @Override
    public void stopLoading() {
        super.stopLoading();
        // We need to notifyDataSetChanged every time we stop loading in case we were in loading
        // state for publishers. This could get called more than once but that should be ok.
        notifyDataSetChanged();
    }

    Publisher getRecommendedPublisherByPosition(int position) {
        try {
            if (ltks.size() > 0) {
                // Recommended rows follow the header, ltks and footer, so row p maps to index p -
                // 2 - ltks.size(); without ltks only the header precedes them.
                return getRecommendedPublishers().get(position - 2 - ltks.size());
            }
            return getRecommendedPublishers().get(position - 1);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * shouldFetchLtksForRecommendedPublisher
     *
     * determines whether ltks should be fetched for the passed in recommended publisher
     * @param publisher the subject of the decision
     * @return whether ltks should be reloaded for this publisher
     */
    synchronized boolean shouldFetchLtksForRecommendedPublisher(Publisher publisher) {
        // Null means not fetched yet; the empty list put in its place marks the fetch as started,
        // so only the first caller sees true.
        return mRecommendedPublisherLtksMap.get(publisher.profile.id) == null ?
                mRecommendedPublisherLtksMap.put(publisher.profile.id, new ArrayList<>()) == null : false;
    }

    /**
     * updateLtks
     *
     * brings scroll position and loaded ltks together for the public method updateLtks
     *
     * @param publisher {@link Publisher} to load ltks for
     * @param viewHolder {@link RecommendedPublisherViewHolder} that keeps the reference to the view
     */
    private void updateLtks(Publisher publisher, RecommendedPublisherViewHolder viewHolder) {
        // SparseIntArray gives 0 for an unsaved position, so new carousels start at the first
        // item.
        int scrollPosition = mScrollPositionArray.get(viewHolder.getAdapterPosition());
        List<LtkWithPublisher> ltks = mRecommendedPublisherLtksMap.get(publisher.profile.id);
        if (ltks != null) {
            viewHolder.updateLtks(ltks, scrollPosition);
        }
    }

    /**
     * updateLikes
     *
     * The FeedAdapter extends the updateLikes method from LtksAdapter in order to
     * account for the sub ViewHolder LTK cards.  The sub ViewHolder must have their own adapters,
     * so we trigger the updateLikes there as well.
     *
     * @param likes the likes!
     * @return whether main ltks were updated
     */
    @Override
    public boolean updateLikes(List<LtkWithPublisher> likes) {
        // also update any like state of recommended publisher ltks.
        // iterate over a copy of the map values
        List<List<LtkWithPublisher>> ltkLists = new ArrayList<>(mRecommendedPublisherLtksMap.values());
        for (List<LtkWithPublisher> ltkWithPublisherList : ltkLists) {
            if (!DataUtilities.nullSafe(ltkWithPublisherList).isEmpty()) {
                // A list's first entry gives the publisher key used for mViewHolders.
                String profileId = ltkWithPublisherList.get(0).getPublisher().profile.id;
                RecommendedPublisherViewHolder rpvh = mViewHolders.get(profileId);
                if (rpvh != null) {
                    rpvh.updateLikes(likes);
                }
            }
        }

        return super.updateLikes(likes);
    }
}
