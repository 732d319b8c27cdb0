/*
 * Holds typed references to the six TextViews of the report_post_dialog_layout resource and to its
 * ConstraintLayout root, so callers reach them without repeated lookups. Callers either inflate
 * the layout through one of the two inflate methods, which both end in bind, or pass an existing
 * view tree straight to bind. bind looks up each child by id in a fixed order and throws on the
 * first one that is absent, naming its resource, so a partly filled instance is never returned.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

public final class ReportPostDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView hateButton;

  @NonNull
  public final TextView ipButton;

  @NonNull
  public final TextView nudityButton;

  @NonNull
  public final TextView spamButton;

  @NonNull
  public final TextView tosButton;

  @NonNull
  public final TextView violenceButton;

  private ReportPostDialogLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView hateButton, @NonNull TextView ipButton, @NonNull TextView nudityButton,
      @NonNull TextView spamButton, @NonNull TextView tosButton,
      @NonNull TextView violenceButton) {
    this.rootView = rootView;
    this.hateButton = hateButton;
    this.ipButton = ipButton;
    this.nudityButton = nudityButton;
    this.spamButton = spamButton;
    this.tosButton = tosButton;
    this.violenceButton = violenceButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReportPostDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReportPostDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value the inflated layout root; with true, inflate would
    // return parent instead, and bind would then cast and search the wrong view.
    View root = inflater.inflate(R.layout.report_post_dialog_layout, parent, false);
    if (attachToParent) {
      // parent is nullable, but attachToParent true with a null parent fails here with a
      // NullPointerException, so true must always be paired with a real parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReportPostDialogLayoutBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets every failed lookup break to one shared error path; id always holds
    // the last id tried, which is the one reported.
    missingId: {
      id = R.id.hate_button;
      TextView hateButton = ViewBindings.findChildViewById(rootView, id);
      if (hateButton == null) {
        break missingId;
      }

      id = R.id.ip_button;
      TextView ipButton = ViewBindings.findChildViewById(rootView, id);
      if (ipButton == null) {
        break missingId;
      }

      id = R.id.nudity_button;
      TextView nudityButton = ViewBindings.findChildViewById(rootView, id);
      if (nudityButton == null) {
        break missingId;
      }

      id = R.id.spam_button;
      TextView spamButton = ViewBindings.findChildViewById(rootView, id);
      if (spamButton == null) {
        break missingId;
      }

      id = R.id.tos_button;
      TextView tosButton = ViewBindings.findChildViewById(rootView, id);
      if (tosButton == null) {
        break missingId;
      }

      id = R.id.violence_button;
      TextView violenceButton = ViewBindings.findChildViewById(rootView, id);
      if (violenceButton == null) {
        break missingId;
      }

      // The cast needs the bound view to be this layout's ConstraintLayout root; any other view
      // class fails here with ClassCastException.
      return new ReportPostDialogLayoutBinding((ConstraintLayout) rootView, hateButton, ipButton,
          nudityButton, spamButton, tosButton, violenceButton);
    }
    // getResourceName turns the numeric id into its package:type/name form, so a missing
    // R.id.spam_button yields a message ending in id/spam_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
