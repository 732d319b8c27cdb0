/*
 * Wraps the draft-data layout, whose root is a LinearLayout, in typed fields for its heading
 * texts, separator views, pull-to-refresh wrapper and list. inflate loads the layout resource and
 * passes the root to bind. bind casts the root, looks up each child by id in a fixed order, and
 * builds the binding only when every lookup succeeds. A missing child stops the lookups and throws
 * a NullPointerException carrying that id's resource name. All fields are final and assigned once
 * by the private constructor.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.pullrefreshlayout.PullRefreshLayout;

public final class PubFragmentDraftDataLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Not a child: bind sets this to the root itself, so bottomSheet and getRoot() return the same
   * LinearLayout.
   */
  @NonNull
  public final LinearLayout bottomSheet;

  @NonNull
  public final TextView centerText;

  /**
   * Kept as a plain View because bind looks it up without a narrower type.
   */
  @NonNull
  public final View expander;

  @NonNull
  public final View headerSeparator;

  @NonNull
  public final RelativeLayout headings;

  @NonNull
  public final TextView leftText;

  @NonNull
  public final PullRefreshLayout pullToRefreshLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView rightText;

  private PubFragmentDraftDataLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomSheet, @NonNull TextView centerText, @NonNull View expander,
      @NonNull View headerSeparator, @NonNull RelativeLayout headings, @NonNull TextView leftText,
      @NonNull PullRefreshLayout pullToRefreshLayout, @NonNull RecyclerView recyclerView,
      @NonNull TextView rightText) {
    this.rootView = rootView;
    this.bottomSheet = bottomSheet;
    this.centerText = centerText;
    this.expander = expander;
    this.headerSeparator = headerSeparator;
    this.headings = headings;
    this.leftText = leftText;
    this.pullToRefreshLayout = pullToRefreshLayout;
    this.recyclerView = recyclerView;
    this.rightText = rightText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubFragmentDraftDataLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, leaving the caller to add the returned root to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubFragmentDraftDataLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. When attaching is requested it happens on the next lines
    // with addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.pub_fragment_draft_data_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubFragmentDraftDataLayoutBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id still set, so the error can name it.
    LinearLayout bottomSheet = (LinearLayout) rootView;

    int id;
    // The order of these lookups decides which id is reported when more than one child is missing:
    // center_text is checked first and right_text last.
    missingId: {
      id = R.id.center_text;
      TextView centerText = ViewBindings.findChildViewById(rootView, id);
      if (centerText == null) {
        break missingId;
      }

      id = R.id.expander;
      View expander = ViewBindings.findChildViewById(rootView, id);
      if (expander == null) {
        break missingId;
      }

      id = R.id.header_separator;
      View headerSeparator = ViewBindings.findChildViewById(rootView, id);
      if (headerSeparator == null) {
        break missingId;
      }

      id = R.id.headings;
      RelativeLayout headings = ViewBindings.findChildViewById(rootView, id);
      if (headings == null) {
        break missingId;
      }

      id = R.id.left_text;
      TextView leftText = ViewBindings.findChildViewById(rootView, id);
      if (leftText == null) {
        break missingId;
      }

      id = R.id.pull_to_refresh_layout;
      // The generic lookup casts on assignment, so a view with this id but a different class fails
      // with ClassCastException rather than the missing-view error.
      PullRefreshLayout pullToRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (pullToRefreshLayout == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.right_text;
      TextView rightText = ViewBindings.findChildViewById(rootView, id);
      if (rightText == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as bottomSheet, to fill the two fields
      // that share it.
      return new PubFragmentDraftDataLayoutBinding((LinearLayout) rootView, bottomSheet, centerText,
          expander, headerSeparator, headings, leftText, pullToRefreshLayout, recyclerView,
          rightText);
    }
    // Reached only through a break, with id still holding the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
