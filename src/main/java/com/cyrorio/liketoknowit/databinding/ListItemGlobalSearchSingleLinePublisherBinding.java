/*
 * Declares the publisher row binding that list code works with: the avatar, name, follow button
 * and root fields, plus the mViewModel variable the subclass binds. setViewModel is abstract so
 * the subclass can register the model for change callbacks and mark its bits dirty when a model is
 * set. The static inflate and bind factories all go through ViewDataBinding with the
 * list_item_global_search_single_line_publisher layout id. Those without a component use
 * DataBindingUtil's default.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.search.globalsearch.PublisherSingleLineItemViewModel;
import com.cyrorio.liketoknowit.widgets.FollowButton;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

/**
 * Base binding for list_item_global_search_single_line_publisher: one publisher row (avatar, name,
 * follow button) bound to a PublisherSingleLineItemViewModel.
 */
public abstract class ListItemGlobalSearchSingleLinePublisherBinding extends ViewDataBinding {
  @NonNull
  public final RsGlideImageView avatarView;

  @NonNull
  public final TextView displayNameField;

  @NonNull
  public final FollowButton followButton;

  @NonNull
  public final ConstraintLayout itemView;

  @Bindable
  protected PublisherSingleLineItemViewModel mViewModel;

  /**
   * itemView is the layout's root as well as a field, and the subclass passes it last.
   */
  protected ListItemGlobalSearchSingleLinePublisherBinding(Object _bindingComponent, View _root, int _localFieldCount, RsGlideImageView avatarView, TextView displayNameField, FollowButton followButton, ConstraintLayout itemView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avatarView = avatarView;
    this.displayNameField = displayNameField;
    this.followButton = followButton;
    this.itemView = itemView;
  }

  /**
   * A null model is accepted and binds null values to the avatar and name.
   */
  public abstract void setViewModel(@Nullable PublisherSingleLineItemViewModel viewModel);

  @Nullable
  public PublisherSingleLineItemViewModel getViewModel() {
    // Returns the last model passed to setViewModel, or null before any was set.
    return mViewModel;
  }

  @NonNull
  public static ListItemGlobalSearchSingleLinePublisherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListItemGlobalSearchSingleLinePublisherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ListItemGlobalSearchSingleLinePublisherBinding>inflateInternal(inflater, R.layout.list_item_global_search_single_line_publisher, root, attachToRoot, component);
  }

  @NonNull
  public static ListItemGlobalSearchSingleLinePublisherBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListItemGlobalSearchSingleLinePublisherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ListItemGlobalSearchSingleLinePublisherBinding>inflateInternal(inflater, R.layout.list_item_global_search_single_line_publisher, null, false, component);
  }

  public static ListItemGlobalSearchSingleLinePublisherBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ListItemGlobalSearchSingleLinePublisherBinding bind(@NonNull View view, @Nullable Object component) {
    // view must be this layout's root, because the layout id decides the binding class the cast
    // receives.
    return (ListItemGlobalSearchSingleLinePublisherBinding)bind(component, view, R.layout.list_item_global_search_single_line_publisher);
  }
}
