/*
 * Wraps the edit-caption layout in typed fields: title and caption text inputs, a ComposeView for
 * categories, category and character-count labels, a post image, separator and spacer views, an
 * inner ConstraintLayout and the included toolbar. inflate loads the layout resource and hands the
 * root to bind. bind checks twelve children by id in a fixed order and wraps the include in its
 * own binding. It returns the binding only when all twelve are found; otherwise it throws a
 * NullPointerException naming the first missing id.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public final class PubFragmentEditCaptionLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputEditText captionText;

  @NonNull
  public final ComposeView categoriesLayout;

  @NonNull
  public final TextView categoryDescription;

  @NonNull
  public final TextView categoryTitle;

  @NonNull
  public final TextView characterCount;

  @NonNull
  public final View editCaptionSeparator;

  /**
   * Holds the child whose id is layout. The constructor parameter is named layout, but the value
   * is stored and read under this field name.
   */
  @NonNull
  public final ConstraintLayout layout_2;

  @NonNull
  public final TextView noImageText;

  @NonNull
  public final RsGlideImageView postImage;

  @NonNull
  public final View spacer;

  @NonNull
  public final TextInputEditText titleText;

  /**
   * The include wrapped in its binding type; callers reach the toolbar's children through it.
   */
  @NonNull
  public final PubIncludeToolbarLayoutBinding toolbarInclude;

  /**
   * The root itself, not a child: bind casts rootView into this, so it is the same object
   * getRoot() returns.
   */
  @NonNull
  public final ConstraintLayout topLayout;

  private PubFragmentEditCaptionLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText captionText, @NonNull ComposeView categoriesLayout,
      @NonNull TextView categoryDescription, @NonNull TextView categoryTitle,
      @NonNull TextView characterCount, @NonNull View editCaptionSeparator,
      @NonNull ConstraintLayout layout, @NonNull TextView noImageText,
      @NonNull RsGlideImageView postImage, @NonNull View spacer,
      @NonNull TextInputEditText titleText, @NonNull PubIncludeToolbarLayoutBinding toolbarInclude,
      @NonNull ConstraintLayout topLayout) {
    this.rootView = rootView;
    this.captionText = captionText;
    this.categoriesLayout = categoriesLayout;
    this.categoryDescription = categoryDescription;
    this.categoryTitle = categoryTitle;
    this.characterCount = characterCount;
    this.editCaptionSeparator = editCaptionSeparator;
    // The parameter name differs from the field, so the child with id layout is read as layout_2.
    this.layout_2 = layout;
    this.noImageText = noImageText;
    this.postImage = postImage;
    this.spacer = spacer;
    this.titleText = titleText;
    this.toolbarInclude = toolbarInclude;
    this.topLayout = topLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PubFragmentEditCaptionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the caller adds the returned root to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PubFragmentEditCaptionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false. When requested, attaching follows through addView, which needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.pub_fragment_edit_caption_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PubFragmentEditCaptionLayoutBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id still set, so the error can name it.
    int id;
    // The lookup order fixes which id is reported when several are missing: caption_text is
    // checked first and toolbar_include last.
    missingId: {
      id = R.id.caption_text;
      TextInputEditText captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = R.id.categories_layout;
      // The generic lookup casts on assignment, so a view with this id that is not a ComposeView
      // throws ClassCastException, not the missing-view error.
      ComposeView categoriesLayout = ViewBindings.findChildViewById(rootView, id);
      if (categoriesLayout == null) {
        break missingId;
      }

      id = R.id.category_description;
      TextView categoryDescription = ViewBindings.findChildViewById(rootView, id);
      if (categoryDescription == null) {
        break missingId;
      }

      id = R.id.category_title;
      TextView categoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (categoryTitle == null) {
        break missingId;
      }

      id = R.id.character_count;
      TextView characterCount = ViewBindings.findChildViewById(rootView, id);
      if (characterCount == null) {
        break missingId;
      }

      id = R.id.edit_caption_separator;
      View editCaptionSeparator = ViewBindings.findChildViewById(rootView, id);
      if (editCaptionSeparator == null) {
        break missingId;
      }

      // A ConstraintLayout child separate from the root. Only the topLayout cast below refers to
      // the root.
      id = R.id.layout;
      ConstraintLayout layout = ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      id = R.id.no_image_text;
      TextView noImageText = ViewBindings.findChildViewById(rootView, id);
      if (noImageText == null) {
        break missingId;
      }

      id = R.id.post_image;
      RsGlideImageView postImage = ViewBindings.findChildViewById(rootView, id);
      if (postImage == null) {
        break missingId;
      }

      id = R.id.spacer;
      View spacer = ViewBindings.findChildViewById(rootView, id);
      if (spacer == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextInputEditText titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.toolbar_include;
      // Found as a plain View, since only the wrapping binding built next is stored.
      View toolbarInclude = ViewBindings.findChildViewById(rootView, id);
      if (toolbarInclude == null) {
        break missingId;
      }
      // The included root goes to the toolbar binding's bind, and its result fills the
      // toolbarInclude field.
      PubIncludeToolbarLayoutBinding binding_toolbarInclude = PubIncludeToolbarLayoutBinding.bind(toolbarInclude);

      // The root is cast only after all twelve lookups, so a root that is not a ConstraintLayout
      // passes every search before failing.
      ConstraintLayout topLayout = (ConstraintLayout) rootView;

      // The same root object fills both rootView and topLayout.
      return new PubFragmentEditCaptionLayoutBinding((ConstraintLayout) rootView, captionText,
          categoriesLayout, categoryDescription, categoryTitle, characterCount,
          editCaptionSeparator, layout, noImageText, postImage, spacer, titleText,
          binding_toolbarInclude, topLayout);
    }
    // Reached only through a break, with id still set to the failed lookup, which getResourceName
    // turns into its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
