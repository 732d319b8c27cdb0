/*
 * Binds the fragment_composable_layout, a FrameLayout root hosting a ComposeView. The root is
 * exposed twice, once through getRoot and once as composableHostFragment. bind requires only the
 * ComposeView to be found by id.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class FragmentComposableLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The same instance as rootView, since bind assigns it from the cast root rather than from a
   * lookup.
   */
  @NonNull
  public final FrameLayout composableHostFragment;

  @NonNull
  public final ComposeView composeView;

  private FragmentComposableLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout composableHostFragment, @NonNull ComposeView composeView) {
    this.rootView = rootView;
    this.composableHostFragment = composableHostFragment;
    this.composeView = composeView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentComposableLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentComposableLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching. When attachToParent is true, the root is added to parent here,
    // which needs parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_composable_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentComposableLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a failure can report which view is missing.
    int id;
    missingId: {
      // A root that is not a FrameLayout throws ClassCastException at this cast, before the
      // ComposeView lookup can run or report anything.
      FrameLayout composableHostFragment = (FrameLayout) rootView;

      id = R.id.compose_view;
      ComposeView composeView = ViewBindings.findChildViewById(rootView, id);
      if (composeView == null) {
        break missingId;
      }

      return new FragmentComposableLayoutBinding((FrameLayout) rootView, composableHostFragment,
          composeView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
