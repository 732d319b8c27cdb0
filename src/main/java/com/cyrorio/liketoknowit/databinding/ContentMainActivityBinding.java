package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.cyrorio.liketoknowit.R;

/**
 * Binding class for the view hierarchy specified by the {@code content_main_activity} layout file.
 */
@SuppressWarnings("unused")
public final class ContentMainActivityBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * ID {@code content_main_activity}: {@link FrameLayout}.
   */
  @NonNull
  public final FrameLayout contentMainActivity;

  private ContentMainActivityBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout contentMainActivity) {
    this.rootView = rootView;
    this.contentMainActivity = contentMainActivity;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate the layout hierarchy specified in the file from which this class is generated.
   *
   * @param inflater The layout inflater used to inflate the XML layout into the file hierarchy.
   * @return A newly created instance of the binding class for the layout.
   */
  @NonNull
  public static ContentMainActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflate the layout hierarchy specified in the file from which this class is generated. Use
   * this version if the layout file is inflated in a view hierarchy parent and a reference to that
   * parent is needed.
   *
   * @param inflater The layout inflater used to inflate the XML layout into the file hierarchy.
   * @param parent A parent view that will have the newly inflated file hierarchy added to it.
   * @param attachToParent Optionally add the newly inflated layout file to the {@code parent} view.
   * @return A newly created instance of the binding class for the layout.
   */
  @NonNull
  public static ContentMainActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching is the separate step below.
    View root = inflater.inflate(R.layout.content_main_activity, parent, false);
    // A null parent with attachToParent true throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Bind the inflated {@link View} into this binding object.
   *
   * @param rootView The file view hierarchy inflated from the layout file that this binding object
   *     will bind to view fields.
   * @return A newly created and initialized instance of the binding class for the layout.
   */
  @NonNull
  public static ContentMainActivityBinding bind(@NonNull View rootView) {
    // The layout declares no child views to look up, so the only check left is on the root itself.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // content_main_activity is the root's own ID, so both fields hold the same FrameLayout; any
    // other root type throws ClassCastException.
    return new ContentMainActivityBinding((FrameLayout) rootView, (FrameLayout) rootView);
  }
}
