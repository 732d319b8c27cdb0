/*
 * Wraps the home_activity layout so callers reach its views through typed final fields instead of
 * repeated id lookups. A caller either inflates the layout through one of the two inflate methods,
 * which both end in bind, or hands an already inflated root to bind directly. bind looks up each
 * required child by id in a fixed order, stops at the first one absent, and throws with that id's
 * resource name. Only when all are found does it call the private constructor, so every field of a
 * returned object is non-null. The root itself must be a ConstraintLayout, because bind casts it
 * for both rootView and homeActivityLayout.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.cyrorio.liketoknowit.R;

/**
 * Holds no state beyond the view references taken at bind time; the fields are final, so views
 * later added to or removed from the hierarchy are not reflected.
 */
public final class HomeActivityBinding implements ViewBinding {
  /**
   * Root of the inflated layout; returned by getRoot and also stored as homeActivityLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The six ComposeView fields are found by id like the other children; the binding only holds
   * them and sets no content on them.
   */
  @NonNull
  public final ComposeView composeActivityBadgeCount;

  @NonNull
  public final ComposeView composeContainer;

  @NonNull
  public final ComposeView composeGlobalSearch;

  @NonNull
  public final ComposeView composeIsLoading;

  @NonNull
  public final ComposeView composeProductCard;

  @NonNull
  public final ComposeView composeProductVariantsCard;

  /**
   * Each FragmentContainerView field is only a reference to the container; nothing here adds or
   * replaces fragments in it.
   */
  @NonNull
  public final FragmentContainerView creatorShopContainer;

  @NonNull
  public final FragmentContainerView dealsShopContainer;

  @NonNull
  public final FragmentContainerView discoverContainer;

  @NonNull
  public final FragmentContainerView feedContainer;

  @NonNull
  public final FragmentContainerView fullScreenContainer;

  @NonNull
  public final FragmentContainerView fullScreenVideoContainer;

  /**
   * Not looked up by id: bind casts the root view itself, so this is the same object that
   * getRoot() returns.
   */
  @NonNull
  public final ConstraintLayout homeActivityLayout;

  @NonNull
  public final FragmentContainerView likesContainer;

  @NonNull
  public final FragmentContainerView menuTabContainer;

  @NonNull
  public final FrameLayout productReviewCardCarouselContainer;

  @NonNull
  public final View shadowFill;

  @NonNull
  public final FrameLayout shadowView;

  /**
   * Typed as the Material TabLayout; if the view under tab_layout has another type, bind's generic
   * lookup throws ClassCastException rather than the missing-view exception.
   */
  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ImageView tabLayoutWishCount;

  @NonNull
  public final View toolbarSpace;

