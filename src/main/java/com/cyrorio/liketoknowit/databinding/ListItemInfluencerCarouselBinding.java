/*
 * Gives typed access to the carousel layout's two views. It builds an instance either by inflating
 * list_item_influencer_carousel or by binding a view that is already inflated. The overloads
 * without a component argument pass DataBindingUtil.getDefaultComponent() to the deprecated
 * overloads. Those hand the layout id to ViewDataBinding's inflateInternal or bind. The concrete
 * subclass that the library returns fills both final fields through the protected constructor.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrorio.liketoknowit.R;

/**
 * Base binding for list_item_influencer_carousel, the following feed's creator carousel: a title
 * over a recycler view.
 */
public abstract class ListItemInfluencerCarouselBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView title;

  /**
   * Subclasses pass in the views they have already located. Because the fields are final, each
   * instance stays tied to the one view tree it was built from.
   */
  protected ListItemInfluencerCarouselBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView recyclerView, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
    this.title = title;
  }

  /**
   * With attachToRoot false, root only supplies layout parameters, and the caller must add the
   * returned root view to a parent itself.
   */
  @NonNull
  public static ListItemInfluencerCarouselBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListItemInfluencerCarouselBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ListItemInfluencerCarouselBinding>inflateInternal(inflater, R.layout.list_item_influencer_carousel, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so the root gets no layout parameters derived
   * from a parent.
   */
  @NonNull
  public static ListItemInfluencerCarouselBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListItemInfluencerCarouselBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ListItemInfluencerCarouselBinding>inflateInternal(inflater, R.layout.list_item_influencer_carousel, null, false, component);
  }

  public static ListItemInfluencerCarouselBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast assumes that view was inflated from list_item_influencer_carousel, because that is
   * the layout id passed on to bind.
   */
  @Deprecated
  public static ListItemInfluencerCarouselBinding bind(@NonNull View view, @Nullable Object component) {
    return (ListItemInfluencerCarouselBinding)bind(component, view, R.layout.list_item_influencer_carousel);
  }
}
