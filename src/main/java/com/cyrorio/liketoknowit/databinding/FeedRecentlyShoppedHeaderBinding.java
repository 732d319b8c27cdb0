/*
 * Binds the recently-shopped feed header: a LinearLayout root holding a header TextView and an
 * ImageView with ID recently_viewed_more. The two inflate overloads funnel into bind, which looks
 * up both children in order and builds the binding only when both are present. The no-parent
 * overload yields a detached root that the caller must add to a container.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class FeedRecentlyShoppedHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView recentlyShoppedHeader;

  @NonNull
  public final ImageView recentlyViewedMore;

  private FeedRecentlyShoppedHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView recentlyShoppedHeader, @NonNull ImageView recentlyViewedMore) {
    this.rootView = rootView;
    this.recentlyShoppedHeader = recentlyShoppedHeader;
    this.recentlyViewedMore = recentlyViewedMore;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedRecentlyShoppedHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeedRecentlyShoppedHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed even when attachToParent is true, because an attached inflate would return
    // parent rather than the header root. The addView below does the attaching instead and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.feed_recently_shopped_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeedRecentlyShoppedHeaderBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup so the error path below can name whichever view was
    // missing. The header is checked first, so if both views are absent only
    // recently_shopped_header is reported.
    missingId: {
      id = R.id.recently_shopped_header;
      TextView recentlyShoppedHeader = ViewBindings.findChildViewById(rootView, id);
      if (recentlyShoppedHeader == null) {
        break missingId;
      }

      id = R.id.recently_viewed_more;
      ImageView recentlyViewedMore = ViewBindings.findChildViewById(rootView, id);
      if (recentlyViewedMore == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a LinearLayout.
      return new FeedRecentlyShoppedHeaderBinding((LinearLayout) rootView, recentlyShoppedHeader,
          recentlyViewedMore);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
