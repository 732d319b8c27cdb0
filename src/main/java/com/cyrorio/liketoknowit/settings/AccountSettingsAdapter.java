/*
 * Drives the account settings list in a RecyclerView. While the account settings or their inner
 * settings are missing, it shows one loading row of view type -1. Once they are present, it shows
 * 17 rows whose view type equals their position, except that position 2 becomes the
 * disabled-notifications row when notifications aren't allowed. onCreateViewHolder maps each type
 * to a creator and registers the adapter as click listener, and onBindViewHolder gives each holder
 * the settings, a section title or the loading flag. The update overloads store new settings or
 * flags, set the screenshot permission helper, and redraw the whole list.
 */
package com.cyrorio.liketoknowit.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.app.AbstractRecyclerViewAdapter;
import com.cyrorio.liketoknowit.app.AbstractViewHolder;
import com.cyrorio.liketoknowit.app.ViewHolderCreator;
import com.cyrorio.liketoknowit.settings.viewholders.AboutAppViewHolder;
import com.cyrorio.liketoknowit.settings.viewholders.BecomeInfluencerViewHolder;
import com.cyrorio.liketoknowit.settings.viewholders.CleanUpScreenshotsViewHolder;
import com.cyrorio.liketoknowit.settings.viewholders.DisabledNotificationsViewHolder;
import com.cyrorio.liketoknowit.settings.viewholders.EmailPreferencesViewHolder;
import com.cyrorio.liketoknowit.settings.viewholders.EmailViewHolder;
import com.cyrorio.liketoknowit.settings.viewholders.FeedbackViewHolder;
import com.cyrorio.liketoknowit.settings.viewholders.FollowingViewHolder;
import com.cyrorio.liketoknowit.settings.viewholders.HelpCenterViewHolder;
import com.cyrorio.liketoknowit.settings.viewholders.LogOutViewHolder;
import com.cyrorio.liketoknowit.settings.viewholders.MatchMyScreenshotsViewHolder;
import com.cyrorio.liketoknowit.settings.viewholders.NotificationPermissionsViewHolder;
import com.cyrorio.liketoknowit.settings.viewholders.NotificationsViewHolder;
import com.cyrorio.liketoknowit.settings.viewholders.PasswordViewHolder;
import com.cyrorio.liketoknowit.settings.viewholders.PrivacySettingsViewHolder;
import com.cyrorio.liketoknowit.utilities.ScreenshotPermissionHelper;
import com.cyrorio.liketoknowit.widgets.SectionViewHolder;

public final class AccountSettingsAdapter extends AbstractRecyclerViewAdapter<AbstractViewHolder> {

    /**
     * These constants are both view types and row positions, because getItemViewType returns the
     * position unchanged. Their order 0 to 16 is therefore the display order, and the count of 17
     * in getItemCount must match it.
     */
    static final int EMAIL_VIEW_TYPE = 0;
    static final int PASSWORD_VIEW_TYPE = 1;
    static final int NOTIFICATIONS_VIEW_TYPE = 2;
    static final int EMAIL_PREFERENCES_VIEW_TYPE = 3;
    static final int FOLLOWING_VIEW_TYPE = 4;
    private static final int SEPARATOR_2_VIEW_TYPE = 5;
    static final int MATCH_MY_SCREENSHOTS_VIEW_TYPE = 6;
    static final int NOTIFICATION_PERMISSIONS_VIEW_TYPE = 7;
    private static final int SEPARATOR_3_VIEW_TYPE = 8;
    static final int CLEAN_UP_SCREENSHOTS_VIEW_TYPE = 9;
    static final int HELP_CENTER_VIEW_TYPE = 10;
    static final int SEND_FEEDBACK_VIEW_TYPE = 11;
    private static final int SEPARATOR_4_VIEW_TYPE = 12;
    static final int PRIVACY_SETTINGS_VIEW_TYPE = 13;
    static final int BECOME_INFLUENCER_VIEW_TYPE = 14;
    static final int LOG_OUT_VIEW_TYPE = 15;
    private static final int ABOUT_APP_VIEW_TYPE = 16;
    /**
     * Lies outside 0 to 16, so it can never be confused with a plain position.
     */
    private static final int DISABLED_NOTIFICATIONS_VIEW_TYPE = 3333;

    public AccountSettingsAdapter(@NonNull Context context) {
        mContext = context;
    }

    private final Context mContext;
    private AccountSettings mAccountSettings;
    /**
     * Starts false, so row 2 shows the disabled-notifications holder until an update passes true.
     */
    private boolean mAllowToSendNotifications = false;

    @NonNull
    @Override
    public AbstractViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolderCreator viewHolderCreator;

