/*
 * Wraps the edit-about-you layout, a ConstraintLayout root, in typed fields for the about-you text
 * field and its header, a character-count label, heading texts, a headings row and a separator.
 * inflate loads the layout resource and passes the root to bind. bind looks up each of the eight
 * children by id in a fixed order and builds the binding only when all are present. If one is
 * absent, the lookups stop and a NullPointerException names its resource id.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class PubFragmentEditAboutYouLayoutBinding implements ViewBinding {
  /**
   * Not looked up: bind casts the passed view to ConstraintLayout when it builds the binding, and
   * getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * An editable field. characterCount is a separate TextView, and nothing in this class links the
   * two.
   */
  @NonNull
  public final EditText aboutYouText;

  @NonNull
  public final TextView aboutYouTextHeader;

  @NonNull
  public final TextView centerText;

  @NonNull
  public final TextView characterCount;

  @NonNull
  public final View headerSeparator;

  @NonNull
  public final RelativeLayout headings;

  @NonNull
  public final TextView leftText;

  @NonNull
  public final TextView rightText;

  private PubFragmentEditAboutYouLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText aboutYouText, @NonNull TextView aboutYouTextHeader,
      @NonNull TextView centerText, @NonNull TextView characterCount,
      @NonNull View headerSeparator, @NonNull RelativeLayout headings, @NonNull TextView leftText,
      @NonNull TextView rightText) {
    this.rootView = rootView;
    this.aboutYouText = aboutYouText;
    this.aboutYouTextHeader = aboutYouTextHeader;
    this.centerText = centerText;
    this.characterCount = characterCount;
    this.headerSeparator = headerSeparator;
    this.headings = headings;
    this.leftText = leftText;
    this.rightText = rightText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubFragmentEditAboutYouLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubFragmentEditAboutYouLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching is done by hand below, and only when
    // requested, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.pub_fragment_edit_about_you_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubFragmentEditAboutYouLayoutBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id still set, so the error can name it.
    int id;
    // The first missing child in this order is the one reported: about_you_text is checked first
    // and right_text last.
    missingId: {
      id = R.id.about_you_text;
      EditText aboutYouText = ViewBindings.findChildViewById(rootView, id);
      if (aboutYouText == null) {
        break missingId;
      }

      id = R.id.about_you_text_header;
      TextView aboutYouTextHeader = ViewBindings.findChildViewById(rootView, id);
      if (aboutYouTextHeader == null) {
        break missingId;
      }

      id = R.id.center_text;
      TextView centerText = ViewBindings.findChildViewById(rootView, id);
      if (centerText == null) {
        break missingId;
      }

      id = R.id.character_count;
      TextView characterCount = ViewBindings.findChildViewById(rootView, id);
      if (characterCount == null) {
        break missingId;
      }

      id = R.id.header_separator;
      View headerSeparator = ViewBindings.findChildViewById(rootView, id);
      if (headerSeparator == null) {
        break missingId;
      }

      id = R.id.headings;
      RelativeLayout headings = ViewBindings.findChildViewById(rootView, id);
      if (headings == null) {
        break missingId;
      }

      id = R.id.left_text;
      TextView leftText = ViewBindings.findChildViewById(rootView, id);
      if (leftText == null) {
        break missingId;
      }

      id = R.id.right_text;
      TextView rightText = ViewBindings.findChildViewById(rootView, id);
      if (rightText == null) {
        break missingId;
      }

      // This is the only root cast, made after every lookup, so a root of the wrong class fails
      // with ClassCastException only once all eight children have been found.
      return new PubFragmentEditAboutYouLayoutBinding((ConstraintLayout) rootView, aboutYouText,
          aboutYouTextHeader, centerText, characterCount, headerSeparator, headings, leftText,
          rightText);
    }
    // Reached only through a break, and getResourceName resolves the failed id into a readable
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
