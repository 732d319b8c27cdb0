/*
 * Shows an item's hero image and turns a like gesture on that image into a like through an outer
 * delegate. bind passes HeroImageView a wrapper LikeLtkDelegate. The wrapper reads
 * mLikeLtkDelegate only when a like happens, so setLikeLtkDelegate may be called before or after
 * bind. Unlike requests from the image are ignored. The Context overload of bind does nothing, so
 * callers must use the RequestManager overload to show anything.
 */
package com.cyrorio.liketoknowit.ltkviewer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.RequestManager;
import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.api.AmplitudeTrackingManager;
import com.cyrorio.liketoknowit.app.AbstractViewHolder;
import com.cyrorio.liketoknowit.app.ViewHolderCreator;
import com.cyrorio.liketoknowit.discover.HeroImageView;
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher;
import com.cyrorio.liketoknowit.likes.LikedSource;
import com.cyrorio.liketoknowit.likes.delegates.LikeLtkDelegate;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LtkHeroImageViewHolder extends AbstractViewHolder<LtkWithPublisher> {

    @BindView(R.id.hero_image)
    HeroImageView mHeroImageView;

    /**
     * Stays null until setLikeLtkDelegate is called, and while it is null the wrapper in bind
     * drops every like.
     */
    private LikeLtkDelegate mLikeLtkDelegate = null;

    private LtkHeroImageViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater, parent, R.layout.ltk_hero_image_list_item);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Wraps the outer delegate instead of handing it over directly, so the wrapper can filter
     * requests and add tracking before anything is forwarded.
     */
    public void bind(@NonNull LtkWithPublisher ltkWithPublisher, RequestManager requestManager) {
        mHeroImageView.bind(ltkWithPublisher, null, new LikeLtkDelegate() {
            @Override
            public void likeLtk(@NonNull LtkWithPublisher ltkWithPublisher, @NonNull LikedSource likedSource, boolean isDoubleTap, @NonNull Function1<? super Boolean, Unit> runWhenDone) {
                // Forwards only when an outer delegate is set and the item is not liked yet, so a
                // repeated gesture on a liked item does nothing; runWhenDone is not called on
                // either path.
                if (mLikeLtkDelegate != null && !ltkWithPublisher.isLiked()) {
                    ltkWithPublisher.like(mLikeLtkDelegate, likedSource, isDoubleTap);
                    // Every like through this path is tracked with the "single-ltk" and
                    // "double-tap" labels, whatever value isDoubleTap holds.
                    AmplitudeTrackingManager.INSTANCE.like(ltkWithPublisher, "single-ltk", "double-tap");
                }
            }

            @Override
            public void unlikeLtk(@NonNull LtkWithPublisher ltkWithPublisher, @NonNull Function1<? super Boolean, Unit> runWhenDone) {
                // Unliking is not handled by the hero image.
            }
        }, null, requestManager, false, true, LikedSource.LTK, null);
    }

    @Override
    public void bind(@NonNull LtkWithPublisher data, Context context) {
        // Not being used, but required by the AbstractViewHolder.
    }

    void setLikeLtkDelegate(LikeLtkDelegate likeLtkDelegate) {
        mLikeLtkDelegate = likeLtkDelegate;
    }

    /**
     * The constructor is private, so this factory is the only way to build the holder; each create
     * call inflates a fresh item view.
     */
    public static class Creator implements ViewHolderCreator<LtkWithPublisher> {

        @Override
        public LtkHeroImageViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new LtkHeroImageViewHolder(inflater, parent);
        }
    }
}
