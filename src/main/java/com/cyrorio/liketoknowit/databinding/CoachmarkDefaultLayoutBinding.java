package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

/**
 * Binding class for the view hierarchy specified by the {@code coachmark_default_layout} layout file.
 */
@SuppressWarnings("unused")
public final class CoachmarkDefaultLayoutBinding implements ViewBinding {
  /**
   * The hierarchy root UI view controlled by this binding. {@link #getRoot} conforms to this value.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * ID {@code message}: {@link AppCompatTextView}.
   */
  @NonNull
  public final AppCompatTextView message;

  /**
   * ID {@code ok_button}: {@link AppCompatTextView}.
   */
  @NonNull
  public final AppCompatTextView okButton;

  /**
   * ID {@code separator}.
   */
  @NonNull
  public final View separator;

  /**
   * ID {@code title}: {@link AppCompatTextView}.
   */
  @NonNull
  public final AppCompatTextView title;

  private CoachmarkDefaultLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView message, @NonNull AppCompatTextView okButton,
      @NonNull View separator, @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.message = message;
    this.okButton = okButton;
    this.separator = separator;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate the layout hierarchy specified in the file from which this class is generated.
   *
   * @param inflater The layout inflater used to inflate the XML layout into the file hierarchy.
   * @return A newly created instance of the binding class for the layout.
   */
  @NonNull
  public static CoachmarkDefaultLayoutBinding inflate(@NonNull LayoutInflater inflater) {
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
  public static CoachmarkDefaultLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout params from it; attaching is left to the
    // next step so that false never adds the view.
    View root = inflater.inflate(R.layout.coachmark_default_layout, parent, false);
    // With attachToParent true and parent null this throws a NullPointerException, so callers must
    // pass a parent whenever they ask to attach.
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
  public static CoachmarkDefaultLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before checking, so a break out of this block leaves id naming the first
    // view that was not found.
    missingId: {
      id = R.id.message;
      AppCompatTextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.ok_button;
      AppCompatTextView okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; binding any other view throws
      // ClassCastException instead of the missing-view error.
      return new CoachmarkDefaultLayoutBinding((ConstraintLayout) rootView, message, okButton,
          separator, title);
    }
    // Reached only on a missing child; the resource name makes the message readable, for example
    // "pkg:id/title" rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
