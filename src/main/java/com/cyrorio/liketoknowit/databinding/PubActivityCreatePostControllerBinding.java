/*
 * Gives typed access to the two FragmentContainerView hosts in
 * pub_activity_create_post_controller, under a FrameLayout root. inflate inflates detached and
 * then calls bind. bind requires both containers among the root's descendants, checking
 * bottom_fragment_container before fragment_container. It throws naming the first one missing, and
 * the binding is built only when both exist.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class PubActivityCreatePostControllerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FragmentContainerView bottomFragmentContainer;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  /**
   * Private, so bind is the only way to get an instance, and it passes non-null containers.
   */
  private PubActivityCreatePostControllerBinding(@NonNull FrameLayout rootView,
      @NonNull FragmentContainerView bottomFragmentContainer,
      @NonNull FragmentContainerView fragmentContainer) {
    this.rootView = rootView;
    this.bottomFragmentContainer = bottomFragmentContainer;
    this.fragmentContainer = fragmentContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubActivityCreatePostControllerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubActivityCreatePostControllerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the inflater returns the layout's own root. bind later casts that root
    // to FrameLayout, and addView attaches it. A null parent with attachToParent true throws at
    // addView.
    View root = inflater.inflate(R.layout.pub_activity_create_post_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubActivityCreatePostControllerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If bottom_fragment_container is missing, the break happens with id still set to it, so
    // fragment_container is never checked.
    missingId: {
      id = R.id.bottom_fragment_container;
      FragmentContainerView bottomFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomFragmentContainer == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // The cast happens only after both lookups succeed. A root that is not a FrameLayout throws
      // a ClassCastException instead of the missing-id error.
      return new PubActivityCreatePostControllerBinding((FrameLayout) rootView,
          bottomFragmentContainer, fragmentContainer);
    }
    // getResourceName turns the failing int id into a "package:id/entry" name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
