/*
 * Defines page and module identifiers with their version strings as compile-time constants;
 * JvmName exposes them to Java as static fields of PresentationServicePageKt.
 */
@file:JvmName("PresentationServicePageKt")

package models.presentationservice

/**
 * Most identifiers have a matching _VERSION constant, and every version shown is "1.000".
 */
const val PRESENTATION_SERVICE_PAGE_MODULE_HOME = "home"
const val PRESENTATION_SERVICE_PAGE_MODULE_HOME_VERSION = "1.000"

const val PRESENTATION_SERVICE_PAGE_MODULE_BANNERS = "v1_banners"
const val PRESENTATION_SERVICE_PAGE_MODULE_BANNERS_VERSION = "1.000"

const val PRESENTATION_SERVICE_PAGE_MODULE_BUBBLES = "v1_bubbles"
const val PRESENTATION_SERVICE_PAGE_MODULE_BUBBLES_VERSION = "1.000"

const val PRESENTATION_SERVICE_PAGE_MODULE_HASHTAGS = "v1_hashtags"
const val PRESENTATION_SERVICE_PAGE_MODULE_HASHTAGS_VERSION = "1.000"
/**
 * This is a separate value for the hashtags module and is not one of its version strings.
 */
const val PRESENTATION_SERVICE_PAGE_MODULE_HASHTAGS_FETCH_ALL = "00"

const val PRESENTATION_SERVICE_PAGE_MODULE_LTK_PAGE_BANNERS = "legacy_ltk_sales"
const val PRESENTATION_SERVICE_PAGE_MODULE_LTK_PAGE_BANNERS_VERSION = "1.000"

const val PRESENTATION_SERVICE_PAGE_MODULE_PROFILE_PAGE_BANNERS = "legacy_profile_sales"
const val PRESENTATION_SERVICE_PAGE_MODULE_PROFILE_PAGE_BANNERS_VERSION = "1.000"

/**
 * Unlike the other identifiers, the legacy banners key has no matching version constant.
 */
const val PRESENTATION_SERVICE_PAGE_MODULE_LEGACY_BANNERS = "legacy_sales"

const val PRESENTATION_SERVICE_PAGE_MODULE_V2_WATCH_TAB = "v2_watch_tab"
const val PRESENTATION_SERVICE_PAGE_MODULE_V2_WATCH_TAB_VERSION = "1.000"

const val PRESENTATION_SERVICE_PAGE_MODULE_TEST = "module_test"
const val PRESENTATION_SERVICE_PAGE_MODULE_TEST_VERSION = "1.000"
