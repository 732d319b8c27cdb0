/*
 * Fills one list row with an item's caption, like state, like-origin label, share button and
 * publisher avatar, name and follow button. bind creates one click listener and attaches it to
 * four views; the listener switches on the view id and does nothing but show a toast while
 * offline. A like tap first flips the local liked state and redraws it, then forwards the new
 * state to the like delegate. bindPublisherView fills the publisher views in a separate call. Both
 * delegates come in through setters and may be null.
 */
package com.cyrorio.liketoknowit.ltkviewer;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.api.AmplitudeTrackingManager;
import com.cyrorio.liketoknowit.app.AbstractViewHolder;
import com.cyrorio.liketoknowit.app.AppExecutors;
import com.cyrorio.liketoknowit.app.BaseActivity;
import com.cyrorio.liketoknowit.app.ViewHolderCreator;
import com.cyrorio.liketoknowit.database.AppDatabase;
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher;
import com.cyrorio.liketoknowit.likes.delegates.LikeLtkDelegate;
import com.cyrorio.liketoknowit.publishers.BindPublisherViewDelegate;
import com.cyrorio.liketoknowit.publishers.PublisherSelected;
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate;
import com.cyrorio.liketoknowit.publishers.model.Publisher;
import com.cyrorio.liketoknowit.screenshots.Screenshot;
import com.cyrorio.liketoknowit.screenshots.ScreenshotViewerActivity;
import com.cyrorio.liketoknowit.utilities.CaptionHelper;
import com.cyrorio.liketoknowit.utilities.DataUtilities;
import com.cyrorio.liketoknowit.utilities.FilesUtilities;
import com.cyrorio.liketoknowit.utilities.MainBus;
import com.cyrorio.liketoknowit.utilities.NetworkUtilities;
import com.cyrorio.liketoknowit.utilities.ShareTask;
import com.cyrorio.liketoknowit.likes.LikedSource;
import com.cyrorio.liketoknowit.utilities.ToastFactory;
import com.cyrorio.liketoknowit.widgets.ExpandableTextView;
import com.cyrorio.liketoknowit.widgets.FollowButton;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

import java.util.List;

public final class LtkInformationViewHolder extends AbstractViewHolder<LtkWithPublisher> implements BindPublisherViewDelegate {

    @BindView(R.id.caption_field)
    ExpandableTextView mCaptionField;
    @BindView(R.id.follow_button)
    FollowButton mFollowButton;
    @BindView(R.id.like_button)
    View mLikeButton;
    @BindView(R.id.like_view)
    ImageView mLikeView;
    @BindView(R.id.share_button)
    View mShareButton;
    @BindView(R.id.like_type_field)
    TextView mLikeTypeField;
    @BindView(R.id.publisher_image_view)
    RsGlideImageView mPublisherImageView;
    @BindView(R.id.publisher_username_field)
    TextView mPublisherUsernameField;
    @BindDimen(R.dimen.ic_instagram_size)
    int mInstagramIconSize;

    /**
     * Null until the setter runs; with no delegate a like tap still flips and redraws the local
     * state, but nothing is forwarded or tracked.
     */
    private LikeLtkDelegate mLikeLtkDelegate = null;
    private FollowPublisherDelegate mFollowPublisherDelegate = null;
    /**
     * bind never resets this flag, so a reused holder starts the next item's caption in whatever
     * expanded state the last one was left in.
     */
    private boolean mIsCaptionExpanded = false;

