/*
 * Binds creator_webview_layout, a FrameLayout root with fourteen required children. These include
 * a WebView with its back button and container, a SwipeDisabledViewPager with its TabLayout and
 * enclosing ConstraintLayout, a ComposeView, a FragmentContainerView, and debug text and bar
 * views. Both inflate overloads end in bind, which resolves every child by id in a fixed order
 * before anything is constructed. A caller therefore gets either a binding with all fourteen
 * fields set or a NullPointerException that names one missing id. No field is optional: if the
 * layout drops any of these views, bind fails for every caller.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.utilities.SwipeDisabledViewPager;

public final class CreatorWebviewLayoutBinding implements ViewBinding {
  /**
   * The root is kept private and exposed only through getRoot, typed as FrameLayout rather than
   * View.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView backImage;

  @NonNull
  public final View bottomLine;

  @NonNull
  public final ComposeView composeContainerView;

  @NonNull
  public final TextView debug;

  @NonNull
  public final RelativeLayout debugBottomBar;

  @NonNull
  public final TextView doneText;

  @NonNull
  public final FragmentContainerView fragmentContainerView;

  @NonNull
  public final RelativeLayout headings;

  @NonNull
  public final SwipeDisabledViewPager viewPager;

  @NonNull
  public final ConstraintLayout viewPagerLayout;

  @NonNull
  public final TabLayout viewPagerTabLayout;

  @NonNull
  public final WebView webView;

  @NonNull
  public final ImageView webViewBackButton;

  @NonNull
  public final LinearLayoutCompat webViewLayout;

  /**
   * Private, so instances come only from bind after all fourteen lookups succeed; the argument
   * order matches the field order.
   */
  private CreatorWebviewLayoutBinding(@NonNull FrameLayout rootView, @NonNull ImageView backImage,
      @NonNull View bottomLine, @NonNull ComposeView composeContainerView,
      @NonNull TextView debug, @NonNull RelativeLayout debugBottomBar,
      @NonNull TextView doneText, @NonNull FragmentContainerView fragmentContainerView,
      @NonNull RelativeLayout headings, @NonNull SwipeDisabledViewPager viewPager,
      @NonNull ConstraintLayout viewPagerLayout, @NonNull TabLayout viewPagerTabLayout,
      @NonNull WebView webView, @NonNull ImageView webViewBackButton,
      @NonNull LinearLayoutCompat webViewLayout) {
    this.rootView = rootView;
    this.backImage = backImage;
    this.bottomLine = bottomLine;
    this.composeContainerView = composeContainerView;
    this.debug = debug;
    this.debugBottomBar = debugBottomBar;
    this.doneText = doneText;
    this.fragmentContainerView = fragmentContainerView;
    this.headings = headings;
    this.viewPager = viewPager;
    this.viewPagerLayout = viewPagerLayout;
    this.viewPagerTabLayout = viewPagerTabLayout;
    this.webView = webView;
    this.webViewBackButton = webViewBackButton;
    this.webViewLayout = webViewLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CreatorWebviewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CreatorWebviewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the inflater build layout parameters for
    // that parent without attaching. The explicit addView then attaches only when asked, and needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.creator_webview_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreatorWebviewLayoutBinding bind(@NonNull View rootView) {
    // Set before every lookup so that, after a break, it still identifies the view that could not
    // be found.
    int id;
    // The labeled block gives every lookup one shared failure exit; the return at its end is
    // reached only when all fourteen searches found a view.
    missingId: {
      id = R.id.back_image;
      ImageView backImage = ViewBindings.findChildViewById(rootView, id);
      if (backImage == null) {
        break missingId;
      }

      id = R.id.bottom_line;
      View bottomLine = ViewBindings.findChildViewById(rootView, id);
      if (bottomLine == null) {
        break missingId;
      }

      id = R.id.compose_container_view;
      ComposeView composeContainerView = ViewBindings.findChildViewById(rootView, id);
      if (composeContainerView == null) {
        break missingId;
      }

      id = R.id.debug;
      TextView debug = ViewBindings.findChildViewById(rootView, id);
      if (debug == null) {
        break missingId;
      }

      id = R.id.debug_bottom_bar;
      RelativeLayout debugBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (debugBottomBar == null) {
        break missingId;
      }

      id = R.id.done_text;
      TextView doneText = ViewBindings.findChildViewById(rootView, id);
      if (doneText == null) {
        break missingId;
      }

      id = R.id.fragment_container_view;
      FragmentContainerView fragmentContainerView = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainerView == null) {
        break missingId;
      }

      id = R.id.headings;
      RelativeLayout headings = ViewBindings.findChildViewById(rootView, id);
      if (headings == null) {
        break missingId;
      }

      id = R.id.view_pager;
      // The lookup result is assigned to a SwipeDisabledViewPager, so the view with this id must
      // be that class or a subclass. A view of another type under this id fails with
      // ClassCastException rather than the missing-view error.
      SwipeDisabledViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.viewPagerLayout;
      ConstraintLayout viewPagerLayout = ViewBindings.findChildViewById(rootView, id);
      if (viewPagerLayout == null) {
        break missingId;
      }

      id = R.id.viewPagerTabLayout;
      TabLayout viewPagerTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (viewPagerTabLayout == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      id = R.id.web_view_back_button;
      ImageView webViewBackButton = ViewBindings.findChildViewById(rootView, id);
      if (webViewBackButton == null) {
        break missingId;
      }

      id = R.id.web_view_layout;
      LinearLayoutCompat webViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (webViewLayout == null) {
        break missingId;
      }

      // Casting the root to FrameLayout assumes the layout's top element is a FrameLayout.
      return new CreatorWebviewLayoutBinding((FrameLayout) rootView, backImage, bottomLine,
          composeContainerView, debug, debugBottomBar, doneText, fragmentContainerView, headings,
          viewPager, viewPagerLayout, viewPagerTabLayout, webView, webViewBackButton, webViewLayout);
    }
    // Only reached through a break. getResourceName gives the id's full name; for example, it ends
    // in web_view if the WebView was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