  @NonNull
  public final FragmentContainerView wishCollectionContainer;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private HomeActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull ComposeView composeActivityBadgeCount, @NonNull ComposeView composeContainer,
      @NonNull ComposeView composeGlobalSearch, @NonNull ComposeView composeIsLoading,
      @NonNull ComposeView composeProductCard, @NonNull ComposeView composeProductVariantsCard,
      @NonNull FragmentContainerView creatorShopContainer,
      @NonNull FragmentContainerView dealsShopContainer,
      @NonNull FragmentContainerView discoverContainer,
      @NonNull FragmentContainerView feedContainer,
      @NonNull FragmentContainerView fullScreenContainer,
      @NonNull FragmentContainerView fullScreenVideoContainer,
      @NonNull ConstraintLayout homeActivityLayout,
      @NonNull FragmentContainerView likesContainer,
      @NonNull FragmentContainerView menuTabContainer,
      @NonNull FrameLayout productReviewCardCarouselContainer, @NonNull View shadowFill,
      @NonNull FrameLayout shadowView, @NonNull TabLayout tabLayout,
      @NonNull ImageView tabLayoutWishCount, @NonNull View toolbarSpace,
      @NonNull FragmentContainerView wishCollectionContainer) {
    this.rootView = rootView;
    this.composeActivityBadgeCount = composeActivityBadgeCount;
    this.composeContainer = composeContainer;
    this.composeGlobalSearch = composeGlobalSearch;
    this.composeIsLoading = composeIsLoading;
    this.composeProductCard = composeProductCard;
    this.composeProductVariantsCard = composeProductVariantsCard;
    this.creatorShopContainer = creatorShopContainer;
    this.dealsShopContainer = dealsShopContainer;
    this.discoverContainer = discoverContainer;
    this.feedContainer = feedContainer;
    this.fullScreenContainer = fullScreenContainer;
    this.fullScreenVideoContainer = fullScreenVideoContainer;
    this.homeActivityLayout = homeActivityLayout;
    this.likesContainer = likesContainer;
    this.menuTabContainer = menuTabContainer;
    this.productReviewCardCarouselContainer = productReviewCardCarouselContainer;
    this.shadowFill = shadowFill;
    this.shadowView = shadowView;
    this.tabLayout = tabLayout;
    this.tabLayoutWishCount = tabLayoutWishCount;
    this.toolbarSpace = toolbarSpace;
    this.wishCollectionContainer = wishCollectionContainer;
  }

  /**
   * Returns the same ConstraintLayout that was passed to bind.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the root is inflated standalone and gets no layout params
   * from any container.
   */
  @NonNull
  public static HomeActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false, so the inflater never attaches; a non-null parent is still used to
    // build the root's layout params, and attaching is left to addView below.
    View root = inflater.inflate(R.layout.home_activity, parent, false);
    // attachToParent true needs a non-null parent, since addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if a required view is missing, the exception is thrown with root
    // already added to parent.
    return bind(root);
  }

  /**
   * Accepts any inflated home_activity root; the root must be a ConstraintLayout or the casts
   * below throw ClassCastException.
   */
  @NonNull
  public static HomeActivityBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names that view.
    int id;
    // Each lookup sets id before searching. For example, if compose_container is absent, the break
    // leaves id equal to R.id.compose_container and the message names it, not the earlier
    // badge-count id.
    missingId: {
      id = R.id.compose_activity_badge_count;
      // findChildViewById searches below rootView and returns null when nothing with this id is
      // found there.
      ComposeView composeActivityBadgeCount = ViewBindings.findChildViewById(rootView, id);
      if (composeActivityBadgeCount == null) {
        break missingId;
      }

      id = R.id.compose_container;
      ComposeView composeContainer = ViewBindings.findChildViewById(rootView, id);
      if (composeContainer == null) {
        break missingId;
      }

      id = R.id.compose_global_search;
      ComposeView composeGlobalSearch = ViewBindings.findChildViewById(rootView, id);
      if (composeGlobalSearch == null) {
        break missingId;
      }

      id = R.id.compose_is_loading;
      ComposeView composeIsLoading = ViewBindings.findChildViewById(rootView, id);
      if (composeIsLoading == null) {
        break missingId;
      }

      id = R.id.compose_product_card;
      ComposeView composeProductCard = ViewBindings.findChildViewById(rootView, id);
      if (composeProductCard == null) {
        break missingId;
      }

      id = R.id.compose_product_variants_card;
      ComposeView composeProductVariantsCard = ViewBindings.findChildViewById(rootView, id);
      if (composeProductVariantsCard == null) {
        break missingId;
      }

      id = R.id.creator_shop_container;
      FragmentContainerView creatorShopContainer = ViewBindings.findChildViewById(rootView, id);
      if (creatorShopContainer == null) {
        break missingId;
      }

      id = R.id.deals_shop_container;
      FragmentContainerView dealsShopContainer = ViewBindings.findChildViewById(rootView, id);
      if (dealsShopContainer == null) {
        break missingId;
      }

      id = R.id.discover_container;
      FragmentContainerView discoverContainer = ViewBindings.findChildViewById(rootView, id);
      if (discoverContainer == null) {
        break missingId;
      }

      id = R.id.feed_container;
      FragmentContainerView feedContainer = ViewBindings.findChildViewById(rootView, id);
      if (feedContainer == null) {
        break missingId;
      }

      id = R.id.full_screen_container;
      FragmentContainerView fullScreenContainer = ViewBindings.findChildViewById(rootView, id);
      if (fullScreenContainer == null) {
        break missingId;
      }

      id = R.id.full_screen_video_container;
      FragmentContainerView fullScreenVideoContainer = ViewBindings.findChildViewById(rootView, id);
      if (fullScreenVideoContainer == null) {
        break missingId;
      }

      // No lookup or null check here: the root is the layout itself, so this step cannot leave the
      // block.
      ConstraintLayout homeActivityLayout = (ConstraintLayout) rootView;

      id = R.id.likes_container;
      FragmentContainerView likesContainer = ViewBindings.findChildViewById(rootView, id);
      if (likesContainer == null) {
        break missingId;
      }

      id = R.id.menu_tab_container;
      FragmentContainerView menuTabContainer = ViewBindings.findChildViewById(rootView, id);
      if (menuTabContainer == null) {
        break missingId;
      }

      id = R.id.product_review_card_carousel_container;
      FrameLayout productReviewCardCarouselContainer = ViewBindings.findChildViewById(rootView, id);
      if (productReviewCardCarouselContainer == null) {
        break missingId;
      }

      id = R.id.shadow_fill;
      View shadowFill = ViewBindings.findChildViewById(rootView, id);
      if (shadowFill == null) {
        break missingId;
      }

      id = R.id.shadow_view;
      FrameLayout shadowView = ViewBindings.findChildViewById(rootView, id);
      if (shadowView == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tab_layout_wish_count;
      ImageView tabLayoutWishCount = ViewBindings.findChildViewById(rootView, id);
      if (tabLayoutWishCount == null) {
        break missingId;
      }

      id = R.id.toolbar_space;
      View toolbarSpace = ViewBindings.findChildViewById(rootView, id);
      if (toolbarSpace == null) {
        break missingId;
      }

      id = R.id.wish_collection_container;
      FragmentContainerView wishCollectionContainer = ViewBindings.findChildViewById(rootView, id);
      if (wishCollectionContainer == null) {
        break missingId;
      }

      // Reached only after all twenty-one lookups succeed; rootView is passed twice in effect,
      // once as the root and once as homeActivityLayout.
      return new HomeActivityBinding((ConstraintLayout) rootView, composeActivityBadgeCount,
          composeContainer, composeGlobalSearch, composeIsLoading, composeProductCard,
          composeProductVariantsCard, creatorShopContainer, dealsShopContainer, discoverContainer,
          feedContainer, fullScreenContainer, fullScreenVideoContainer, homeActivityLayout,
          likesContainer, menuTabContainer, productReviewCardCarouselContainer, shadowFill,
          shadowView, tabLayout, tabLayoutWishCount, toolbarSpace, wishCollectionContainer);
    }
    // getResourceName turns the int id into its package:type/entry name so the message is
    // readable. Reusing the label name missingId for a local variable is legal, since Java keeps
    // labels and variables in separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked NullPointerException, so callers need no try block; it is thrown during
    // binding, before any field could be read as null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
