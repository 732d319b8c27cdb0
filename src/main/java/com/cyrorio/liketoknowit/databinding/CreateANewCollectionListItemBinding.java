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

/**
 * Binding class for the view hierarchy specified by the {@code create_a_new_collection_list_item} layout file.
 */
@SuppressWarnings("unused")
public final class CreateANewCollectionListItemBinding implements ViewBinding {
  /**
   * The hierarchy root UI view controlled by this binding. {@link #getRoot} conforms to this value.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * ID {@code suggested_collection_name}: {@link TextView}.
   */
  @NonNull
  public final TextView suggestedCollectionName;

  private CreateANewCollectionListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView suggestedCollectionName) {
    this.rootView = rootView;
    this.suggestedCollectionName = suggestedCollectionName;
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
  public static CreateANewCollectionListItemBinding inflate(@NonNull LayoutInflater inflater) {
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
  public static CreateANewCollectionListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params only; attaching is handled by the explicit step below.
    View root = inflater.inflate(R.layout.create_a_new_collection_list_item, parent, false);
    // attachToParent true with a null parent throws a NullPointerException.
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
  public static CreateANewCollectionListItemBinding bind(@NonNull View rootView) {
    int id;
    // The id is set before the lookup so the failure path can name the missing view.
    missingId: {
      id = R.id.suggested_collection_name;
      TextView suggestedCollectionName = ViewBindings.findChildViewById(rootView, id);
      if (suggestedCollectionName == null) {
        break missingId;
      }

      // The root is assumed to be a ConstraintLayout; any other type throws ClassCastException.
      return new CreateANewCollectionListItemBinding((ConstraintLayout) rootView,
          suggestedCollectionName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message includes the resource name, so it points to the view in the layout file.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
