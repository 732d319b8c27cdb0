/*
 * Binds the no_likes_empty_view_layout: a discover button, two line views, a LinearLayout with id
 * show_instagram_button and three text views. inflate builds the tree, optionally attaches it, and
 * calls bind, which requires all seven children and stores them in final fields; getRoot returns
 * the ConstraintLayout around them.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class NoLikesEmptyViewLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView discoverButton;

  @NonNull
  public final View leftLineView;

  @NonNull
  public final View rightLineView;

  @NonNull
  public final LinearLayout showInstagramButton;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView3;

  private NoLikesEmptyViewLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView discoverButton, @NonNull View leftLineView, @NonNull View rightLineView,
      @NonNull LinearLayout showInstagramButton, @NonNull TextView textView,
      @NonNull TextView textView2, @NonNull TextView textView3) {
    this.rootView = rootView;
    this.discoverButton = discoverButton;
    this.leftLineView = leftLineView;
    this.rightLineView = rightLineView;
    this.showInstagramButton = showInstagramButton;
    this.textView = textView;
    this.textView2 = textView2;
    this.textView3 = textView3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoLikesEmptyViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NoLikesEmptyViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.no_likes_empty_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoLikesEmptyViewLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Seven lookups run in field order; the first null exits the block with id still on that view,
    // so later views are not searched.
    missingId: {
      id = R.id.discover_button;
      TextView discoverButton = ViewBindings.findChildViewById(rootView, id);
      if (discoverButton == null) {
        break missingId;
      }

      id = R.id.left_line_view;
      // The two line views are typed as plain View, so any view class with these ids is accepted;
      // lookups assigned to TextView or LinearLayout throw ClassCastException when the found view
      // is of another class.
      View leftLineView = ViewBindings.findChildViewById(rootView, id);
      if (leftLineView == null) {
        break missingId;
      }

      id = R.id.right_line_view;
      View rightLineView = ViewBindings.findChildViewById(rootView, id);
      if (rightLineView == null) {
        break missingId;
      }

      id = R.id.show_instagram_button;
      LinearLayout showInstagramButton = ViewBindings.findChildViewById(rootView, id);
      if (showInstagramButton == null) {
        break missingId;
      }

      // These three ids carry no role in their names; bind only requires that each exists and is a
      // TextView.
      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      return new NoLikesEmptyViewLayoutBinding((ConstraintLayout) rootView, discoverButton,
          leftLineView, rightLineView, showInstagramButton, textView, textView2, textView3);
    }
    // For example, if only textView2 is missing, id is R.id.textView2 here and the message ends
    // with that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
