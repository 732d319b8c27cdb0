/*
 * Binds a blocking screen made of a title, a message and a button under a LinearLayout root. Both
 * inflate overloads end in bind, which looks up the button, the message and the title in that
 * order. It returns a binding only when all three exist; otherwise it throws a
 * NullPointerException naming the first absent id.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class ActivityAgeSignalsBlockBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is cast from the view given to bind, so a root that is not a
   * LinearLayout throws a ClassCastException there.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button ageSignalsBlockButton;

  @NonNull
  public final TextView ageSignalsBlockMessage;

  @NonNull
  public final TextView ageSignalsBlockTitle;

  private ActivityAgeSignalsBlockBinding(@NonNull LinearLayout rootView,
      @NonNull Button ageSignalsBlockButton, @NonNull TextView ageSignalsBlockMessage,
      @NonNull TextView ageSignalsBlockTitle) {
    this.rootView = rootView;
    this.ageSignalsBlockButton = ageSignalsBlockButton;
    this.ageSignalsBlockMessage = ageSignalsBlockMessage;
    this.ageSignalsBlockTitle = ageSignalsBlockTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no parent-derived layout parameters and is not
   * attached.
   */
  @NonNull
  public static ActivityAgeSignalsBlockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAgeSignalsBlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here whatever the flag says, so the inflater returns the layout root
    // that bind expects.
    View root = inflater.inflate(R.layout.activity_age_signals_block, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAgeSignalsBlockBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run button, then message, then title, and id holds whichever is being searched; for
    // example, if only the title is missing, id is R.id.age_signals_block_title when the break
    // happens.
    missingId: {
      id = R.id.age_signals_block_button;
      Button ageSignalsBlockButton = ViewBindings.findChildViewById(rootView, id);
      if (ageSignalsBlockButton == null) {
        break missingId;
      }

      id = R.id.age_signals_block_message;
      TextView ageSignalsBlockMessage = ViewBindings.findChildViewById(rootView, id);
      if (ageSignalsBlockMessage == null) {
        break missingId;
      }

      id = R.id.age_signals_block_title;
      TextView ageSignalsBlockTitle = ViewBindings.findChildViewById(rootView, id);
      if (ageSignalsBlockTitle == null) {
        break missingId;
      }

      // The cast to LinearLayout happens only after all children are found, so a missing child is
      // reported before a wrong root type.
      return new ActivityAgeSignalsBlockBinding((LinearLayout) rootView, ageSignalsBlockButton,
          ageSignalsBlockMessage, ageSignalsBlockTitle);
    }
    // Converts the numeric id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
