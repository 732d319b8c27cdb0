/*
 * Binds the recently-shopped paid-links feed row: a LinearLayout root with one required TextView,
 * feed_recently_paid_link. inflate builds the layout from
 * R.layout.feed_recently_shopped_paid_links and passes its root to bind, the single place where
 * the child is resolved and checked.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class FeedRecentlyShoppedPaidLinksBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView feedRecentlyPaidLink;

  private FeedRecentlyShoppedPaidLinksBinding(@NonNull LinearLayout rootView,
      @NonNull TextView feedRecentlyPaidLink) {
    this.rootView = rootView;
    this.feedRecentlyPaidLink = feedRecentlyPaidLink;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedRecentlyShoppedPaidLinksBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the caller is responsible for adding getRoot() to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeedRecentlyShoppedPaidLinksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.feed_recently_shopped_paid_links, parent, false);
    // If attachToParent is true and parent is null, this call fails with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeedRecentlyShoppedPaidLinksBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.feed_recently_paid_link;
      TextView feedRecentlyPaidLink = ViewBindings.findChildViewById(rootView, id);
      if (feedRecentlyPaidLink == null) {
        break missingId;
      }

      return new FeedRecentlyShoppedPaidLinksBinding((LinearLayout) rootView, feedRecentlyPaidLink);
    }
    // getResourceName turns the integer ID into its full resource name for the message. In this
    // class, id can only be R.id.feed_recently_paid_link at this point.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