    private LtkInformationViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater, parent, R.layout.ltk_information_list_item);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(@NonNull LtkWithPublisher ltkWithPublisher, Context context) {

        // Captures this call's item and context, and each bind replaces the listener, so taps
        // always act on the item bound most recently.
        View.OnClickListener listener = view -> {
            if (NetworkUtilities.isOnline(context)) {
                switch (view.getId()) {
                    case R.id.like_button:
                        // updateBindLike flips the flag before the check below, so isLiked() now
                        // gives the new state. For example, an unliked item becomes liked here and
                        // takes the like branch.
                        updateBindLike(ltkWithPublisher);
                        if (mLikeLtkDelegate != null) {
                            if (ltkWithPublisher.isLiked()) {
                                ltkWithPublisher.like(mLikeLtkDelegate, LikedSource.LTK, false);
                                AmplitudeTrackingManager.INSTANCE.like(ltkWithPublisher, "single-ltk", "nil");
                                // Likes and unlikes each add 1 to their own tracked counter.
                                AmplitudeTrackingManager.INSTANCE.incrementProperty("like", 1);
                            } else {
                                ltkWithPublisher.unlike(mLikeLtkDelegate);
                                AmplitudeTrackingManager.INSTANCE.incrementProperty("unlike", 1);
                            }
                        }
                        break;
                    case R.id.share_button:
                        // ShareTask starts on construction and shares from the app's latest activity.
                        new ShareTask(ltkWithPublisher, null);
                        break;
                    case R.id.publisher_image_view:
                    case R.id.publisher_username_field:
                        // The avatar and the username share this case; it only posts a
                        // PublisherSelected event, and what happens next is up to the bus
                        // subscribers.
                        MainBus.sBus.post(new PublisherSelected(ltkWithPublisher.getPublisher()));
                        break;
                }
            } else {
                ToastFactory.showNoNetworkConnection(context);
            }
        };
        mLikeButton.setOnClickListener(listener);
        mShareButton.setOnClickListener(listener);
        mPublisherUsernameField.setOnClickListener(listener);
        mPublisherImageView.setOnClickListener(listener);


        // Draws the stored like state as it stands at bind time; later changes go through
        // updateBindLike.
        bindLikeView(ltkWithPublisher);

        // TextUtils.isEmpty treats null as empty too, so a missing caption hides the field.
        if (TextUtils.isEmpty(ltkWithPublisher.getLtk().caption)) {
            mCaptionField.setVisibility(View.GONE);
        } else {
            mCaptionField.setVisibility(View.VISIBLE);
            // Without LinkMovementMethod, the clickable spans in the styled caption would not
            // respond to taps.
            mCaptionField.setMovementMethod(LinkMovementMethod.getInstance());
            mCaptionField.setText(CaptionHelper.findBundlePieceAndApplyStyle(ltkWithPublisher.getLtk().caption, getContext()));
            // Collapses to 4 lines and starts from the saved flag. Each tap calls showMore or
            // showLess to match the current flag, then flips it so the next tap does the opposite.
            mCaptionField.makeExpandable(4, mIsCaptionExpanded, view -> {
                if (!mIsCaptionExpanded) {
                    mCaptionField.showMore();
                } else {
                    mCaptionField.showLess();
                }
                mIsCaptionExpanded = !mIsCaptionExpanded;
            });
        }
    }

    /**
     * Fills the publisher views separately from bind, passing the follow delegate as it stands at
     * this call.
     */
    @Override
    public void bindPublisherView(@NonNull Publisher publisher, Context context) {
        // The button keeps the delegate reference passed here, so a later
        // setFollowPublisherDelegate call does not reach a button that is already set up.
        mFollowButton.init(publisher, mFollowPublisherDelegate, false, false, () -> null);
        mPublisherImageView.load(getContext(), publisher.profile.avatarUrl, publisher.profile.id, false);
        mPublisherUsernameField.setText(publisher.profile.displayName);
    }

    /**
     * Only changes local state and redraws; the network call, the delegate and tracking all stay
     * with the click listener.
     */
    private void updateBindLike(LtkWithPublisher ltkWithPublisher) {
        if (ltkWithPublisher.isLiked()) {
            ltkWithPublisher.unlike();
        } else {
            ltkWithPublisher.like();
        }
        bindLikeView(ltkWithPublisher);
    }

    private void bindLikeView(@NonNull LtkWithPublisher ltkWithPublisher) {
        if (ltkWithPublisher.isLiked()) {
            mLikeView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.liked_button));
            // The label is chosen in order: a "SCREENSHOT" like type wins, then an "INSTAGRAM"
            // network, and anything else gets the generic in-app label.
            if (ltkWithPublisher.getLike().getLikeType().equals("SCREENSHOT")){
                mLikeTypeField.setText(R.string.matched_screenshot);
                mLikeTypeField.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.ic_screenshots_vector_15dp), null, null, null);
            } else if (ltkWithPublisher.getLike().getNetwork().equals("INSTAGRAM")) {
                mLikeTypeField.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.ic_heart_empty_vector_15dp), null, null, null);
                mLikeTypeField.setText(R.string.liked);
            } else {
                mLikeTypeField.setText(R.string.liked_in_ltk);
                mLikeTypeField.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.ic_heart_empty_vector_15dp), null, null, null);
            }
            mLikeTypeField.setVisibility(View.VISIBLE);
            // Set on every liked bind, but it only acts for screenshot likes.
            mLikeTypeField.setOnClickListener(view -> {
                // Checks the like again at tap time, because the item's like can change between
                // binding and the tap.
                if (ltkWithPublisher.getLike() != null && ltkWithPublisher.getLike().getLikeType().equals("SCREENSHOT")){
                    // The database lookup runs on the disk IO executor. The result then moves to
                    // the main thread, because starting an activity and showing a toast must
                    // happen there.
                    AppExecutors.getAppExecutors().diskIO().execute(() -> {
                        final List<Screenshot> screenshotList = AppDatabase.getInstance(getContext()).getScreenshotsDao().loadScreenshotByLtkId(ltkWithPublisher.getLtk().id);
                        AppExecutors.getAppExecutors().mainThread().execute(() -> {
                            if (!DataUtilities.nullSafe(screenshotList).isEmpty()){
                                // Only the first screenshot stored for this item is opened.
                                Screenshot screenshot = screenshotList.get(0);
                                // The path must be non-empty and the file must still exist;
                                // otherwise the same "deleted" toast is shown as when no row is
                                // found.
                                if (!TextUtils.isEmpty(screenshot.path) && FilesUtilities.isFileExists(screenshot.path)){
                                    Intent intent = new Intent(getContext(), ScreenshotViewerActivity.class);
                                    intent.putExtra("SCREENSHOT_PATH", screenshot.path);
                                    getContext().startActivity(intent);
                                } else {
                                    ToastFactory.showMessage(R.string.screenshot_has_been_deleted, getContext());
                                }
                            } else {
                                ToastFactory.showMessage(R.string.screenshot_has_been_deleted, getContext());
                            }
                        });
                    });
                }
            });
        } else {
            // Not liked: shows the plain icon and hides the label, which also takes its click
            // listener out of reach.
            mLikeView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.like_button));
            mLikeTypeField.setVisibility(View.GONE);
        }
    }

    protected void setLikeLtkDelegate(LikeLtkDelegate likeLtkDelegate) {
        mLikeLtkDelegate = likeLtkDelegate;
    }

    protected void setFollowPublisherDelegate(FollowPublisherDelegate followPublisherDelegate) {
        mFollowPublisherDelegate = followPublisherDelegate;
    }

    /**
     * The constructor is private, so this factory is the only way to build the holder; each call
     * inflates a new row view.
     */
    public static class Creator implements ViewHolderCreator<LtkWithPublisher> {

        @Override
        public LtkInformationViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new LtkInformationViewHolder(inflater, parent);
        }
    }
}
