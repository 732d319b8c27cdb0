/*
 * Binds the debug screen's view tree to typed fields, so callers reach each control without their
 * own findViewById calls. Control flows from either inflate overload, which inflates the
 * debug_layout resource and may add it to a parent, into bind. bind looks up every required view
 * by id in a fixed order and, once all are found, hands them to the private constructor. A missing
 * id stops the lookup at the first gap and raises a NullPointerException naming that id, so a
 * partly filled binding is never returned. The nested toolbar layout is wrapped in its own binding
 * rather than kept as a bare view.
 */
package com.cyrorio.liketoknowit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrorio.liketoknowit.R;

/**
 * Holds one final, non-null reference per required view, all fixed at construction. The
 * constructor is private, so an instance can only come from bind, directly or through inflate, and
 * bind checks every field for null first.
 */
public final class DebugLayoutBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot. It is typed FrameLayout because bind casts the
   * view it is given to that class, so binding a root of any other class throws
   * ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * The capitalised name mirrors its id, OnlyPlayLastFewSecondsOfVideo, which is already camel
   * case with a leading capital. Other fields come from snake_case ids, as age_signals_flag_state
   * becomes ageSignalsFlagState below, so renaming an id changes the field name callers use.
   */
  @NonNull
  public final SwitchCompat OnlyPlayLastFewSecondsOfVideo;

  @NonNull
  public final TextView ageSignalsFlagState;

  @NonNull
  public final SwitchCompat ageSignalsForceEnabled;

  /**
   * Spinner fields are typed AppCompatSpinner, so the view under this id must be that class or a
   * subclass. A view of an unrelated class under the same id fails with ClassCastException in bind
   * rather than coming back null.
   */
  @NonNull
  public final AppCompatSpinner ageSignalsSpinner;

  @NonNull
  public final TextView ageSignalsSpinnerHeader;

  @NonNull
  public final TextView auth0Header;

  @NonNull
  public final AppCompatSpinner auth0Spinner;

  @NonNull
  public final TextView auth0SpinnerHeader;

  @NonNull
  public final SwitchCompat bypassPhoneSmsVerification;

  /**
   * A ComposeView held inside the otherwise view-based layout; this binding only keeps the
   * reference, and any content it shows must be set by the caller.
   */
  @NonNull
  public final ComposeView composeBlank;

  @NonNull
  public final TextView dateLabel;

  /**
   * Text-entry fields are exposed as EditText, so callers read and parse the raw text themselves;
   * nothing in this class restricts or checks what is typed.
   */
  @NonNull
  public final EditText daysUntilFlexibleBecomesImmediate;

  /**
   * A LinearLayoutCompat container bound as its own field; bind finds it and the EditText above
   * each by id from the root, not one through the other.
   */
  @NonNull
  public final LinearLayoutCompat daysUntilFlexibleBecomesImmediateLayout;

  @NonNull
  public final TextView debugDatadogCoverageValidation;

  @NonNull
  public final SwitchCompat debugEnabled;

  @NonNull
  public final TextView debugLaunchInterestOnboarding;

  /**
   * Its id is written in camel case, debugNetworkCacheCaption, so the field name equals the id
   * unchanged; the same holds for other camel-case ids such as debugOperatorToolsCountryCode and
   * stuffUpdateFromBuildVersion.
   */
  @NonNull
  public final TextView debugNetworkCacheCaption;

  @NonNull
  public final TextView debugNetworkCacheData;

  @NonNull
  public final TextView debugOpenfeatureBulkRead;

  @NonNull
  public final TextView debugOpenfeatureProbeProd;

  @NonNull
  public final TextView debugOpenfeatureProbeQa;

  @NonNull
  public final TextView debugOpenfeatureReadNow;

  @NonNull
  public final TextView debugOpenfeatureStatus;

  @NonNull
  public final SwitchCompat debugOpenfeatureToastOnChange;

  @NonNull
  public final TextView debugOperatorToolsCaption;

  @NonNull
  public final EditText debugOperatorToolsCountryCode;

  @NonNull
  public final SwitchCompat doNotPreloadAnyVideos;

  @NonNull
  public final SwitchCompat doNotPreloadPrevVideos;

  @NonNull
  public final TextView doesNotRequireRestart;

  @NonNull
  public final SwitchCompat fakeBrandInsightsData;

  @NonNull
  public final SwitchCompat forceAllProductsAsSaleForProductCard;

  @NonNull
  public final TextView forceAuth0403Refresh;

  @NonNull
  public final TextView forceAuth0BrowserRefresh;

  @NonNull
  public final TextView forceAuth0StuckCondition;

  @NonNull
  public final SwitchCompat forceBrandInsightsEligible;

  @NonNull
  public final SwitchCompat forceDebugInAppUpdate;

  @NonNull
  public final LinearLayoutCompat forceEitherImmediateOrFlexibleLayout;

  /**
   * The radio group and the three buttons below are four separate fields. bind finds each button
   * by id from the root, not through this group, so each button needs its own id to be found.
   */
  @NonNull
  public final RadioGroup forceEitherImmediateOrFlexibleRadioGroup;

  @NonNull
  public final RadioButton forceFlexible;

  @NonNull
  public final RadioButton forceImmediate;

  @NonNull
  public final RadioButton forceNone;

  @NonNull
  public final SwitchCompat forceOnboardDataError;

  @NonNull
  public final SwitchCompat forceRefreshOfAuthToken;

  @NonNull
  public final SwitchCompat forceRsAccountException;

  @NonNull
  public final SwitchCompat forceSplashOnResumeException;

  /**
   * Unlike the other fields, this is a binding, not a view. bind locates the view with id
   * image_view_layout and wraps it with ToolbarWithImageLayoutBinding.bind, so that layout's
   * children are reached through this object.
   */
  @NonNull
  public final ToolbarWithImageLayoutBinding imageViewLayout;

  @NonNull
  public final SwitchCompat injectAmazonIntoPerformance;

  @NonNull
  public final TextView lastViewedDateButton;

  @NonNull
  public final TextView lastViewedPrefsButton;

  @NonNull
  public final TextView openfeatureDebugHeader;

  @NonNull
  public final SwitchCompat overrideConfig;

  @NonNull
  public final SwitchCompat overrideManifest;

  @NonNull
  public final SwitchCompat overrideModal;

  @NonNull
  public final SwitchCompat overrideStaticInfo;

  @NonNull
  public final SwitchCompat overrideUpdateHashtags;

  /**
   * A platform DatePicker; the binding keeps no date state of its own, so the selected date has to
   * be read from the picker itself.
   */
  @NonNull
  public final DatePicker saleDateOverride;

  @NonNull
  public final SwitchCompat showAllHomeFeedBreakersAfterPostThree;

  @NonNull
  public final TextView showComposeDemo;

  @NonNull
  public final SwitchCompat showVideoDebugOverlay;

  @NonNull
  public final TextView snowplowConnectorClearPreset;

  @NonNull
  public final TextView snowplowConnectorMicroPreset;

  @NonNull
  public final TextView snowplowConnectorNgrokPreset;

  @NonNull
  public final EditText snowplowConnectorUrl;

  @NonNull
  public final EditText stuffUpdateFromBuildVersion;

  @NonNull
  public final SwitchCompat synthesizeSalePriceForProductCard;

  /**
   * Its id, test_appUrlRouter, mixes snake and camel case; the underscore is dropped and the next
   * letter capitalised, giving testAppUrlRouter.
   */
  @NonNull
  public final SwitchCompat testAppUrlRouter;

  @NonNull
  public final TextView updateSettingsButton;

  /**
   * Only bind calls this constructor, and it passes views in exactly this parameter order. Many
   * neighbouring parameters share a type, so swapping two TextView or SwitchCompat arguments would
   * still compile yet attach the wrong views to the fields.
   */
  private DebugLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull SwitchCompat OnlyPlayLastFewSecondsOfVideo, @NonNull TextView ageSignalsFlagState,
      @NonNull SwitchCompat ageSignalsForceEnabled, @NonNull AppCompatSpinner ageSignalsSpinner,
      @NonNull TextView ageSignalsSpinnerHeader, @NonNull TextView auth0Header,
      @NonNull AppCompatSpinner auth0Spinner, @NonNull TextView auth0SpinnerHeader,
      @NonNull SwitchCompat bypassPhoneSmsVerification, @NonNull ComposeView composeBlank,
      @NonNull TextView dateLabel, @NonNull EditText daysUntilFlexibleBecomesImmediate,
      @NonNull LinearLayoutCompat daysUntilFlexibleBecomesImmediateLayout,
      @NonNull TextView debugDatadogCoverageValidation, @NonNull SwitchCompat debugEnabled,
      @NonNull TextView debugLaunchInterestOnboarding, @NonNull TextView debugNetworkCacheCaption,
      @NonNull TextView debugNetworkCacheData, @NonNull TextView debugOpenfeatureBulkRead,
      @NonNull TextView debugOpenfeatureProbeProd, @NonNull TextView debugOpenfeatureProbeQa,
      @NonNull TextView debugOpenfeatureReadNow, @NonNull TextView debugOpenfeatureStatus,
      @NonNull SwitchCompat debugOpenfeatureToastOnChange,
      @NonNull TextView debugOperatorToolsCaption,
      @NonNull EditText debugOperatorToolsCountryCode, @NonNull SwitchCompat doNotPreloadAnyVideos,
      @NonNull SwitchCompat doNotPreloadPrevVideos, @NonNull TextView doesNotRequireRestart,
      @NonNull SwitchCompat fakeBrandInsightsData,
      @NonNull SwitchCompat forceAllProductsAsSaleForProductCard,
      @NonNull TextView forceAuth0403Refresh, @NonNull TextView forceAuth0BrowserRefresh,
      @NonNull TextView forceAuth0StuckCondition, @NonNull SwitchCompat forceBrandInsightsEligible,
      @NonNull SwitchCompat forceDebugInAppUpdate,
      @NonNull LinearLayoutCompat forceEitherImmediateOrFlexibleLayout,
      @NonNull RadioGroup forceEitherImmediateOrFlexibleRadioGroup,
      @NonNull RadioButton forceFlexible, @NonNull RadioButton forceImmediate,
      @NonNull RadioButton forceNone, @NonNull SwitchCompat forceOnboardDataError,
      @NonNull SwitchCompat forceRefreshOfAuthToken,
      @NonNull SwitchCompat forceRsAccountException,
      @NonNull SwitchCompat forceSplashOnResumeException,
      @NonNull ToolbarWithImageLayoutBinding imageViewLayout,
      @NonNull SwitchCompat injectAmazonIntoPerformance, @NonNull TextView lastViewedDateButton,
      @NonNull TextView lastViewedPrefsButton, @NonNull TextView openfeatureDebugHeader,
      @NonNull SwitchCompat overrideConfig, @NonNull SwitchCompat overrideManifest,
      @NonNull SwitchCompat overrideModal, @NonNull SwitchCompat overrideStaticInfo,
      @NonNull SwitchCompat overrideUpdateHashtags, @NonNull DatePicker saleDateOverride,
      @NonNull SwitchCompat showAllHomeFeedBreakersAfterPostThree,
      @NonNull TextView showComposeDemo, @NonNull SwitchCompat showVideoDebugOverlay,
      @NonNull TextView snowplowConnectorClearPreset,
      @NonNull TextView snowplowConnectorMicroPreset,
      @NonNull TextView snowplowConnectorNgrokPreset,
      @NonNull EditText snowplowConnectorUrl, @NonNull EditText stuffUpdateFromBuildVersion,
      @NonNull SwitchCompat synthesizeSalePriceForProductCard,
      @NonNull SwitchCompat testAppUrlRouter, @NonNull TextView updateSettingsButton) {
    // Plain assignments with no null checks. The @NonNull contract holds because bind leaves
    // through the labelled break for any null lookup, before this constructor runs.
    this.rootView = rootView;
    this.OnlyPlayLastFewSecondsOfVideo = OnlyPlayLastFewSecondsOfVideo;
    this.ageSignalsFlagState = ageSignalsFlagState;
    this.ageSignalsForceEnabled = ageSignalsForceEnabled;
    this.ageSignalsSpinner = ageSignalsSpinner;
    this.ageSignalsSpinnerHeader = ageSignalsSpinnerHeader;
    this.auth0Header = auth0Header;
    this.auth0Spinner = auth0Spinner;
    this.auth0SpinnerHeader = auth0SpinnerHeader;
    this.bypassPhoneSmsVerification = bypassPhoneSmsVerification;
    this.composeBlank = composeBlank;
    this.dateLabel = dateLabel;
    this.daysUntilFlexibleBecomesImmediate = daysUntilFlexibleBecomesImmediate;
    this.daysUntilFlexibleBecomesImmediateLayout = daysUntilFlexibleBecomesImmediateLayout;
    this.debugDatadogCoverageValidation = debugDatadogCoverageValidation;
    this.debugEnabled = debugEnabled;
    this.debugLaunchInterestOnboarding = debugLaunchInterestOnboarding;
    this.debugNetworkCacheCaption = debugNetworkCacheCaption;
    this.debugNetworkCacheData = debugNetworkCacheData;
    this.debugOpenfeatureBulkRead = debugOpenfeatureBulkRead;
    this.debugOpenfeatureProbeProd = debugOpenfeatureProbeProd;
    this.debugOpenfeatureProbeQa = debugOpenfeatureProbeQa;
    this.debugOpenfeatureReadNow = debugOpenfeatureReadNow;
    this.debugOpenfeatureStatus = debugOpenfeatureStatus;
    this.debugOpenfeatureToastOnChange = debugOpenfeatureToastOnChange;
    this.debugOperatorToolsCaption = debugOperatorToolsCaption;
    this.debugOperatorToolsCountryCode = debugOperatorToolsCountryCode;
    this.doNotPreloadAnyVideos = doNotPreloadAnyVideos;
    this.doNotPreloadPrevVideos = doNotPreloadPrevVideos;
    this.doesNotRequireRestart = doesNotRequireRestart;
    this.fakeBrandInsightsData = fakeBrandInsightsData;
    this.forceAllProductsAsSaleForProductCard = forceAllProductsAsSaleForProductCard;
    this.forceAuth0403Refresh = forceAuth0403Refresh;
    this.forceAuth0BrowserRefresh = forceAuth0BrowserRefresh;
    this.forceAuth0StuckCondition = forceAuth0StuckCondition;
    this.forceBrandInsightsEligible = forceBrandInsightsEligible;
    this.forceDebugInAppUpdate = forceDebugInAppUpdate;
    this.forceEitherImmediateOrFlexibleLayout = forceEitherImmediateOrFlexibleLayout;
    this.forceEitherImmediateOrFlexibleRadioGroup = forceEitherImmediateOrFlexibleRadioGroup;
    this.forceFlexible = forceFlexible;
    this.forceImmediate = forceImmediate;
    this.forceNone = forceNone;
    this.forceOnboardDataError = forceOnboardDataError;
    this.forceRefreshOfAuthToken = forceRefreshOfAuthToken;
    this.forceRsAccountException = forceRsAccountException;
    this.forceSplashOnResumeException = forceSplashOnResumeException;
    // Stores the nested binding built in bind, not the bare included view.
    this.imageViewLayout = imageViewLayout;
    this.injectAmazonIntoPerformance = injectAmazonIntoPerformance;
    this.lastViewedDateButton = lastViewedDateButton;
    this.lastViewedPrefsButton = lastViewedPrefsButton;
    this.openfeatureDebugHeader = openfeatureDebugHeader;
    this.overrideConfig = overrideConfig;
    this.overrideManifest = overrideManifest;
    this.overrideModal = overrideModal;
    this.overrideStaticInfo = overrideStaticInfo;
    this.overrideUpdateHashtags = overrideUpdateHashtags;
    this.saleDateOverride = saleDateOverride;
    this.showAllHomeFeedBreakersAfterPostThree = showAllHomeFeedBreakersAfterPostThree;
    this.showComposeDemo = showComposeDemo;
    this.showVideoDebugOverlay = showVideoDebugOverlay;
    this.snowplowConnectorClearPreset = snowplowConnectorClearPreset;
    this.snowplowConnectorMicroPreset = snowplowConnectorMicroPreset;
    this.snowplowConnectorNgrokPreset = snowplowConnectorNgrokPreset;
    this.snowplowConnectorUrl = snowplowConnectorUrl;
    this.stuffUpdateFromBuildVersion = stuffUpdateFromBuildVersion;
    this.synthesizeSalePriceForProductCard = synthesizeSalePriceForProductCard;
    this.testAppUrlRouter = testAppUrlRouter;
    this.updateSettingsButton = updateSettingsButton;
  }

  /**
   * Narrows the ViewBinding return type from View to FrameLayout, which is legal as a covariant
   * override, so callers get the root's concrete class without a cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment. With a null parent, LayoutInflater has nothing to
   * build layout params from, so the root's layout_ attributes do not take effect until the caller
   * adds it to a container.
   */
  @NonNull
  public static DebugLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout and binds it in one step. When attachToParent is true, parent must be
   * non-null, because the addView call below is made on it directly.
   */
  @NonNull
  public static DebugLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attach. With true, LayoutInflater returns the parent instead of the
    // inflated root, and bind needs the layout's own root, so attaching is done separately below.
    View root = inflater.inflate(R.layout.debug_layout, parent, false);
    if (attachToParent) {
      // Attaching here, after inflation, leaves root pointing at the layout's own top view, which
      // bind then casts to FrameLayout.
      parent.addView(root);
    }
    // bind runs after any attachment, so if a required view is missing the exception comes when
    // root has already been added to parent.
    return bind(root);
  }

  /**
   * Looks up every required descendant of rootView by id and builds the binding, or throws
   * NullPointerException naming the first id that was not found. The lookups run in the same order
   * as the constructor parameters, so when several ids are missing only the earliest is reported.
   * If both age_signals_spinner and date_label are absent, the message names age_signals_spinner
   * because it is checked first.
   */
  @NonNull
  public static DebugLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every lookup below stores its id in id before searching, so a break out of this labelled
    // block leaves id holding exactly the id that failed, which the code after the block turns
    // into the error message. The block only ends normally through its return.
    missingId: {
      id = R.id.OnlyPlayLastFewSecondsOfVideo;
      // findChildViewById searches the root's descendants and returns null when no view has this
      // id. Its generic result is cast to the declared local type at this assignment, so a view of
      // another class under this id throws ClassCastException here instead of reaching the null
      // check.
      SwitchCompat OnlyPlayLastFewSecondsOfVideo = ViewBindings.findChildViewById(rootView, id);
      // A null result jumps past all remaining lookups and the return, so no further ids are
      // searched.
      if (OnlyPlayLastFewSecondsOfVideo == null) {
        break missingId;
      }

      // Each later lookup repeats the same three steps: record the id, search, break on null.
      // Adding a view means adding a step here, a field, a constructor parameter and an argument
      // in the return, all in matching order.
      id = R.id.age_signals_flag_state;
      TextView ageSignalsFlagState = ViewBindings.findChildViewById(rootView, id);
      if (ageSignalsFlagState == null) {
        break missingId;
      }

      id = R.id.age_signals_force_enabled;
      SwitchCompat ageSignalsForceEnabled = ViewBindings.findChildViewById(rootView, id);
      if (ageSignalsForceEnabled == null) {
        break missingId;
      }

      id = R.id.age_signals_spinner;
      AppCompatSpinner ageSignalsSpinner = ViewBindings.findChildViewById(rootView, id);
      if (ageSignalsSpinner == null) {
        break missingId;
      }

      id = R.id.age_signals_spinner_header;
      TextView ageSignalsSpinnerHeader = ViewBindings.findChildViewById(rootView, id);
      if (ageSignalsSpinnerHeader == null) {
        break missingId;
      }

      id = R.id.auth0_header;
      TextView auth0Header = ViewBindings.findChildViewById(rootView, id);
      if (auth0Header == null) {
        break missingId;
      }

      id = R.id.auth0_spinner;
      AppCompatSpinner auth0Spinner = ViewBindings.findChildViewById(rootView, id);
      if (auth0Spinner == null) {
        break missingId;
      }

      id = R.id.auth0_spinner_header;
      TextView auth0SpinnerHeader = ViewBindings.findChildViewById(rootView, id);
      if (auth0SpinnerHeader == null) {
        break missingId;
      }

      id = R.id.bypass_phone_sms_verification;
      SwitchCompat bypassPhoneSmsVerification = ViewBindings.findChildViewById(rootView, id);
      if (bypassPhoneSmsVerification == null) {
        break missingId;
      }

      id = R.id.compose_blank;
      ComposeView composeBlank = ViewBindings.findChildViewById(rootView, id);
      if (composeBlank == null) {
        break missingId;
      }

      id = R.id.date_label;
      TextView dateLabel = ViewBindings.findChildViewById(rootView, id);
      if (dateLabel == null) {
        break missingId;
      }

      id = R.id.days_until_flexible_becomes_immediate;
      EditText daysUntilFlexibleBecomesImmediate = ViewBindings.findChildViewById(rootView, id);
      if (daysUntilFlexibleBecomesImmediate == null) {
        break missingId;
      }

      id = R.id.days_until_flexible_becomes_immediate_layout;
      LinearLayoutCompat daysUntilFlexibleBecomesImmediateLayout = ViewBindings.findChildViewById(rootView, id);
      if (daysUntilFlexibleBecomesImmediateLayout == null) {
        break missingId;
      }

      id = R.id.debug_datadog_coverage_validation;
      TextView debugDatadogCoverageValidation = ViewBindings.findChildViewById(rootView, id);
      if (debugDatadogCoverageValidation == null) {
        break missingId;
      }

      id = R.id.debug_enabled;
      SwitchCompat debugEnabled = ViewBindings.findChildViewById(rootView, id);
      if (debugEnabled == null) {
        break missingId;
      }

      id = R.id.debug_launch_interest_onboarding;
      TextView debugLaunchInterestOnboarding = ViewBindings.findChildViewById(rootView, id);
      if (debugLaunchInterestOnboarding == null) {
        break missingId;
      }

      // This id is used as written, in camel case, so the local and field names match it exactly.
      id = R.id.debugNetworkCacheCaption;
      TextView debugNetworkCacheCaption = ViewBindings.findChildViewById(rootView, id);
      if (debugNetworkCacheCaption == null) {
        break missingId;
      }

      id = R.id.debugNetworkCacheData;
      TextView debugNetworkCacheData = ViewBindings.findChildViewById(rootView, id);
      if (debugNetworkCacheData == null) {
        break missingId;
      }

      id = R.id.debug_openfeature_bulk_read;
      TextView debugOpenfeatureBulkRead = ViewBindings.findChildViewById(rootView, id);
      if (debugOpenfeatureBulkRead == null) {
        break missingId;
      }

      id = R.id.debug_openfeature_probe_prod;
      TextView debugOpenfeatureProbeProd = ViewBindings.findChildViewById(rootView, id);
      if (debugOpenfeatureProbeProd == null) {
        break missingId;
      }

      id = R.id.debug_openfeature_probe_qa;
      TextView debugOpenfeatureProbeQa = ViewBindings.findChildViewById(rootView, id);
      if (debugOpenfeatureProbeQa == null) {
        break missingId;
      }

      id = R.id.debug_openfeature_read_now;
      TextView debugOpenfeatureReadNow = ViewBindings.findChildViewById(rootView, id);
      if (debugOpenfeatureReadNow == null) {
        break missingId;
      }

      id = R.id.debug_openfeature_status;
      TextView debugOpenfeatureStatus = ViewBindings.findChildViewById(rootView, id);
      if (debugOpenfeatureStatus == null) {
        break missingId;
      }

      id = R.id.debug_openfeature_toast_on_change;
      SwitchCompat debugOpenfeatureToastOnChange = ViewBindings.findChildViewById(rootView, id);
      if (debugOpenfeatureToastOnChange == null) {
        break missingId;
      }

      id = R.id.debugOperatorToolsCaption;
      TextView debugOperatorToolsCaption = ViewBindings.findChildViewById(rootView, id);
      if (debugOperatorToolsCaption == null) {
        break missingId;
      }

      id = R.id.debugOperatorToolsCountryCode;
      EditText debugOperatorToolsCountryCode = ViewBindings.findChildViewById(rootView, id);
      if (debugOperatorToolsCountryCode == null) {
        break missingId;
      }

      id = R.id.do_not_preload_any_videos;
      SwitchCompat doNotPreloadAnyVideos = ViewBindings.findChildViewById(rootView, id);
      if (doNotPreloadAnyVideos == null) {
        break missingId;
      }

      id = R.id.do_not_preload_prev_videos;
      SwitchCompat doNotPreloadPrevVideos = ViewBindings.findChildViewById(rootView, id);
      if (doNotPreloadPrevVideos == null) {
        break missingId;
      }

      id = R.id.does_not_require_restart;
      TextView doesNotRequireRestart = ViewBindings.findChildViewById(rootView, id);
      if (doesNotRequireRestart == null) {
        break missingId;
      }

      id = R.id.fake_brand_insights_data;
      SwitchCompat fakeBrandInsightsData = ViewBindings.findChildViewById(rootView, id);
      if (fakeBrandInsightsData == null) {
        break missingId;
      }

      id = R.id.force_all_products_as_sale_for_product_card;
      SwitchCompat forceAllProductsAsSaleForProductCard = ViewBindings.findChildViewById(rootView, id);
      if (forceAllProductsAsSaleForProductCard == null) {
        break missingId;
      }

      id = R.id.force_auth0_403_refresh;
      TextView forceAuth0403Refresh = ViewBindings.findChildViewById(rootView, id);
      if (forceAuth0403Refresh == null) {
        break missingId;
      }

      id = R.id.force_auth0_browser_refresh;
      TextView forceAuth0BrowserRefresh = ViewBindings.findChildViewById(rootView, id);
      if (forceAuth0BrowserRefresh == null) {
        break missingId;
      }

      id = R.id.force_auth0_stuck_condition;
      TextView forceAuth0StuckCondition = ViewBindings.findChildViewById(rootView, id);
      if (forceAuth0StuckCondition == null) {
        break missingId;
      }

      id = R.id.force_brand_insights_eligible;
      SwitchCompat forceBrandInsightsEligible = ViewBindings.findChildViewById(rootView, id);
      if (forceBrandInsightsEligible == null) {
        break missingId;
      }

      id = R.id.force_debug_in_app_update;
      SwitchCompat forceDebugInAppUpdate = ViewBindings.findChildViewById(rootView, id);
      if (forceDebugInAppUpdate == null) {
        break missingId;
      }

      id = R.id.force_either_immediate_or_flexible_layout;
      LinearLayoutCompat forceEitherImmediateOrFlexibleLayout = ViewBindings.findChildViewById(rootView, id);
      if (forceEitherImmediateOrFlexibleLayout == null) {
        break missingId;
      }

      id = R.id.force_either_immediate_or_flexible_radio_group;
      RadioGroup forceEitherImmediateOrFlexibleRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (forceEitherImmediateOrFlexibleRadioGroup == null) {
        break missingId;
      }

      // The three radio buttons are searched from the root like every other view, not inside the
      // radio group found just before.
      id = R.id.force_flexible;
      RadioButton forceFlexible = ViewBindings.findChildViewById(rootView, id);
      if (forceFlexible == null) {
        break missingId;
      }

      id = R.id.force_immediate;
      RadioButton forceImmediate = ViewBindings.findChildViewById(rootView, id);
      if (forceImmediate == null) {
        break missingId;
      }

      id = R.id.force_none;
      RadioButton forceNone = ViewBindings.findChildViewById(rootView, id);
      if (forceNone == null) {
        break missingId;
      }

      id = R.id.force_onboard_data_error;
      SwitchCompat forceOnboardDataError = ViewBindings.findChildViewById(rootView, id);
      if (forceOnboardDataError == null) {
        break missingId;
      }

      id = R.id.force_refresh_of_auth_token;
      SwitchCompat forceRefreshOfAuthToken = ViewBindings.findChildViewById(rootView, id);
      if (forceRefreshOfAuthToken == null) {
        break missingId;
      }

      id = R.id.force_rs_account_exception;
      SwitchCompat forceRsAccountException = ViewBindings.findChildViewById(rootView, id);
      if (forceRsAccountException == null) {
        break missingId;
      }

      id = R.id.force_splash_on_resume_exception;
      SwitchCompat forceSplashOnResumeException = ViewBindings.findChildViewById(rootView, id);
      if (forceSplashOnResumeException == null) {
        break missingId;
      }

      // The included toolbar layout is looked up as a plain View, since its child views are typed
      // in its own binding class rather than here.
      id = R.id.image_view_layout;
      View imageViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (imageViewLayout == null) {
        break missingId;
      }
      // Wraps the included view in its own binding. This happens midway through the lookups, so if
      // ToolbarWithImageLayoutBinding.bind throws, the ids after image_view_layout are never
      // checked.
      ToolbarWithImageLayoutBinding binding_imageViewLayout = ToolbarWithImageLayoutBinding.bind(imageViewLayout);

      id = R.id.inject_amazon_into_performance;
      SwitchCompat injectAmazonIntoPerformance = ViewBindings.findChildViewById(rootView, id);
      if (injectAmazonIntoPerformance == null) {
        break missingId;
      }

      id = R.id.last_viewed_date_button;
      TextView lastViewedDateButton = ViewBindings.findChildViewById(rootView, id);
      if (lastViewedDateButton == null) {
        break missingId;
      }

      id = R.id.last_viewed_prefs_button;
      TextView lastViewedPrefsButton = ViewBindings.findChildViewById(rootView, id);
      if (lastViewedPrefsButton == null) {
        break missingId;
      }

      id = R.id.openfeature_debug_header;
      TextView openfeatureDebugHeader = ViewBindings.findChildViewById(rootView, id);
      if (openfeatureDebugHeader == null) {
        break missingId;
      }

      id = R.id.override_config;
      SwitchCompat overrideConfig = ViewBindings.findChildViewById(rootView, id);
      if (overrideConfig == null) {
        break missingId;
      }

      id = R.id.override_manifest;
      SwitchCompat overrideManifest = ViewBindings.findChildViewById(rootView, id);
      if (overrideManifest == null) {
        break missingId;
      }

      id = R.id.override_modal;
      SwitchCompat overrideModal = ViewBindings.findChildViewById(rootView, id);
      if (overrideModal == null) {
        break missingId;
      }

      id = R.id.override_static_info;
      SwitchCompat overrideStaticInfo = ViewBindings.findChildViewById(rootView, id);
      if (overrideStaticInfo == null) {
        break missingId;
      }

      id = R.id.override_update_hashtags;
      SwitchCompat overrideUpdateHashtags = ViewBindings.findChildViewById(rootView, id);
      if (overrideUpdateHashtags == null) {
        break missingId;
      }

      id = R.id.sale_date_override;
      DatePicker saleDateOverride = ViewBindings.findChildViewById(rootView, id);
      if (saleDateOverride == null) {
        break missingId;
      }

      id = R.id.show_all_home_feed_breakers_after_post_three;
      SwitchCompat showAllHomeFeedBreakersAfterPostThree = ViewBindings.findChildViewById(rootView, id);
      if (showAllHomeFeedBreakersAfterPostThree == null) {
        break missingId;
      }

      id = R.id.show_compose_demo;
      TextView showComposeDemo = ViewBindings.findChildViewById(rootView, id);
      if (showComposeDemo == null) {
        break missingId;
      }

      id = R.id.show_video_debug_overlay;
      SwitchCompat showVideoDebugOverlay = ViewBindings.findChildViewById(rootView, id);
      if (showVideoDebugOverlay == null) {
        break missingId;
      }

      id = R.id.snowplowConnectorClearPreset;
      TextView snowplowConnectorClearPreset = ViewBindings.findChildViewById(rootView, id);
      if (snowplowConnectorClearPreset == null) {
        break missingId;
      }

      id = R.id.snowplowConnectorMicroPreset;
      TextView snowplowConnectorMicroPreset = ViewBindings.findChildViewById(rootView, id);
      if (snowplowConnectorMicroPreset == null) {
        break missingId;
      }

      id = R.id.snowplowConnectorNgrokPreset;
      TextView snowplowConnectorNgrokPreset = ViewBindings.findChildViewById(rootView, id);
      if (snowplowConnectorNgrokPreset == null) {
        break missingId;
      }

      id = R.id.snowplowConnectorUrl;
      EditText snowplowConnectorUrl = ViewBindings.findChildViewById(rootView, id);
      if (snowplowConnectorUrl == null) {
        break missingId;
      }

      id = R.id.stuffUpdateFromBuildVersion;
      EditText stuffUpdateFromBuildVersion = ViewBindings.findChildViewById(rootView, id);
      if (stuffUpdateFromBuildVersion == null) {
        break missingId;
      }

      id = R.id.synthesize_sale_price_for_product_card;
      SwitchCompat synthesizeSalePriceForProductCard = ViewBindings.findChildViewById(rootView, id);
      if (synthesizeSalePriceForProductCard == null) {
        break missingId;
      }

      // The mixed-case id test_appUrlRouter still maps to the local testAppUrlRouter, matching the
      // field name.
      id = R.id.test_appUrlRouter;
      SwitchCompat testAppUrlRouter = ViewBindings.findChildViewById(rootView, id);
      if (testAppUrlRouter == null) {
        break missingId;
      }

      // Last lookup; reaching the return below means every required view was found and none is
      // null.
      id = R.id.update_settings_button;
      TextView updateSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (updateSettingsButton == null) {
        break missingId;
      }

      // The cast to FrameLayout runs only after every lookup succeeds. A root of another class
      // that also lacks a view therefore fails with the NullPointerException below, not a
      // ClassCastException.
      return new DebugLayoutBinding((FrameLayout) rootView, OnlyPlayLastFewSecondsOfVideo,
          ageSignalsFlagState, ageSignalsForceEnabled, ageSignalsSpinner, ageSignalsSpinnerHeader,
          auth0Header, auth0Spinner, auth0SpinnerHeader, bypassPhoneSmsVerification, composeBlank,
          dateLabel, daysUntilFlexibleBecomesImmediate, daysUntilFlexibleBecomesImmediateLayout,
          debugDatadogCoverageValidation, debugEnabled, debugLaunchInterestOnboarding,
          debugNetworkCacheCaption, debugNetworkCacheData, debugOpenfeatureBulkRead,
          debugOpenfeatureProbeProd, debugOpenfeatureProbeQa, debugOpenfeatureReadNow,
          debugOpenfeatureStatus, debugOpenfeatureToastOnChange, debugOperatorToolsCaption,
          debugOperatorToolsCountryCode, doNotPreloadAnyVideos, doNotPreloadPrevVideos,
          doesNotRequireRestart, fakeBrandInsightsData, forceAllProductsAsSaleForProductCard,
          forceAuth0403Refresh, forceAuth0BrowserRefresh, forceAuth0StuckCondition,
          forceBrandInsightsEligible, forceDebugInAppUpdate, forceEitherImmediateOrFlexibleLayout,
          forceEitherImmediateOrFlexibleRadioGroup, forceFlexible, forceImmediate, forceNone,
          forceOnboardDataError, forceRefreshOfAuthToken, forceRsAccountException,
          forceSplashOnResumeException, binding_imageViewLayout, injectAmazonIntoPerformance,
          lastViewedDateButton, lastViewedPrefsButton, openfeatureDebugHeader, overrideConfig,
          overrideManifest, overrideModal, overrideStaticInfo, overrideUpdateHashtags,
          saleDateOverride, showAllHomeFeedBreakersAfterPostThree, showComposeDemo,
          showVideoDebugOverlay, snowplowConnectorClearPreset, snowplowConnectorMicroPreset,
          snowplowConnectorNgrokPreset, snowplowConnectorUrl, stuffUpdateFromBuildVersion,
          synthesizeSalePriceForProductCard, testAppUrlRouter, updateSettingsButton);
    }
    // Reached only through a break, with id set to the missing view's id. getResourceName turns
    // the integer into the resource's full package:type/entry name, so the message names the view
    // instead of showing a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null means callers never receive a binding with absent
    // views. With age_signals_spinner missing, the message ends in id/age_signals_spinner.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
