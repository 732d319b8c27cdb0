/*
 * Binds the video-trim screen: a terms checkbox, a guideline, an included toolbar and the trimmer
 * view, all inside a ConstraintLayout root. bind checks the children in order, wraps the toolbar
 * include in its own binding, and treats the root itself as trimmerLayout. A missing child ends
 * binding with an exception that names its id. A layout root of the wrong type ends it with a
 * ClassCastException.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.publisher_flow.videotrimmer.K4LVideoTrimmer;

public final class PubFragmentVideoTrimBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox checkboxTerms;

  @NonNull
  public final Guideline horizontalGuide;

  @NonNull
  public final PubIncludeToolbarLayoutBinding toolbarInclude;

  /**
   * The same object as rootView, exposed under the layout's id name.
   */
  @NonNull
  public final ConstraintLayout trimmerLayout;

  @NonNull
  public final K4LVideoTrimmer trimmerView;

  private PubFragmentVideoTrimBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox checkboxTerms, @NonNull Guideline horizontalGuide,
      @NonNull PubIncludeToolbarLayoutBinding toolbarInclude,
      @NonNull ConstraintLayout trimmerLayout, @NonNull K4LVideoTrimmer trimmerView) {
    this.rootView = rootView;
    this.checkboxTerms = checkboxTerms;
    this.horizontalGuide = horizontalGuide;
    this.toolbarInclude = toolbarInclude;
    this.trimmerLayout = trimmerLayout;
    this.trimmerView = trimmerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubFragmentVideoTrimBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubFragmentVideoTrimBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so that a given parent still supplies layout params. A null parent with
    // attachToParent set to true makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.pub_fragment_video_trim, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubFragmentVideoTrimBinding bind(@NonNull View rootView) {
    // Set before each lookup, so a break leaves the id of the first missing view for the message.
    int id;
    missingId: {
      id = R.id.checkbox_terms;
      CheckBox checkboxTerms = ViewBindings.findChildViewById(rootView, id);
      if (checkboxTerms == null) {
        break missingId;
      }

      id = R.id.horizontal_guide;
      Guideline horizontalGuide = ViewBindings.findChildViewById(rootView, id);
      if (horizontalGuide == null) {
        break missingId;
      }

      id = R.id.toolbar_include;
      View toolbarInclude = ViewBindings.findChildViewById(rootView, id);
      if (toolbarInclude == null) {
        break missingId;
      }
      // The toolbar include is bound through its own binding, which throws with its own inner id
      // if one of its views is missing.
      PubIncludeToolbarLayoutBinding binding_toolbarInclude = PubIncludeToolbarLayoutBinding.bind(toolbarInclude);

      // The root is reused as trimmerLayout. This cast runs before the trimmer_view lookup, so a
      // root of another type fails with ClassCastException rather than the missing-view message.
      ConstraintLayout trimmerLayout = (ConstraintLayout) rootView;

      id = R.id.trimmer_view;
      K4LVideoTrimmer trimmerView = ViewBindings.findChildViewById(rootView, id);
      if (trimmerView == null) {
        break missingId;
      }

      return new PubFragmentVideoTrimBinding((ConstraintLayout) rootView, checkboxTerms,
          horizontalGuide, binding_toolbarInclude, trimmerLayout, trimmerView);
    }
    // Reached only through a break. getResourceName converts the id into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
