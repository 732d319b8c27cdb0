package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

/**
 * Binding class for the view hierarchy specified by the {@code create_a_new_collection_layout} layout file.
 */
@SuppressWarnings("unused")
public final class CreateANewCollectionLayoutBinding implements ViewBinding {
  /**
   * The hierarchy root UI view controlled by this binding. {@link #getRoot} conforms to this value.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * ID {@code collection_name_input}: {@link EditText}.
   */
  @NonNull
  public final EditText collectionNameInput;

  /**
   * The same object as rootView, since create_a_new_collection_layout is the root's own ID.
   */
  @NonNull
  public final ConstraintLayout createANewCollectionLayout;

  /**
   * ID {@code create_collection_button}: {@link TextView}.
   */
  @NonNull
  public final TextView createCollectionButton;

  /**
   * ID {@code popular_ideas_header}: {@link TextView}.
   */
  @NonNull
  public final TextView popularIdeasHeader;

  /**
   * ID {@code recycler_view}: {@link RecyclerView}.
   */
  @NonNull
  public final RecyclerView recyclerView;

  /**
   * ID {@code toolbar}: {@link ToolbarLayoutBinding}.
   */
  @NonNull
  public final ToolbarLayoutBinding toolbar;

  /**
   * ID {@code top_separator}.
   */
  @NonNull
  public final View topSeparator;

  private CreateANewCollectionLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText collectionNameInput,
      @NonNull ConstraintLayout createANewCollectionLayout,
      @NonNull TextView createCollectionButton, @NonNull TextView popularIdeasHeader,
      @NonNull RecyclerView recyclerView, @NonNull ToolbarLayoutBinding toolbar,
      @NonNull View topSeparator) {
    this.rootView = rootView;
    this.collectionNameInput = collectionNameInput;
    this.createANewCollectionLayout = createANewCollectionLayout;
    this.createCollectionButton = createCollectionButton;
    this.popularIdeasHeader = popularIdeasHeader;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
    this.topSeparator = topSeparator;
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
  public static CreateANewCollectionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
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
  public static CreateANewCollectionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only; the view is added below only when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.create_a_new_collection_layout, parent, false);
    // Attaching with a null parent throws a NullPointerException.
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
  public static CreateANewCollectionLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each id is assigned before its lookup, so a break leaves id naming the first missing view
    // for the error below.
    missingId: {
      id = R.id.collection_name_input;
      EditText collectionNameInput = ViewBindings.findChildViewById(rootView, id);
      if (collectionNameInput == null) {
        break missingId;
      }

      // The root carries this ID itself, so it is cast rather than searched for, and it can never
      // be null.
      ConstraintLayout createANewCollectionLayout = (ConstraintLayout) rootView;

      id = R.id.create_collection_button;
      TextView createCollectionButton = ViewBindings.findChildViewById(rootView, id);
      if (createCollectionButton == null) {
        break missingId;
      }

      id = R.id.popular_ideas_header;
      TextView popularIdeasHeader = ViewBindings.findChildViewById(rootView, id);
      if (popularIdeasHeader == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar ID marks an included layout. Its own binding is built from the found view and
      // may throw for views missing inside the include, before the remaining lookups here run.
      ToolbarLayoutBinding binding_toolbar = ToolbarLayoutBinding.bind(toolbar);

      id = R.id.top_separator;
      View topSeparator = ViewBindings.findChildViewById(rootView, id);
      if (topSeparator == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or the cast throws ClassCastException.
      return new CreateANewCollectionLayoutBinding((ConstraintLayout) rootView, collectionNameInput,
          createANewCollectionLayout, createCollectionButton, popularIdeasHeader, recyclerView,
          binding_toolbar, topSeparator);
    }
    // Reports only the first missing ID in lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