        // Types not listed below, such as a position of 17 or more, reach the default branch and
        // throw.
        switch (viewType) {
            // loading placeholder
            case -1:
                viewHolderCreator = createLoadingViewHolderCreator();
                break;

            case EMAIL_VIEW_TYPE:
                viewHolderCreator = new EmailViewHolder.Creator();
                break;
            case PASSWORD_VIEW_TYPE:
                viewHolderCreator = new PasswordViewHolder.Creator();
                break;
            case NOTIFICATIONS_VIEW_TYPE:
                viewHolderCreator = new NotificationsViewHolder.Creator();
                break;
            case EMAIL_PREFERENCES_VIEW_TYPE:
                viewHolderCreator = new EmailPreferencesViewHolder.Creator();
                break;
            case FOLLOWING_VIEW_TYPE:
                viewHolderCreator = new FollowingViewHolder.Creator();
                break;
            // The three separator rows share one creator; only onBindViewHolder tells them apart.
            case SEPARATOR_2_VIEW_TYPE:
            case SEPARATOR_3_VIEW_TYPE:
            case SEPARATOR_4_VIEW_TYPE:
                viewHolderCreator = new SectionViewHolder.Creator();
                break;
            case MATCH_MY_SCREENSHOTS_VIEW_TYPE:
                viewHolderCreator = new MatchMyScreenshotsViewHolder.Creator();
                break;
            case NOTIFICATION_PERMISSIONS_VIEW_TYPE:
                viewHolderCreator = new NotificationPermissionsViewHolder.Creator();
                break;
            case DISABLED_NOTIFICATIONS_VIEW_TYPE:
                viewHolderCreator = new DisabledNotificationsViewHolder.Creator();
                break;
            case CLEAN_UP_SCREENSHOTS_VIEW_TYPE:
                viewHolderCreator = new CleanUpScreenshotsViewHolder.Creator();
                break;
            case HELP_CENTER_VIEW_TYPE:
                viewHolderCreator = new HelpCenterViewHolder.Creator();
                break;
            case SEND_FEEDBACK_VIEW_TYPE:
                viewHolderCreator = new FeedbackViewHolder.Creator();
                break;
            case PRIVACY_SETTINGS_VIEW_TYPE:
                viewHolderCreator = new PrivacySettingsViewHolder.Creator();
                break;
            case BECOME_INFLUENCER_VIEW_TYPE:
                viewHolderCreator = new BecomeInfluencerViewHolder.Creator();
                break;
            case LOG_OUT_VIEW_TYPE:
                viewHolderCreator = new LogOutViewHolder.Creator();
                break;
            case ABOUT_APP_VIEW_TYPE:
                viewHolderCreator = new AboutAppViewHolder.Creator();
                break;
            default:
                throw new IllegalArgumentException("Can't make ViewHolderCreator of type " + viewType);
        }
        AbstractViewHolder holder = viewHolderCreator.create(LayoutInflater.from(parent.getContext()), parent);
        // Every holder in this list reports clicks back to this adapter.
        holder.setOnViewHolderClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull AbstractViewHolder holder, int position) {
        // Takes the type from the holder's current adapter position rather than from the position
        // argument.
        int viewType = getItemViewType(holder.getAdapterPosition());
        switch (viewType) {
            case -1:
                // The loading row receives the loading state from the base adapter instead of
                // settings.
                holder.bind(isLoading(), mContext);
                break;
            case SEPARATOR_2_VIEW_TYPE:
                // Only this separator gets a title, the permissions string. Separators 3 and 4 are
                // left unbound and keep whatever their layout shows.
                holder.bind(holder.getResources().getString(R.string.permissions), mContext);
                break;
            case SEPARATOR_3_VIEW_TYPE:
            case SEPARATOR_4_VIEW_TYPE:
                break;
            default:
                // The About row needs the settings wrapped in its own Item with a false flag,
                // while every other row takes the raw settings object.
                if (holder instanceof AboutAppViewHolder) {
                    AboutAppViewHolder.Item item = new AboutAppViewHolder.Item(mAccountSettings, false);
                    holder.bind(item, mContext);
                } else {
                    holder.bind(mAccountSettings, mContext);
                }
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With no settings loaded, every position reports -1, and getItemCount then allows only
        // position 0.
        if (mAccountSettings == null || mAccountSettings.settings == null) {
            return -1;
        }
        // For example, once settings are loaded, position 2 with notifications not allowed returns
        // 3333 and gets a DisabledNotificationsViewHolder. With notifications allowed, it returns
        // 2 and gets a NotificationsViewHolder.
        if (position == NOTIFICATIONS_VIEW_TYPE && !mAllowToSendNotifications) {
            return DISABLED_NOTIFICATIONS_VIEW_TYPE;
        }
        return position;
    }

    @Override
    public int getItemCount() {
        // One loading row, or all 17 settings rows once both levels of settings exist.
        return mAccountSettings == null || mAccountSettings.settings == null ? 1 : 17;
    }

    public void update(AccountSettings accountSettings, boolean allowToMatchMyScreenshots,
                       boolean allowToSendNotifications) {
        mAccountSettings = accountSettings;
        // Delegates so that the flag handling and a single full refresh happen in one place.
        update(allowToMatchMyScreenshots, allowToSendNotifications);
    }

    /**
     * Replaces only the settings; the notification flag and the screenshot permission stay as they
     * were.
     */
    public void update(AccountSettings accountSettings) {
        mAccountSettings = accountSettings;
        notifyDataSetChanged();
    }

    public void update(boolean allowToMatchMyScreenshots, boolean allowToSendNotifications) {
        mAllowToSendNotifications = allowToSendNotifications;
        // Changes the process-wide screenshot helper singleton, not only this list.
        if (allowToMatchMyScreenshots) {
            ScreenshotPermissionHelper.INSTANCE.allowScreenshotting();
        } else {
            ScreenshotPermissionHelper.INSTANCE.disallowScreenshotting();
        }
        notifyDataSetChanged();
    }
}
