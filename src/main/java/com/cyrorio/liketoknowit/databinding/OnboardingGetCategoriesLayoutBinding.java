/*
 * Holds typed references to the views of the onboarding category layout, whose root is a
 * ScrollView. Callers either inflate the layout with one of the two inflate overloads or pass an
 * already inflated root to bind. Both paths end in bind, which looks up nineteen child views by
 * id, throws as soon as one is missing, and only then calls the private constructor. After that
 * the instance only stores the references and returns the root through getRoot. The views it holds
 * are the same objects that live in the root's hierarchy.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class OnboardingGetCategoriesLayoutBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; it is the view that bind received, cast to
   * ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final View bottomSpacer;

  @NonNull
  public final View bottomSpacer2;

  @NonNull
  public final TextView description;

  /**
   * The twelve category TextViews are declared in alphabetical order of their names, not numeric
   * order, so eighthCategory comes before firstCategory here, in the constructor and in bind.
   */
  @NonNull
  public final TextView eighthCategory;

  @NonNull
  public final TextView eleventhCategory;

  @NonNull
  public final TextView fifthCategory;

  /**
   * The finish control is typed as TextView, so callers see only TextView methods on it.
   */
  @NonNull
  public final TextView finishButton;

  @NonNull
  public final TextView firstCategory;

  @NonNull
  public final TextView fourthCategory;

  @NonNull
  public final TextView heading;

  @NonNull
  public final CardView inputBlock;

  /**
   * A ConstraintLayout Guideline is bound like any other view, so if the layout lacks
   * midway_guideline, bind throws just as it does for a missing text view.
   */
  @NonNull
  public final Guideline midwayGuideline;

  @NonNull
  public final TextView ninthCategory;

  @NonNull
  public final TextView secondCategory;

  @NonNull
  public final TextView seventhCategory;

  @NonNull
  public final TextView sixthCategory;

  @NonNull
  public final TextView tenthCategory;

  @NonNull
  public final TextView thirdCategory;

  @NonNull
  public final TextView twelfthCategory;

  /**
   * Only bind calls this, after every lookup succeeded, so no argument is null. Most parameters
   * share the TextView type, so swapping two arguments would still compile and would silently wire
   * one category field to another view. The argument order in bind must match this parameter list
   * exactly.
   */
  private OnboardingGetCategoriesLayoutBinding(@NonNull ScrollView rootView,
      @NonNull View bottomSpacer, @NonNull View bottomSpacer2, @NonNull TextView description,
      @NonNull TextView eighthCategory, @NonNull TextView eleventhCategory,
      @NonNull TextView fifthCategory, @NonNull TextView finishButton,
      @NonNull TextView firstCategory, @NonNull TextView fourthCategory,
      @NonNull TextView heading, @NonNull CardView inputBlock, @NonNull Guideline midwayGuideline,
      @NonNull TextView ninthCategory, @NonNull TextView secondCategory,
      @NonNull TextView seventhCategory, @NonNull TextView sixthCategory,
      @NonNull TextView tenthCategory, @NonNull TextView thirdCategory,
      @NonNull TextView twelfthCategory) {
    this.rootView = rootView;
    this.bottomSpacer = bottomSpacer;
    this.bottomSpacer2 = bottomSpacer2;
    this.description = description;
    this.eighthCategory = eighthCategory;
    this.eleventhCategory = eleventhCategory;
    this.fifthCategory = fifthCategory;
    this.finishButton = finishButton;
    this.firstCategory = firstCategory;
    this.fourthCategory = fourthCategory;
    this.heading = heading;
    this.inputBlock = inputBlock;
    this.midwayGuideline = midwayGuideline;
    this.ninthCategory = ninthCategory;
    this.secondCategory = secondCategory;
    this.seventhCategory = seventhCategory;
    this.sixthCategory = sixthCategory;
    this.tenthCategory = tenthCategory;
    this.thirdCategory = thirdCategory;
    this.twelfthCategory = twelfthCategory;
  }

  /**
   * Returns the ScrollView that was passed to bind; adding it to a parent or window is what makes
   * the bound views visible.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root's layout_ attributes are not turned into layout params;
   * the caller must attach the returned root itself.
   */
  @NonNull
  public static OnboardingGetCategoriesLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passes parent to the inflater only to build matching layout params, with attach false, and
   * then adds the root by hand when attachToParent is true. In that case parent must be non-null.
   */
  @NonNull
  public static OnboardingGetCategoriesLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.onboarding_get_categories_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths go through bind, so a layout missing any required id fails at inflation
    // time rather than at the first use of a field.
    return bind(root);
  }

  @NonNull
  public static OnboardingGetCategoriesLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // Checks run in the same alphabetical order as the fields. If both fifth_category and
    // twelfth_category were missing, the checks stop at fifth_category and the exception names
    // only that id.
    missingId: {
      id = R.id.bottom_spacer;
      View bottomSpacer = ViewBindings.findChildViewById(rootView, id);
      if (bottomSpacer == null) {
        break missingId;
      }

      id = R.id.bottom_spacer2;
      View bottomSpacer2 = ViewBindings.findChildViewById(rootView, id);
      if (bottomSpacer2 == null) {
        break missingId;
      }

      id = R.id.description;
      // The generic result is cast to TextView on assignment, so a view of another class under
      // this id fails with ClassCastException, not with the missing-view error below.
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.eighth_category;
      TextView eighthCategory = ViewBindings.findChildViewById(rootView, id);
      if (eighthCategory == null) {
        break missingId;
      }

      id = R.id.eleventh_category;
      TextView eleventhCategory = ViewBindings.findChildViewById(rootView, id);
      if (eleventhCategory == null) {
        break missingId;
      }

      id = R.id.fifth_category;
      TextView fifthCategory = ViewBindings.findChildViewById(rootView, id);
      if (fifthCategory == null) {
        break missingId;
      }

      id = R.id.finish_button;
      TextView finishButton = ViewBindings.findChildViewById(rootView, id);
      if (finishButton == null) {
        break missingId;
      }

      id = R.id.first_category;
      TextView firstCategory = ViewBindings.findChildViewById(rootView, id);
      if (firstCategory == null) {
        break missingId;
      }

      id = R.id.fourth_category;
      TextView fourthCategory = ViewBindings.findChildViewById(rootView, id);
      if (fourthCategory == null) {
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

      id = R.id.midway_guideline;
      Guideline midwayGuideline = ViewBindings.findChildViewById(rootView, id);
      if (midwayGuideline == null) {
        break missingId;
      }

      id = R.id.ninth_category;
      TextView ninthCategory = ViewBindings.findChildViewById(rootView, id);
      if (ninthCategory == null) {
        break missingId;
      }

      id = R.id.second_category;
      TextView secondCategory = ViewBindings.findChildViewById(rootView, id);
      if (secondCategory == null) {
        break missingId;
      }

      id = R.id.seventh_category;
      TextView seventhCategory = ViewBindings.findChildViewById(rootView, id);
      if (seventhCategory == null) {
        break missingId;
      }

      id = R.id.sixth_category;
      TextView sixthCategory = ViewBindings.findChildViewById(rootView, id);
      if (sixthCategory == null) {
        break missingId;
      }

      id = R.id.tenth_category;
      TextView tenthCategory = ViewBindings.findChildViewById(rootView, id);
      if (tenthCategory == null) {
        break missingId;
      }

      id = R.id.third_category;
      TextView thirdCategory = ViewBindings.findChildViewById(rootView, id);
      if (thirdCategory == null) {
        break missingId;
      }

      id = R.id.twelfth_category;
      TextView twelfthCategory = ViewBindings.findChildViewById(rootView, id);
      if (twelfthCategory == null) {
        break missingId;
      }

      // Reached only when every lookup found a view; the cast throws ClassCastException if
      // rootView is not a ScrollView.
      return new OnboardingGetCategoriesLayoutBinding((ScrollView) rootView, bottomSpacer,
          bottomSpacer2, description, eighthCategory, eleventhCategory, fifthCategory, finishButton,
          firstCategory, fourthCategory, heading, inputBlock, midwayGuideline, ninthCategory,
          secondCategory, seventhCategory, sixthCategory, tenthCategory, thirdCategory,
          twelfthCategory);
    }
    // Reached only through a break, with id holding the first id that was not found.
    // getResourceName turns it into a readable name ending in, for example, id/heading, which goes
    // into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
