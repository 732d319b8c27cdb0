/*
 * Binds pub_thumby_view_timeline, whose views are inflated directly into a caller-supplied parent
 * instead of under a root of their own. The bound views are a FrameLayout for the seek bar, a
 * LinearLayout for thumbnails and a ThumbyTimlineWindowView. The binding's root is that parent, so
 * bind is given the host view rather than a freshly inflated root.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.publisher_flow.thumby.ThumbyTimlineWindowView;

public final class PubThumbyViewTimelineBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final FrameLayout containerSeekBar;

  @NonNull
  public final LinearLayout containerThumbnails;

  @NonNull
  public final ThumbyTimlineWindowView viewSeekBar;

  private PubThumbyViewTimelineBinding(@NonNull View rootView,
      @NonNull FrameLayout containerSeekBar, @NonNull LinearLayout containerThumbnails,
      @NonNull ThumbyTimlineWindowView viewSeekBar) {
    this.rootView = rootView;
    this.containerSeekBar = containerSeekBar;
    this.containerThumbnails = containerThumbnails;
    this.viewSeekBar = viewSeekBar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PubThumbyViewTimelineBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The explicit check turns a null parent into a NullPointerException with the message "parent"
    // before any inflation happens. There is no overload without a parent, since the inflated
    // views are attached to it.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent, so the lookups in bind run
    // against parent itself.
    inflater.inflate(R.layout.pub_thumby_view_timeline, parent);
    return bind(parent);
  }

  @NonNull
  public static PubThumbyViewTimelineBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    missingId: {
      id = R.id.container_seek_bar;
      FrameLayout containerSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (containerSeekBar == null) {
        break missingId;
      }

      id = R.id.container_thumbnails;
      LinearLayout containerThumbnails = ViewBindings.findChildViewById(rootView, id);
      if (containerThumbnails == null) {
        break missingId;
      }

      id = R.id.view_seek_bar;
      ThumbyTimlineWindowView viewSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (viewSeekBar == null) {
        break missingId;
      }

      // rootView is stored as given, with no cast, so any View holding the three ids can back this
      // binding.
      return new PubThumbyViewTimelineBinding(rootView, containerSeekBar, containerThumbnails,
          viewSeekBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
