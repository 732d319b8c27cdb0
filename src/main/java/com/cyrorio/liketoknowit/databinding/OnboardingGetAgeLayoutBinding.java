/*
 * Binds the onboarding_get_age_layout, whose root is a ScrollView rather than a ConstraintLayout,
 * so getRoot and the cast in bind use ScrollView. The binding holds ten child views: an EditText
 * age input, a CardView input block, an ImageView clear button, a bottom spacer and six TextViews,
 * among them next and skip buttons and an error line. inflate builds the tree detached, optionally
 * attaches it, and calls bind, which looks up every child in alphabetical id order and throws on
 * the first one missing.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class OnboardingGetAgeLayoutBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText ageInput;

  @NonNull
  public final View bottomSpacer;

  @NonNull
  public final ImageView clearButton;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView error;

  @NonNull
  public final TextView heading;

  @NonNull
  public final CardView inputBlock;

  @NonNull
  public final TextView nextButton;

  @NonNull
  public final TextView skipButton;

  @NonNull
  public final TextView yourAge;

  private OnboardingGetAgeLayoutBinding(@NonNull ScrollView rootView,
      @NonNull EditText ageInput, @NonNull View bottomSpacer, @NonNull ImageView clearButton,
      @NonNull TextView description, @NonNull TextView error, @NonNull TextView heading,
      @NonNull CardView inputBlock, @NonNull TextView nextButton, @NonNull TextView skipButton,
      @NonNull TextView yourAge) {
    this.rootView = rootView;
    this.ageInput = ageInput;
    this.bottomSpacer = bottomSpacer;
    this.clearButton = clearButton;
    this.description = description;
    this.error = error;
    this.heading = heading;
    this.inputBlock = inputBlock;
    this.nextButton = nextButton;
    this.skipButton = skipButton;
    this.yourAge = yourAge;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingGetAgeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnboardingGetAgeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so root is the ScrollView itself; with true, inflate would return the
    // parent and the cast in bind would fail.
    View root = inflater.inflate(R.layout.onboarding_get_age_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingGetAgeLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups follow alphabetical id order and the first null breaks out with id set to that view,
    // so a missing heading is reported even when your_age is also missing.
    missingId: {
      id = R.id.age_input;
      // Each lookup assigns into a concrete widget type, so a view with the right id but another
      // class throws ClassCastException instead of being reported as missing.
      EditText ageInput = ViewBindings.findChildViewById(rootView, id);
      if (ageInput == null) {
        break missingId;
      }

      id = R.id.bottom_spacer;
      // bottom_spacer is the only child typed as plain View, so any view class is accepted for it.
      View bottomSpacer = ViewBindings.findChildViewById(rootView, id);
      if (bottomSpacer == null) {
        break missingId;
      }

      id = R.id.clear_button;
      ImageView clearButton = ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.error;
      TextView error = ViewBindings.findChildViewById(rootView, id);
      if (error == null) {
        break missingId;
      }

      id = R.id.heading;
      TextView heading = ViewBindings.findChildViewById(rootView, id);
      if (heading == null) {
        break missingId;
      }

      id = R.id.input_block;
      CardView inputBlock = ViewBindings.findChildViewById(rootView, id);
      if (inputBlock == null) {
        break missingId;
      }

      id = R.id.next_button;
      TextView nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.skip_button;
      TextView skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      id = R.id.your_age;
      TextView yourAge = ViewBindings.findChildViewById(rootView, id);
      if (yourAge == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order; reordering one without the other would
      // swap same-typed fields, such as nextButton and skipButton, without a compile error.
      return new OnboardingGetAgeLayoutBinding((ScrollView) rootView, ageInput, bottomSpacer,
          clearButton, description, error, heading, inputBlock, nextButton, skipButton, yourAge);
    }
    // id still holds the first missing view's id, for example R.id.error when description was
    // found but error was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
