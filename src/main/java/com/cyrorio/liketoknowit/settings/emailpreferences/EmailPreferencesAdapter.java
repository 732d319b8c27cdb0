/*
 * Lists email preference rows in a RecyclerView where each position is its own view type: trend
 * alerts, news and announcements, a section header, the my likes toggle, and the my likes
 * frequency row. The frequency row at position 4 exists only while my likes is enabled. The enable
 * and disable methods flip that setting on the held AccountSettings and insert or remove the last
 * row, and update swaps the settings and redraws position 4.
 */
package com.cyrorio.liketoknowit.settings.emailpreferences;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.app.AbstractRecyclerViewAdapter;
import com.cyrorio.liketoknowit.app.AbstractViewHolder;
import com.cyrorio.liketoknowit.app.ViewHolderCreator;
import com.cyrorio.liketoknowit.settings.AccountSettings;
import com.cyrorio.liketoknowit.settings.emailpreferences.viewholders.MyLikesFrequencyViewHolder;
import com.cyrorio.liketoknowit.settings.emailpreferences.viewholders.MyLikesViewHolder;
import com.cyrorio.liketoknowit.settings.emailpreferences.viewholders.NewsAndAnnouncementsViewHolder;
import com.cyrorio.liketoknowit.settings.emailpreferences.viewholders.TrendAlertsViewHolder;
import com.cyrorio.liketoknowit.widgets.SectionViewHolder;

public final class EmailPreferencesAdapter extends AbstractRecyclerViewAdapter<AbstractViewHolder> {

    /**
     * Values double as positions, since getItemViewType returns the position unchanged.
     */
    private final static int TREND_ALERTS_VIEW_TYPE = 0;
    private final static int NEWS_AND_ANNOUNCEMENTS_VIEW_TYPE = 1;
    private final static int SEPARATOR_VIEW_TYPE = 2;
    private final static int MY_LIKES_VIEW_TYPE = 3;
    private final static int MY_LIKES_FREQUENCY_VIEW_TYPE = 4;

    private final Context mContext;
    private AccountSettings mAccountSettings;

    EmailPreferencesAdapter(AccountSettings accountSettings, @NonNull Context context) {
        mAccountSettings = accountSettings;
        mContext = context;
    }

    @NonNull
    @Override
    public AbstractViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolderCreator viewHolderCreator;

        switch (viewType) {
            case TREND_ALERTS_VIEW_TYPE:
                viewHolderCreator = new TrendAlertsViewHolder.Creator();
                break;
            case NEWS_AND_ANNOUNCEMENTS_VIEW_TYPE:
                viewHolderCreator = new NewsAndAnnouncementsViewHolder.Creator();
                break;
            case SEPARATOR_VIEW_TYPE:
                viewHolderCreator = new SectionViewHolder.Creator();
                break;
            case MY_LIKES_VIEW_TYPE:
                viewHolderCreator = new MyLikesViewHolder.Creator();
                break;
            case MY_LIKES_FREQUENCY_VIEW_TYPE:
                viewHolderCreator = new MyLikesFrequencyViewHolder.Creator();
                break;
            default:
                throw new IllegalArgumentException("Can't make ViewHolderCreator of type " + viewType);
        }
        AbstractViewHolder holder = viewHolderCreator.create(LayoutInflater.from(parent.getContext()), parent);
        // Only the frequency row reports clicks to this adapter; the other rows are created
        // without a listener.
        if (viewType == MY_LIKES_FREQUENCY_VIEW_TYPE) {
            holder.setOnViewHolderClickListener(this);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // For example, no settings or my likes disabled gives 4 rows (positions 0 to 3), and my
        // likes enabled gives 5, adding the frequency row at position 4.
        return (mAccountSettings == null || !mAccountSettings.settings.isMyLikesEnabled()) ? 4 : 5;
    }

    @Override
    public void onBindViewHolder(@NonNull AbstractViewHolder holder, int position) {
        // With no context, holders are left unbound.
        if (mContext != null) {
            if (getItemViewType(holder.getAdapterPosition()) == SEPARATOR_VIEW_TYPE) {
                // The separator gets the my likes emails heading, and every other row binds to the
                // whole settings object.
                holder.bind(holder.getResources().getString(R.string.my_likes_emails), mContext);
            } else {
                holder.bind(mAccountSettings, mContext);
            }
        }
    }

    void disableMyLikesEmails() {
        if (mAccountSettings != null) {
            mAccountSettings.settings.disableMyLikes();
            // This must run after disableMyLikes: the count has then dropped to 4, which is
            // exactly the position of the removed frequency row.
            notifyItemRemoved(getItemCount());
        }
    }

    void enableMyLikesEmails() {
        if (mAccountSettings != null) {
            // Re-enabling sets the frequency to ASAP. The count becomes 5, so getItemCount() - 1 =
            // 4 is the position of the inserted frequency row.
            mAccountSettings.settings.enableMyLikes("ASAP");
            notifyItemInserted(getItemCount() - 1);
        }
    }

    protected void update(AccountSettings accountSettings) {
        mAccountSettings = accountSettings;
        // The type constant is used as a position here, which works because type and position are
        // equal; only the frequency row is redrawn.
        notifyItemChanged(MY_LIKES_FREQUENCY_VIEW_TYPE);
    }
}
