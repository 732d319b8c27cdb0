/*
 * Binds a layout whose root is itself a ViewPager, so there are no children to look up; inflate
 * builds it and bind wraps it, with both fields holding the same pager.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.cyrorio.liketoknowit.R;

public final class FragmentSuggestedContainerLayoutBinding implements ViewBinding {
  @NonNull
  private final ViewPager rootView;

  @NonNull
  public final ViewPager viewPager;

  private FragmentSuggestedContainerLayoutBinding(@NonNull ViewPager rootView,
      @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ViewPager getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSuggestedContainerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSuggestedContainerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent, since the view is added by hand after inflating
    // detached.
    View root = inflater.inflate(R.layout.fragment_suggested_container_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSuggestedContainerLayoutBinding bind(@NonNull View rootView) {
    // Without this check, a null root would pass both casts unharmed and be stored in both fields;
    // here it fails at once with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException here, and the same object then fills both
    // fields.
    ViewPager viewPager = (ViewPager) rootView;
    return new FragmentSuggestedContainerLayoutBinding((ViewPager) rootView, viewPager);
  }
}
