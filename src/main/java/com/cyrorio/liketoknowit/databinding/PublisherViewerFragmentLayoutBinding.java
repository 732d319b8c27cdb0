/*
 * Binds the publisher viewer layout, whose root is a CoordinatorLayout, into one object that holds
 * a typed reference to each of its named views. The inflate methods inflate the layout and pass
 * the root to bind. bind looks up every required view by id, wraps the two included sub-layouts in
 * their own binding objects, and passes everything to the private constructor. If a lookup fails,
 * bind throws a NullPointerException naming the first missing id, so a caller gets either a
 * binding with every field filled or no binding at all. Fields are final and set once, and the
 * binding holds no other state.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.compose.ui.platform.ComposeView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.compose.collections.collectionscarousel.CollectionsCarouselXmlView;
import com.cyrorio.liketoknowit.compose.giftguidebanner.xmlviews.GiftGuideBannerXmlView;
import com.cyrorio.liketoknowit.widgets.RsGlideImageView;

public final class PublisherViewerFragmentLayoutBinding implements ViewBinding {
  /**
   * The inflated root, returned by getRoot. bind obtains it by casting the view it was given, so
   * binding fails with a ClassCastException if that view is not a CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView aboutYouText;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final FrameLayout avatarImageLayout;

  @NonNull
  public final RsGlideImageView backgroundImageView;

  @NonNull
  public final TextView blogNameField;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final CollectionsCarouselXmlView collectionsCarousel;

  /**
   * bind assigns the root view itself here instead of looking up a child, so this field and
   * getRoot always return the same CoordinatorLayout.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final GiftGuideBannerXmlView giftGuideBanner;

  @NonNull
  public final ComposeView giftGuideCarousel;

  /**
   * Binding for an included sub-layout, built by passing the included view to that layout's own
   * bind method. The included layout's views are reached through this object, not as direct fields
   * of this class.
   */
  @NonNull
  public final GlobalSearchToolbarDuplicateForShopBinding globalSearchToolbar;

  @NonNull
  public final LinearLayout influencerDataLayout;

  @NonNull
  public final ComposeView profileImageComposeView;

  @NonNull
  public final LinearLayout profileImageRow;

  @NonNull
  public final ImageView profileImageView;

  @NonNull
  public final FrameLayout profileImageViewPadding;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RecyclerView recyclerViewFilter;

  @NonNull
  public final ImageView shareButton;

  @NonNull
  public final TextView sortedByView;

  /**
   * Second included sub-layout, found and bound the same way as globalSearchToolbar.
   */
  @NonNull
  public final ToolbarPublisherViewLayoutBinding toolbarInclude;

  @NonNull
  public final LinearLayoutCompat usernameBlogLayout;

  @NonNull
  public final TextView usernameField;

  /**
   * Private, so instances come only from bind, which has already found every argument; the
   * constructor just stores them.
   */
  private PublisherViewerFragmentLayoutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView aboutYouText, @NonNull AppBarLayout appBarLayout,
      @NonNull FrameLayout avatarImageLayout, @NonNull RsGlideImageView backgroundImageView,
      @NonNull TextView blogNameField, @NonNull CollapsingToolbarLayout collapsingToolbar,
      @NonNull CollectionsCarouselXmlView collectionsCarousel,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull GiftGuideBannerXmlView giftGuideBanner,
      @NonNull ComposeView giftGuideCarousel,
      @NonNull GlobalSearchToolbarDuplicateForShopBinding globalSearchToolbar,
      @NonNull LinearLayout influencerDataLayout, @NonNull ComposeView profileImageComposeView,
      @NonNull LinearLayout profileImageRow, @NonNull ImageView profileImageView,
      @NonNull FrameLayout profileImageViewPadding, @NonNull RecyclerView recyclerView,
      @NonNull RecyclerView recyclerViewFilter, @NonNull ImageView shareButton,
      @NonNull TextView sortedByView, @NonNull ToolbarPublisherViewLayoutBinding toolbarInclude,
      @NonNull LinearLayoutCompat usernameBlogLayout, @NonNull TextView usernameField) {
    this.rootView = rootView;
    this.aboutYouText = aboutYouText;
    this.appBarLayout = appBarLayout;
    this.avatarImageLayout = avatarImageLayout;
    this.backgroundImageView = backgroundImageView;
    this.blogNameField = blogNameField;
    this.collapsingToolbar = collapsingToolbar;
    this.collectionsCarousel = collectionsCarousel;
    this.coordinatorLayout = coordinatorLayout;
    this.giftGuideBanner = giftGuideBanner;
    this.giftGuideCarousel = giftGuideCarousel;
    this.globalSearchToolbar = globalSearchToolbar;
    this.influencerDataLayout = influencerDataLayout;
    this.profileImageComposeView = profileImageComposeView;
    this.profileImageRow = profileImageRow;
    this.profileImageView = profileImageView;
    this.profileImageViewPadding = profileImageViewPadding;
    this.recyclerView = recyclerView;
    this.recyclerViewFilter = recyclerViewFilter;
    this.shareButton = shareButton;
    this.sortedByView = sortedByView;
    this.toolbarInclude = toolbarInclude;
    this.usernameBlogLayout = usernameBlogLayout;
    this.usernameField = usernameField;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, exactly as the three-argument form does with
   * null and false.
   */
  @NonNull
  public static PublisherViewerFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always told not to attach, so a given parent is used only to build the root's
   * layout parameters. Attaching, when asked, is done by the explicit addView before binding. A
   * null parent with attachToParent true fails with a NullPointerException at addView.
   */
  @NonNull
  public static PublisherViewerFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.publisher_viewer_fragment_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any already inflated view, not only one from inflate. rootView must be a
   * CoordinatorLayout whose descendants include every id listed below, because each lookup is
   * required. The lookups run in alphabetical order of id name, and that order decides which id is
   * reported when several views are absent.
   */
  @NonNull
  public static PublisherViewerFragmentLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; its id is reported below.
    int id;
    missingId: {
      // id is assigned before each lookup, so after a break it still holds the id that failed, and
      // the views after it are never looked up.
      id = R.id.about_you_text;
      TextView aboutYouText = ViewBindings.findChildViewById(rootView, id);
      if (aboutYouText == null) {
        break missingId;
      }

      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.avatar_image_layout;
      FrameLayout avatarImageLayout = ViewBindings.findChildViewById(rootView, id);
      if (avatarImageLayout == null) {
        break missingId;
      }

      id = R.id.background_image_view;
      RsGlideImageView backgroundImageView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImageView == null) {
        break missingId;
      }

      id = R.id.blog_name_field;
      TextView blogNameField = ViewBindings.findChildViewById(rootView, id);
      if (blogNameField == null) {
        break missingId;
      }

      id = R.id.collapsing_toolbar;
      CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      id = R.id.collections_carousel;
      CollectionsCarouselXmlView collectionsCarousel = ViewBindings.findChildViewById(rootView, id);
      if (collectionsCarousel == null) {
        break missingId;
      }

      // No lookup happens here. The root itself serves as coordinatorLayout, so id is not changed
      // and only the cast can fail at this step.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.gift_guide_banner;
      GiftGuideBannerXmlView giftGuideBanner = ViewBindings.findChildViewById(rootView, id);
      if (giftGuideBanner == null) {
        break missingId;
      }

      id = R.id.gift_guide_carousel;
      ComposeView giftGuideCarousel = ViewBindings.findChildViewById(rootView, id);
      if (giftGuideCarousel == null) {
        break missingId;
      }

      id = R.id.global_search_toolbar;
      // The included layout is first found as a plain View. Only when it is present is it handed
      // to its own binding class, and any failure inside that nested bind propagates out of this
      // method.
      View globalSearchToolbar = ViewBindings.findChildViewById(rootView, id);
      if (globalSearchToolbar == null) {
        break missingId;
      }
      GlobalSearchToolbarDuplicateForShopBinding binding_globalSearchToolbar = GlobalSearchToolbarDuplicateForShopBinding.bind(globalSearchToolbar);

      id = R.id.influencer_data_layout;
      LinearLayout influencerDataLayout = ViewBindings.findChildViewById(rootView, id);
      if (influencerDataLayout == null) {
        break missingId;
      }

      id = R.id.profile_image_compose_view;
      ComposeView profileImageComposeView = ViewBindings.findChildViewById(rootView, id);
      if (profileImageComposeView == null) {
        break missingId;
      }

      id = R.id.profile_image_row;
      LinearLayout profileImageRow = ViewBindings.findChildViewById(rootView, id);
      if (profileImageRow == null) {
        break missingId;
      }

      id = R.id.profile_image_view;
      ImageView profileImageView = ViewBindings.findChildViewById(rootView, id);
      if (profileImageView == null) {
        break missingId;
      }

      id = R.id.profile_image_view_padding;
      FrameLayout profileImageViewPadding = ViewBindings.findChildViewById(rootView, id);
      if (profileImageViewPadding == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      // findChildViewById searches only under this rootView, so ids such as recycler_view or
      // share_button that are reused in other layouts do not collide here.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.recycler_view_filter;
      RecyclerView recyclerViewFilter = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewFilter == null) {
        break missingId;
      }

      id = R.id.share_button;
      ImageView shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.sorted_by_view;
      TextView sortedByView = ViewBindings.findChildViewById(rootView, id);
      if (sortedByView == null) {
        break missingId;
      }

      id = R.id.toolbar_include;
      View toolbarInclude = ViewBindings.findChildViewById(rootView, id);
      if (toolbarInclude == null) {
        break missingId;
      }
      ToolbarPublisherViewLayoutBinding binding_toolbarInclude = ToolbarPublisherViewLayoutBinding.bind(toolbarInclude);

      id = R.id.username_blog_layout;
      LinearLayoutCompat usernameBlogLayout = ViewBindings.findChildViewById(rootView, id);
      if (usernameBlogLayout == null) {
        break missingId;
      }

      id = R.id.username_field;
      TextView usernameField = ViewBindings.findChildViewById(rootView, id);
      if (usernameField == null) {
        break missingId;
      }

      // Every lookup succeeded. The root is cast once more for the rootView slot, giving the same
      // object as coordinatorLayout.
      return new PublisherViewerFragmentLayoutBinding((CoordinatorLayout) rootView, aboutYouText,
          appBarLayout, avatarImageLayout, backgroundImageView, blogNameField, collapsingToolbar,
          collectionsCarousel, coordinatorLayout, giftGuideBanner, giftGuideCarousel,
          binding_globalSearchToolbar, influencerDataLayout, profileImageComposeView,
          profileImageRow, profileImageView, profileImageViewPadding, recyclerView,
          recyclerViewFilter, shareButton, sortedByView, binding_toolbarInclude, usernameBlogLayout,
          usernameField);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry name. For example, a layout lacking only recycler_view passes every
    // earlier lookup, leaves with id set to R.id.recycler_view, and the message ends with
    // id/recycler_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
