/*
 * Wraps the section_list_item layout, whose root is a lone TextView exposed as sectionNameField
 * and also returned by getRoot. Both inflate overloads inflate the item and pass the root to bind.
 * bind checks the root for null and casts it without looking up any children.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.cyrorio.liketoknowit.R;

public final class SectionListItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * Same view as rootView, since the layout has no children to look up.
   */
  @NonNull
  public final TextView sectionNameField;

  private SectionListItemBinding(@NonNull TextView rootView, @NonNull TextView sectionNameField) {
    this.rootView = rootView;
    this.sectionNameField = sectionNameField;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SectionListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SectionListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params, and attachToParent true needs a non-null parent for the
    // addView below.
    View root = inflater.inflate(R.layout.section_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SectionListItemBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView throws ClassCastException here.
    TextView sectionNameField = (TextView) rootView;

    return new SectionListItemBinding((TextView) rootView, sectionNameField);
  }
}
