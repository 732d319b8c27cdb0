/*
 * Shows the feed header: a sideways list of publishers under a title, with the progress bar,
 * description and Instagram button hidden on every bind. The first bind builds a PublishersAdapter
 * and attaches it with a spacing decoration and a scroll listener. Later binds only append
 * publishers to that adapter. Near the end of the list, the listener sets the adapter's isLoading
 * flag and posts FetchMorePublishers on MainBus, and the next page comes back through another
 * bind. updateCountOfPublishers sets the title apart from binding.
 */
package com.cyrorio.liketoknowit.feed.ui.viewholders;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.app.AbstractViewHolder;
import com.cyrorio.liketoknowit.app.ViewHolderCreator;
import com.cyrorio.liketoknowit.publishers.FetchMorePublishers;
import com.cyrorio.liketoknowit.publishers.PublishersAdapter;
import com.cyrorio.liketoknowit.publishers.model.Publisher;
import com.cyrorio.liketoknowit.utilities.MainBus;
import com.cyrorio.liketoknowit.widgets.SpaceItemDecoration;

import java.util.List;

/**
 * View Holder for displaying a header component for the feed. It holds a list of publishers
 * who are displayed horizontally (scroll sideways); more are requested as the list is scrolled.
 */
public class FeedHeaderViewHolder extends AbstractViewHolder<List<Publisher>> {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.connect_instagram_button)
    ViewGroup mConnectInstagramButton;
    @BindView(R.id.title_field)
    TextView mTitleField;
    @BindView(R.id.description_field)
    TextView mDescriptionField;
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;

    /**
     * Created by the first bind and kept for later binds; addPublishers does nothing while this is
     * still null.
     */
    private PublishersAdapter adapter;

    /**
     * Spacing between publisher items, read from a dimension resource once per holder and reused,
     * so it is added at most once.
     */
    private final SpaceItemDecoration mSpaceItemDecoration = new SpaceItemDecoration(
            getResources().getDimensionPixelOffset(R.dimen.small_activity_horizontal_margin));

    private FeedHeaderViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater, parent, R.layout.feed_with_instagram_button_list_item);
        // Fills the @BindView fields from the inflated item view; bind uses them and needs them to
        // be non-null.
        ButterKnife.bind(this, itemView);
    }

    public static class Creator implements ViewHolderCreator<List<Publisher>> {
        @Override
        public FeedHeaderViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new FeedHeaderViewHolder(inflater, parent);
        }
    }

    @Override
    public void bind(List<Publisher> publishers, Context context) {
        mProgressBar.setVisibility(View.GONE);
        mDescriptionField.setVisibility(View.GONE);
        mConnectInstagramButton.setVisibility(View.GONE);

        // An adapter already on the RecyclerView means this holder was bound before, so the new
        // page is appended instead of the list being rebuilt.
        if (mRecyclerView.getAdapter() != null) {
            addPublishers(publishers);
        } else {
            // Adds the spacing only when the list has no decoration yet, so binds that come back
            // here never stack a second decoration.
            if (mRecyclerView.getItemDecorationCount() == 0) {
                mRecyclerView.addItemDecoration(mSpaceItemDecoration);
            }

            adapter = new PublishersAdapter(publishers, context);
            //get the linear layout manager of the recycler view
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            linearLayoutManager.scrollToPositionWithOffset(1, adapter.getItemCount());
            mRecyclerView.setAdapter(adapter);
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Request the next page once the end of the list comes within 5 items
                    if (dy >= 0 && !adapter.isLoading) {
                        int visibleItemCount = recyclerView.getChildCount();
                        if (linearLayoutManager.getItemCount() - visibleItemCount <= linearLayoutManager.findFirstVisibleItemPosition() + 5) {
                            adapter.isLoading = true;
                            MainBus.sBus.post(new FetchMorePublishers());
                        }
                    }
                }
            });
        }
    }

    /**
     * Fills the title template with the plural form for the count, so a count of 1 and a count of
     * 12 can read differently. Callers must invoke it on their own, because bind never touches the
     * title.
     */
    public void updateCountOfPublishers(int publishersCount) {
        mTitleField.setText(getContext().getString(R.string.we_found_X_influencers_check_them_out,
                getContext().getResources().getQuantityString(R.plurals.influencers_count, publishersCount, publishersCount)));
    }

    /**
     * Passes the page to the adapter made by the first bind; a call that arrives before that
     * adapter exists is dropped.
     */
    private void addPublishers(List<Publisher> publishers) {
        if (adapter != null) {
            adapter.addPublishers(publishers);
        }
    }
}
