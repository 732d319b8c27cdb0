/*
 * Picks the binding class to build for an inflated layout view, and answers the reverse and
 * ID-to-name queries that the AndroidX data binding framework makes of a DataBinderMapper. A
 * layout resource ID is first turned into a small local number from 1 to 37 through
 * INTERNAL_LAYOUT_ID_LOOKUP. That number selects a switch branch, which checks the root view's tag
 * against one expected string before it builds the matching BindingImpl. InnerLayoutIdLookup holds
 * the same 37 layouts keyed the other way, from tag string to resource ID, for getLayoutId, and
 * InnerBrLookup turns binding variable IDs into names for convertBrIdToString. All three tables
 * are static and filled once in static initializers, and the methods here only read them.
 */
package com.cyrorio.liketoknowit;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cyrorio.liketoknowit.databinding.AddToListListItemBindingImpl;
import com.cyrorio.liketoknowit.databinding.BottomSheetRecommendedProfilesBindingImpl;
import com.cyrorio.liketoknowit.databinding.CountryBottomSheetRecommendedProfileBindingImpl;
import com.cyrorio.liketoknowit.databinding.CountryListItemInfluencerCarouselBindingImpl;
import com.cyrorio.liketoknowit.databinding.CreateNewListBottomSheetBindingImpl;
import com.cyrorio.liketoknowit.databinding.CreateNewListListItemBindingImpl;
import com.cyrorio.liketoknowit.databinding.FavoriteProductsEmptyStateLayoutBindingImpl;
import com.cyrorio.liketoknowit.databinding.FavoriteProductsFragmentBindingImpl;
import com.cyrorio.liketoknowit.databinding.FavoriteProductsItemBindingImpl;
import com.cyrorio.liketoknowit.databinding.FavoriteProductsMenuBottomSheetBindingImpl;
import com.cyrorio.liketoknowit.databinding.FavoritesAddToListBottomSheetBindingImpl;
import com.cyrorio.liketoknowit.databinding.FollowMoreFragmentBindingImpl;
import com.cyrorio.liketoknowit.databinding.FollowMoreItemBindingImpl;
import com.cyrorio.liketoknowit.databinding.FragmentFavoritesContainerLayoutBindingImpl;
import com.cyrorio.liketoknowit.databinding.GlobalSearchFragmentBindingImpl;
import com.cyrorio.liketoknowit.databinding.ListItemGlobalSearchResultsHeaderBindingImpl;
import com.cyrorio.liketoknowit.databinding.ListItemGlobalSearchSingleLinePublisherBindingImpl;
import com.cyrorio.liketoknowit.databinding.ListItemInfluencerCarouselActionBubbleBindingImpl;
import com.cyrorio.liketoknowit.databinding.ListItemInfluencerCarouselBindingImpl;
import com.cyrorio.liketoknowit.databinding.ListItemInfluencerCarouselBubbleBindingImpl;
import com.cyrorio.liketoknowit.databinding.PostsInProcessFragmentBindingImpl;
import com.cyrorio.liketoknowit.databinding.PostsInProcessItemBindingImpl;
import com.cyrorio.liketoknowit.databinding.PubFragmentEditCaptionLayoutBindingImpl;
import com.cyrorio.liketoknowit.databinding.PubFragmentLinkNinjaBindingImpl;
import com.cyrorio.liketoknowit.databinding.PubFragmentLinkNinjaEnterNameBindingImpl;
import com.cyrorio.liketoknowit.databinding.PubFragmentLinkNinjaEnterPriceBindingImpl;
import com.cyrorio.liketoknowit.databinding.PubFragmentLinkNinjaTrainImageBindingImpl;
import com.cyrorio.liketoknowit.databinding.PubFragmentLinkNinjaTrainNameBindingImpl;
import com.cyrorio.liketoknowit.databinding.PubFragmentLinkNinjaTrainPriceBindingImpl;
import com.cyrorio.liketoknowit.databinding.PubListItemLinkNinjaTrainImageBindingImpl;
import com.cyrorio.liketoknowit.databinding.RecommendedPublisherListItemDbBindingImpl;
import com.cyrorio.liketoknowit.databinding.RelatedProductCardFragmentBindingImpl;
import com.cyrorio.liketoknowit.databinding.RetailerSerachFragmentBindingImpl;
import com.cyrorio.liketoknowit.databinding.SchedulingCalendarDayBindingImpl;
import com.cyrorio.liketoknowit.databinding.SchedulingCalendarDayLegendBindingImpl;
import com.cyrorio.liketoknowit.databinding.SchedulingCalendarHeaderBindingImpl;
import com.cyrorio.liketoknowit.databinding.SchedulingFragmentBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Has no instance fields, so any number of instances behave the same. Each method is a lookup in
 * the static tables, and getDataBinder builds a new binding object on every successful call rather
 * than reusing one.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1, not 0, because SparseIntArray.get returns 0 for a key it does not
   * hold, and getDataBinder treats 0 as not one of these layouts. Every value must be unique,
   * since the same constants are used as switch case labels and Java rejects duplicate labels.
   * Adding a layout needs four changes kept in step: a constant here, a put in the static block, a
   * case in the switch, and a tag entry in InnerLayoutIdLookup.
   */
  private static final int LAYOUT_ADDTOLISTLISTITEM = 1;
  private static final int LAYOUT_BOTTOMSHEETRECOMMENDEDPROFILES = 2;
  private static final int LAYOUT_COUNTRYBOTTOMSHEETRECOMMENDEDPROFILE = 3;
  private static final int LAYOUT_COUNTRYLISTITEMINFLUENCERCAROUSEL = 4;
  private static final int LAYOUT_CREATENEWLISTBOTTOMSHEET = 5;
  private static final int LAYOUT_CREATENEWLISTLISTITEM = 6;
  private static final int LAYOUT_FAVORITEPRODUCTSEMPTYSTATELAYOUT = 7;
  private static final int LAYOUT_FAVORITEPRODUCTSFRAGMENT = 8;
  private static final int LAYOUT_FAVORITEPRODUCTSITEM = 9;
  private static final int LAYOUT_FAVORITEPRODUCTSMENUBOTTOMSHEET = 10;
  private static final int LAYOUT_FAVORITESADDTOLISTBOTTOMSHEET = 11;
  private static final int LAYOUT_FOLLOWMOREFRAGMENT = 12;
  private static final int LAYOUT_FOLLOWMOREITEM = 13;
  private static final int LAYOUT_FRAGMENTFAVORITESCONTAINERLAYOUT = 14;
  private static final int LAYOUT_GLOBALSEARCHFRAGMENT = 15;
  private static final int LAYOUT_LISTITEMGLOBALSEARCHRESULTSHEADER = 16;
  private static final int LAYOUT_LISTITEMGLOBALSEARCHSINGLELINEPUBLISHER = 17;
  private static final int LAYOUT_LISTITEMINFLUENCERCAROUSEL = 18;
  private static final int LAYOUT_LISTITEMINFLUENCERCAROUSELACTIONBUBBLE = 19;
  private static final int LAYOUT_LISTITEMINFLUENCERCAROUSELBUBBLE = 20;
  private static final int LAYOUT_POSTSINPROCESSFRAGMENT = 21;
  private static final int LAYOUT_POSTSINPROCESSITEM = 22;
  private static final int LAYOUT_PUBFRAGMENTEDITCAPTIONLAYOUT = 23;
  private static final int LAYOUT_PUBFRAGMENTLINKNINJA = 24;
  private static final int LAYOUT_PUBFRAGMENTLINKNINJAENTERNAME = 25;
  private static final int LAYOUT_PUBFRAGMENTLINKNINJAENTERPRICE = 26;
  private static final int LAYOUT_PUBFRAGMENTLINKNINJATRAINIMAGE = 27;
  private static final int LAYOUT_PUBFRAGMENTLINKNINJATRAINNAME = 28;
  private static final int LAYOUT_PUBFRAGMENTLINKNINJATRAINPRICE = 29;
  private static final int LAYOUT_PUBLISTITEMLINKNINJATRAINIMAGE = 30;
  private static final int LAYOUT_RECOMMENDEDPUBLISHERLISTITEMDB = 31;
  private static final int LAYOUT_RELATEDPRODUCTCARDFRAGMENT = 32;
  private static final int LAYOUT_RETAILERSERACHFRAGMENT = 33;
  private static final int LAYOUT_SCHEDULINGCALENDARDAY = 34;
  private static final int LAYOUT_SCHEDULINGCALENDARDAYLEGEND = 35;
  private static final int LAYOUT_SCHEDULINGCALENDARHEADER = 36;
  /**
   * 37 is both the highest local number and the count of layouts, and it is the initial capacity
   * given to both the SparseIntArray below and the HashMap in InnerLayoutIdLookup.
   */
  private static final int LAYOUT_SCHEDULINGFRAGMENT = 37;
  /**
   * Keyed by R.layout resource ID, whose values are large and spread out, and valued by the small
   * constants above. This lets one switch with dense labels stand in for a search over resource
   * IDs.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(37);
  static {
    // Each put pairs a layout resource with its local constant. A put on a key already present
    // overwrites the earlier value, so each resource appears once. A layout missing from this
    // block makes getDataBinder return null for it even when a matching case exists in the switch.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.add_to_list_list_item, LAYOUT_ADDTOLISTLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottom_sheet_recommended_profiles, LAYOUT_BOTTOMSHEETRECOMMENDEDPROFILES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.country_bottom_sheet_recommended_profile, LAYOUT_COUNTRYBOTTOMSHEETRECOMMENDEDPROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.country_list_item_influencer_carousel, LAYOUT_COUNTRYLISTITEMINFLUENCERCAROUSEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.create_new_list_bottom_sheet, LAYOUT_CREATENEWLISTBOTTOMSHEET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.create_new_list_list_item, LAYOUT_CREATENEWLISTLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.favorite_products_empty_state_layout, LAYOUT_FAVORITEPRODUCTSEMPTYSTATELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.favorite_products_fragment, LAYOUT_FAVORITEPRODUCTSFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.favorite_products_item, LAYOUT_FAVORITEPRODUCTSITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.favorite_products_menu_bottom_sheet, LAYOUT_FAVORITEPRODUCTSMENUBOTTOMSHEET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.favorites_add_to_list_bottom_sheet, LAYOUT_FAVORITESADDTOLISTBOTTOMSHEET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.follow_more_fragment, LAYOUT_FOLLOWMOREFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.follow_more_item, LAYOUT_FOLLOWMOREITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_favorites_container_layout, LAYOUT_FRAGMENTFAVORITESCONTAINERLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.global_search_fragment, LAYOUT_GLOBALSEARCHFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_global_search_results_header, LAYOUT_LISTITEMGLOBALSEARCHRESULTSHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_global_search_single_line_publisher, LAYOUT_LISTITEMGLOBALSEARCHSINGLELINEPUBLISHER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_influencer_carousel, LAYOUT_LISTITEMINFLUENCERCAROUSEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_influencer_carousel_action_bubble, LAYOUT_LISTITEMINFLUENCERCAROUSELACTIONBUBBLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_influencer_carousel_bubble, LAYOUT_LISTITEMINFLUENCERCAROUSELBUBBLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.posts_in_process_fragment, LAYOUT_POSTSINPROCESSFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.posts_in_process_item, LAYOUT_POSTSINPROCESSITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pub_fragment_edit_caption_layout, LAYOUT_PUBFRAGMENTEDITCAPTIONLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pub_fragment_link_ninja, LAYOUT_PUBFRAGMENTLINKNINJA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pub_fragment_link_ninja_enter_name, LAYOUT_PUBFRAGMENTLINKNINJAENTERNAME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pub_fragment_link_ninja_enter_price, LAYOUT_PUBFRAGMENTLINKNINJAENTERPRICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pub_fragment_link_ninja_train_image, LAYOUT_PUBFRAGMENTLINKNINJATRAINIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pub_fragment_link_ninja_train_name, LAYOUT_PUBFRAGMENTLINKNINJATRAINNAME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pub_fragment_link_ninja_train_price, LAYOUT_PUBFRAGMENTLINKNINJATRAINPRICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pub_list_item_link_ninja_train_image, LAYOUT_PUBLISTITEMLINKNINJATRAINIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.recommended_publisher_list_item_db, LAYOUT_RECOMMENDEDPUBLISHERLISTITEMDB);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.related_product_card_fragment, LAYOUT_RELATEDPRODUCTCARDFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.retailer_serach_fragment, LAYOUT_RETAILERSERACHFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.scheduling_calendar_day, LAYOUT_SCHEDULINGCALENDARDAY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.scheduling_calendar_day_legend, LAYOUT_SCHEDULINGCALENDARDAYLEGEND);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.scheduling_calendar_header, LAYOUT_SCHEDULINGCALENDARHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.scheduling_fragment, LAYOUT_SCHEDULINGFRAGMENT);
  }
  /**
   * Builds the binding for one root view inflated from layoutId. It returns null when layoutId is
   * not in the table, throws RuntimeException when a known layout's root has no tag, and throws
   * IllegalArgumentException when the tag is present but is not the string expected for that
   * layout.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layoutId absent from the table comes back as 0 and skips to the final return null. For
    // example, R.layout.scheduling_fragment comes back as 37 and R.layout.add_to_list_list_item as
    // 1.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout is known to be handled here, so views from layouts
      // outside this table never need a tag to get their null result.
      final Object tag = view.getTag();
      // An untagged root of a known layout ends in an exception instead of null, so the caller
      // cannot mistake it for a layout this mapper does not handle.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Every branch compares with "...".equals(tag), a literal on the left. A tag that is not a
      // String, or a String with different text, is simply unequal, so it reaches the throw
      // instead of causing a ClassCastException. Each literal is also a key in
      // InnerLayoutIdLookup, and the two copies must change together.
      switch(localizedLayoutId) {
        // Example: a view from R.layout.add_to_list_list_item maps to 1 and lands here. The tag
        // "layout/add_to_list_list_item_0" yields a new AddToListListItemBindingImpl. Any other
        // tag throws IllegalArgumentException, and the message includes the received tag for
        // diagnosis.
        case  LAYOUT_ADDTOLISTLISTITEM: {
          if ("layout/add_to_list_list_item_0".equals(tag)) {
            return new AddToListListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for add_to_list_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_BOTTOMSHEETRECOMMENDEDPROFILES: {
          if ("layout/bottom_sheet_recommended_profiles_0".equals(tag)) {
            return new BottomSheetRecommendedProfilesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for bottom_sheet_recommended_profiles is invalid. Received: " + tag);
        }
        case  LAYOUT_COUNTRYBOTTOMSHEETRECOMMENDEDPROFILE: {
          if ("layout/country_bottom_sheet_recommended_profile_0".equals(tag)) {
            return new CountryBottomSheetRecommendedProfileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for country_bottom_sheet_recommended_profile is invalid. Received: " + tag);
        }
        case  LAYOUT_COUNTRYLISTITEMINFLUENCERCAROUSEL: {
          if ("layout/country_list_item_influencer_carousel_0".equals(tag)) {
            return new CountryListItemInfluencerCarouselBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for country_list_item_influencer_carousel is invalid. Received: " + tag);
        }
        case  LAYOUT_CREATENEWLISTBOTTOMSHEET: {
          if ("layout/create_new_list_bottom_sheet_0".equals(tag)) {
            return new CreateNewListBottomSheetBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for create_new_list_bottom_sheet is invalid. Received: " + tag);
        }
        case  LAYOUT_CREATENEWLISTLISTITEM: {
          if ("layout/create_new_list_list_item_0".equals(tag)) {
            return new CreateNewListListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for create_new_list_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_FAVORITEPRODUCTSEMPTYSTATELAYOUT: {
          if ("layout/favorite_products_empty_state_layout_0".equals(tag)) {
            return new FavoriteProductsEmptyStateLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for favorite_products_empty_state_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_FAVORITEPRODUCTSFRAGMENT: {
          if ("layout/favorite_products_fragment_0".equals(tag)) {
            return new FavoriteProductsFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for favorite_products_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_FAVORITEPRODUCTSITEM: {
          if ("layout/favorite_products_item_0".equals(tag)) {
            return new FavoriteProductsItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for favorite_products_item is invalid. Received: " + tag);
        }
        case  LAYOUT_FAVORITEPRODUCTSMENUBOTTOMSHEET: {
          if ("layout/favorite_products_menu_bottom_sheet_0".equals(tag)) {
            return new FavoriteProductsMenuBottomSheetBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for favorite_products_menu_bottom_sheet is invalid. Received: " + tag);
        }
        case  LAYOUT_FAVORITESADDTOLISTBOTTOMSHEET: {
          if ("layout/favorites_add_to_list_bottom_sheet_0".equals(tag)) {
            return new FavoritesAddToListBottomSheetBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for favorites_add_to_list_bottom_sheet is invalid. Received: " + tag);
        }
        case  LAYOUT_FOLLOWMOREFRAGMENT: {
          if ("layout/follow_more_fragment_0".equals(tag)) {
            return new FollowMoreFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for follow_more_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_FOLLOWMOREITEM: {
          if ("layout/follow_more_item_0".equals(tag)) {
            return new FollowMoreItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for follow_more_item is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFAVORITESCONTAINERLAYOUT: {
          if ("layout/fragment_favorites_container_layout_0".equals(tag)) {
            return new FragmentFavoritesContainerLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_favorites_container_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_GLOBALSEARCHFRAGMENT: {
          if ("layout/global_search_fragment_0".equals(tag)) {
            return new GlobalSearchFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for global_search_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMGLOBALSEARCHRESULTSHEADER: {
          if ("layout/list_item_global_search_results_header_0".equals(tag)) {
            return new ListItemGlobalSearchResultsHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_global_search_results_header is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMGLOBALSEARCHSINGLELINEPUBLISHER: {
          if ("layout/list_item_global_search_single_line_publisher_0".equals(tag)) {
            return new ListItemGlobalSearchSingleLinePublisherBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_global_search_single_line_publisher is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMINFLUENCERCAROUSEL: {
          if ("layout/list_item_influencer_carousel_0".equals(tag)) {
            return new ListItemInfluencerCarouselBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_influencer_carousel is invalid. Received: " + tag);
        }
        // Tags are compared whole, not by prefix. So list_item_influencer_carousel_0 and
        // list_item_influencer_carousel_action_bubble_0 can never satisfy each other's case
        // despite their shared start.
        case  LAYOUT_LISTITEMINFLUENCERCAROUSELACTIONBUBBLE: {
          if ("layout/list_item_influencer_carousel_action_bubble_0".equals(tag)) {
            return new ListItemInfluencerCarouselActionBubbleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_influencer_carousel_action_bubble is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMINFLUENCERCAROUSELBUBBLE: {
          if ("layout/list_item_influencer_carousel_bubble_0".equals(tag)) {
            return new ListItemInfluencerCarouselBubbleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_influencer_carousel_bubble is invalid. Received: " + tag);
        }
        case  LAYOUT_POSTSINPROCESSFRAGMENT: {
          if ("layout/posts_in_process_fragment_0".equals(tag)) {
            return new PostsInProcessFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for posts_in_process_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_POSTSINPROCESSITEM: {
          if ("layout/posts_in_process_item_0".equals(tag)) {
            return new PostsInProcessItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for posts_in_process_item is invalid. Received: " + tag);
        }
        case  LAYOUT_PUBFRAGMENTEDITCAPTIONLAYOUT: {
          if ("layout/pub_fragment_edit_caption_layout_0".equals(tag)) {
            return new PubFragmentEditCaptionLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pub_fragment_edit_caption_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_PUBFRAGMENTLINKNINJA: {
          if ("layout/pub_fragment_link_ninja_0".equals(tag)) {
            return new PubFragmentLinkNinjaBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pub_fragment_link_ninja is invalid. Received: " + tag);
        }
        case  LAYOUT_PUBFRAGMENTLINKNINJAENTERNAME: {
          if ("layout/pub_fragment_link_ninja_enter_name_0".equals(tag)) {
            return new PubFragmentLinkNinjaEnterNameBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pub_fragment_link_ninja_enter_name is invalid. Received: " + tag);
        }
        case  LAYOUT_PUBFRAGMENTLINKNINJAENTERPRICE: {
          if ("layout/pub_fragment_link_ninja_enter_price_0".equals(tag)) {
            return new PubFragmentLinkNinjaEnterPriceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pub_fragment_link_ninja_enter_price is invalid. Received: " + tag);
        }
        case  LAYOUT_PUBFRAGMENTLINKNINJATRAINIMAGE: {
          if ("layout/pub_fragment_link_ninja_train_image_0".equals(tag)) {
            return new PubFragmentLinkNinjaTrainImageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pub_fragment_link_ninja_train_image is invalid. Received: " + tag);
        }
        case  LAYOUT_PUBFRAGMENTLINKNINJATRAINNAME: {
          if ("layout/pub_fragment_link_ninja_train_name_0".equals(tag)) {
            return new PubFragmentLinkNinjaTrainNameBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pub_fragment_link_ninja_train_name is invalid. Received: " + tag);
        }
        case  LAYOUT_PUBFRAGMENTLINKNINJATRAINPRICE: {
          if ("layout/pub_fragment_link_ninja_train_price_0".equals(tag)) {
            return new PubFragmentLinkNinjaTrainPriceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pub_fragment_link_ninja_train_price is invalid. Received: " + tag);
        }
        case  LAYOUT_PUBLISTITEMLINKNINJATRAINIMAGE: {
          if ("layout/pub_list_item_link_ninja_train_image_0".equals(tag)) {
            return new PubListItemLinkNinjaTrainImageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pub_list_item_link_ninja_train_image is invalid. Received: " + tag);
        }
        case  LAYOUT_RECOMMENDEDPUBLISHERLISTITEMDB: {
          if ("layout/recommended_publisher_list_item_db_0".equals(tag)) {
            return new RecommendedPublisherListItemDbBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for recommended_publisher_list_item_db is invalid. Received: " + tag);
        }
        case  LAYOUT_RELATEDPRODUCTCARDFRAGMENT: {
          if ("layout/related_product_card_fragment_0".equals(tag)) {
            return new RelatedProductCardFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for related_product_card_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_RETAILERSERACHFRAGMENT: {
          if ("layout/retailer_serach_fragment_0".equals(tag)) {
            return new RetailerSerachFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for retailer_serach_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_SCHEDULINGCALENDARDAY: {
          if ("layout/scheduling_calendar_day_0".equals(tag)) {
            return new SchedulingCalendarDayBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for scheduling_calendar_day is invalid. Received: " + tag);
        }
        case  LAYOUT_SCHEDULINGCALENDARDAYLEGEND: {
          if ("layout/scheduling_calendar_day_legend_0".equals(tag)) {
            return new SchedulingCalendarDayLegendBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for scheduling_calendar_day_legend is invalid. Received: " + tag);
        }
        case  LAYOUT_SCHEDULINGCALENDARHEADER: {
          if ("layout/scheduling_calendar_header_0".equals(tag)) {
            return new SchedulingCalendarHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for scheduling_calendar_header is invalid. Received: " + tag);
        }
        // Last case. The switch has no default branch because the lookup can only return 0, which
        // is filtered out above, or one of the values 1 to 37, and each of those has a case that
        // returns or throws.
        case  LAYOUT_SCHEDULINGFRAGMENT: {
          if ("layout/scheduling_fragment_0".equals(tag)) {
            return new SchedulingFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for scheduling_fragment is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when layoutId has no entry in INTERNAL_LAYOUT_ID_LOOKUP, because every case
    // above either returns a binding or throws.
    return null;
  }

  /**
   * Array form of getDataBinder, in which views[0] supplies the tag. For the layouts in this table
   * it never builds a binding: it returns null or throws, following the same null-tag rule as the
   * single-view form.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before views[0] is read, so no
    // ArrayIndexOutOfBoundsException or NullPointerException can come from the index below.
    if(views == null || views.length == 0) {
      return null;
    }
    // Same lookup as in the single-view form, with 0 meaning that layoutId is not handled by this
    // mapper.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      // A known layout whose first view has no tag still fails with RuntimeException, so the two
      // getDataBinder forms agree on that case.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Every path that does not throw ends here, including a correctly tagged first view of a known
    // layout.
    return null;
  }

  /**
   * Reverse of the tag check in getDataBinder: turns a root tag string into its R.layout resource
   * ID. A null tag or one not in the map yields 0, the same not-found value that SparseIntArray
   * uses in the forward direction.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Matching is exact HashMap string equality. For example, "layout/follow_more_item_0" gives
    // R.layout.follow_more_item, while "layout/follow_more_item" without the suffix finds nothing,
    // so tmpVal is null.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The null check must come before the value is returned as int, because auto-unboxing a null
    // Integer throws NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Looks up a binding variable ID in InnerBrLookup and returns its name. For example, 2 gives
   * "viewModel" and 1 gives "layoutParams". Any ID outside 0 to 2 gives null, because
   * SparseArray.get returns null for a missing key.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Returns the other mappers to consult alongside this one. Here that is exactly one, a new
   * instance of the DataBinderMapperImpl from androidx.databinding.library.baseAdapters, which is
   * fully qualified because it shares this class's simple name.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 matches the one element added. The list and the mapper inside it are created
    // afresh on each call, so changes a caller makes to the returned list do not carry over to
    // later calls.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Static holder class. Its table is built the first time code touches sKeys, which here happens
   * in convertBrIdToString, not when DataBinderMapperImpl itself is loaded.
   */
  private static class InnerBrLookup {
    /**
     * Keyed by binding variable ID and valued by its name, with capacity 3 for the three entries
     * put below.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      // The three IDs are 0, 1 and 2, each with one fixed name, and the names are returned exactly
      // as stored here.
      sKeys.put(0, "_all");
      sKeys.put(1, "layoutParams");
      sKeys.put(2, "viewModel");
    }
  }

  /**
   * Holder for the map used by getLayoutId, built on first use just like InnerBrLookup. Its keys
   * must stay character-for-character identical to the literals tested in getDataBinder, or
   * getLayoutId would accept a tag that getDataBinder rejects, or the other way around.
   */
  private static class InnerLayoutIdLookup {
    /**
     * HashMap keyed by tag string, with 37 entries, one for each local layout constant declared at
     * the top of the class.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(37);

    static {
      // Each key follows the pattern "layout/" plus the layout name plus "_0", the same text each
      // switch case tests. Each value is the resource ID that INTERNAL_LAYOUT_ID_LOOKUP also uses,
      // so results chain: "layout/scheduling_fragment_0" gives R.layout.scheduling_fragment
      // through getLayoutId, which getDataBinder maps to 37 and then to a
      // SchedulingFragmentBindingImpl.
      sKeys.put("layout/add_to_list_list_item_0", R.layout.add_to_list_list_item);
      sKeys.put("layout/bottom_sheet_recommended_profiles_0", R.layout.bottom_sheet_recommended_profiles);
      sKeys.put("layout/country_bottom_sheet_recommended_profile_0", R.layout.country_bottom_sheet_recommended_profile);
      sKeys.put("layout/country_list_item_influencer_carousel_0", R.layout.country_list_item_influencer_carousel);
      sKeys.put("layout/create_new_list_bottom_sheet_0", R.layout.create_new_list_bottom_sheet);
      sKeys.put("layout/create_new_list_list_item_0", R.layout.create_new_list_list_item);
      sKeys.put("layout/favorite_products_empty_state_layout_0", R.layout.favorite_products_empty_state_layout);
      sKeys.put("layout/favorite_products_fragment_0", R.layout.favorite_products_fragment);
      sKeys.put("layout/favorite_products_item_0", R.layout.favorite_products_item);
      sKeys.put("layout/favorite_products_menu_bottom_sheet_0", R.layout.favorite_products_menu_bottom_sheet);
      sKeys.put("layout/favorites_add_to_list_bottom_sheet_0", R.layout.favorites_add_to_list_bottom_sheet);
      sKeys.put("layout/follow_more_fragment_0", R.layout.follow_more_fragment);
      sKeys.put("layout/follow_more_item_0", R.layout.follow_more_item);
      sKeys.put("layout/fragment_favorites_container_layout_0", R.layout.fragment_favorites_container_layout);
      sKeys.put("layout/global_search_fragment_0", R.layout.global_search_fragment);
      sKeys.put("layout/list_item_global_search_results_header_0", R.layout.list_item_global_search_results_header);
      sKeys.put("layout/list_item_global_search_single_line_publisher_0", R.layout.list_item_global_search_single_line_publisher);
      sKeys.put("layout/list_item_influencer_carousel_0", R.layout.list_item_influencer_carousel);
      sKeys.put("layout/list_item_influencer_carousel_action_bubble_0", R.layout.list_item_influencer_carousel_action_bubble);
      sKeys.put("layout/list_item_influencer_carousel_bubble_0", R.layout.list_item_influencer_carousel_bubble);
      sKeys.put("layout/posts_in_process_fragment_0", R.layout.posts_in_process_fragment);
      sKeys.put("layout/posts_in_process_item_0", R.layout.posts_in_process_item);
      sKeys.put("layout/pub_fragment_edit_caption_layout_0", R.layout.pub_fragment_edit_caption_layout);
      sKeys.put("layout/pub_fragment_link_ninja_0", R.layout.pub_fragment_link_ninja);
      sKeys.put("layout/pub_fragment_link_ninja_enter_name_0", R.layout.pub_fragment_link_ninja_enter_name);
      sKeys.put("layout/pub_fragment_link_ninja_enter_price_0", R.layout.pub_fragment_link_ninja_enter_price);
      sKeys.put("layout/pub_fragment_link_ninja_train_image_0", R.layout.pub_fragment_link_ninja_train_image);
      sKeys.put("layout/pub_fragment_link_ninja_train_name_0", R.layout.pub_fragment_link_ninja_train_name);
      sKeys.put("layout/pub_fragment_link_ninja_train_price_0", R.layout.pub_fragment_link_ninja_train_price);
      sKeys.put("layout/pub_list_item_link_ninja_train_image_0", R.layout.pub_list_item_link_ninja_train_image);
      sKeys.put("layout/recommended_publisher_list_item_db_0", R.layout.recommended_publisher_list_item_db);
      sKeys.put("layout/related_product_card_fragment_0", R.layout.related_product_card_fragment);
      sKeys.put("layout/retailer_serach_fragment_0", R.layout.retailer_serach_fragment);
      sKeys.put("layout/scheduling_calendar_day_0", R.layout.scheduling_calendar_day);
      sKeys.put("layout/scheduling_calendar_day_legend_0", R.layout.scheduling_calendar_day_legend);
      sKeys.put("layout/scheduling_calendar_header_0", R.layout.scheduling_calendar_header);
      // Last of the 37 entries. HashMap.put silently replaces an existing key, so a repeated tag
      // would drop its earlier layout. Every key in this block is distinct.
      sKeys.put("layout/scheduling_fragment_0", R.layout.scheduling_fragment);
    }
  }
}
