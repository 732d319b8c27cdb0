/*
 * Gives typed access to the views of the hashtag list screen layout: a toolbar area with back and
 * share image buttons and a title text, plus a RecyclerView. Callers either call inflate, which
 * builds the layout and passes its root to bind, or call bind on a view tree built elsewhere. bind
 * looks up each required child by id in a fixed order and returns a binding only when all five are
 * present. Otherwise it throws, naming the first id it could not find.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class HashtagListFragmentBinding implements ViewBinding {
  /**
   * Layout root returned by getRoot. bind casts the given view to LinearLayout only after every
   * child is found, so a root of another type throws ClassCastException rather than the
   * missing-view error.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout alternateToolbar;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ImageView shareButton;

  @NonNull
  public final TextView toolbarTitleField;

  private HashtagListFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout alternateToolbar, @NonNull ImageView backButton,
      @NonNull RecyclerView recyclerView, @NonNull ImageView shareButton,
      @NonNull TextView toolbarTitleField) {
    this.rootView = rootView;
    this.alternateToolbar = alternateToolbar;
    this.backButton = backButton;
    this.recyclerView = recyclerView;
    this.shareButton = shareButton;
    this.toolbarTitleField = toolbarTitleField;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HashtagListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_ attributes from the XML are not applied until
    // some container adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HashtagListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here and the view is added by hand afterwards, so parent still
    // supplies layout params. attachToParent true with a null parent fails at addView with a
    // NullPointerException.
    View root = inflater.inflate(R.layout.hashtag_list_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HashtagListFragmentBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block so its id can be reported.
    int id;
    // id always holds the last id tried, so after a break it names the view that was absent.
    // Checks stop at the first gap, so only one missing view is ever reported.
    missingId: {
      id = R.id.alternate_toolbar;
      RelativeLayout alternateToolbar = ViewBindings.findChildViewById(rootView, id);
      if (alternateToolbar == null) {
        break missingId;
      }

      id = R.id.back_button;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.share_button;
      ImageView shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.toolbar_title_field;
      TextView toolbarTitleField = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitleField == null) {
        break missingId;
      }

      return new HashtagListFragmentBinding((LinearLayout) rootView, alternateToolbar, backButton,
          recyclerView, shareButton, toolbarTitleField);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
