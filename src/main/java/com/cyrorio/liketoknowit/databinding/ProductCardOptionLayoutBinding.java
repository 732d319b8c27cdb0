/*
 * Wraps one inflated product_card_option_layout tree and holds direct references to its
 * ConstraintLayout root and four child views, so callers read fields instead of repeating ID
 * lookups. Both inflate overloads end in bind, which resolves each child by ID and either builds
 * the holder or throws naming the first view not found. The constructor is private, so bind is the
 * only way to get an instance.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class ProductCardOptionLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerViewOptionValues;

  @NonNull
  public final LinearLayout recyclerViewOptionValuesOuter;

  @NonNull
  public final TextView spinnerOption;

  @NonNull
  public final TextView spinnerOptionBorderText;

  private ProductCardOptionLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerViewOptionValues,
      @NonNull LinearLayout recyclerViewOptionValuesOuter, @NonNull TextView spinnerOption,
      @NonNull TextView spinnerOptionBorderText) {
    this.rootView = rootView;
    this.recyclerViewOptionValues = recyclerViewOptionValues;
    this.recyclerViewOptionValuesOuter = recyclerViewOptionValuesOuter;
    this.spinnerOption = spinnerOption;
    this.spinnerOptionBorderText = spinnerOptionBorderText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProductCardOptionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProductCardOptionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for the root from the parent, while
    // false keeps the root detached; attaching happens below only when asked.
    View root = inflater.inflate(R.layout.product_card_option_layout, parent, false);
    // A true flag with a null parent makes parent.addView throw NullPointerException, so attaching
    // needs a real parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProductCardOptionLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.recycler_view_option_values;
      RecyclerView recyclerViewOptionValues = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewOptionValues == null) {
        break missingId;
      }

      id = R.id.recycler_view_option_values_outer;
      LinearLayout recyclerViewOptionValuesOuter = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewOptionValuesOuter == null) {
        break missingId;
      }

      id = R.id.spinner_option;
      TextView spinnerOption = ViewBindings.findChildViewById(rootView, id);
      if (spinnerOption == null) {
        break missingId;
      }

      id = R.id.spinner_option_border_text;
      TextView spinnerOptionBorderText = ViewBindings.findChildViewById(rootView, id);
      if (spinnerOptionBorderText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a ConstraintLayout, even when
      // all four children were found.
      return new ProductCardOptionLayoutBinding((ConstraintLayout) rootView, recyclerViewOptionValues,
          recyclerViewOptionValuesOuter, spinnerOption, spinnerOptionBorderText);
    }
    // Example: if spinner_option is absent, id still holds R.id.spinner_option at the break, so
    // that name is reported even when spinner_option_border_text is absent too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
