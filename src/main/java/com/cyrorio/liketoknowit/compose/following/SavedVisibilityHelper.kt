package com.cyrorio.liketoknowit.compose.following

import android.content.SharedPreferences
import androidx.core.content.edit

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Helper class to manage the one-time saved visibility bottom sheet
 * and the saved posts/products visibility preferences
 */
object SavedVisibilityHelper : KoinComponent {
    private const val HAS_SHOWN_SAVED_VISIBILITY_SHEET_KEY = "has_shown_saved_visibility_sheet"
    private const val SAVED_POSTS_PUBLIC_KEY = "saved_posts_public"
    private const val SAVED_PRODUCTS_PUBLIC_KEY = "saved_products_public"

    /**
     * Resolved lazily through Koin on first access, so a SharedPreferences definition must be
     * registered before any method here is called.
     */
    private val prefs: SharedPreferences by inject()

    /**
     * Check if we should show the visibility bottom sheet to the user
     * Only shows once
     */
    fun shouldShow(): Boolean {
        // The flag is absent until markShown runs, so the default of false makes this true on
        // first use.
        return !prefs.getBoolean(HAS_SHOWN_SAVED_VISIBILITY_SHEET_KEY, false)
    }

    /**
     * Mark that we've shown the visibility sheet
     */
    fun markShown() {
        // The edit extension commits with apply by default, so the write is asynchronous.
        prefs.edit {
            putBoolean(HAS_SHOWN_SAVED_VISIBILITY_SHEET_KEY, true)
        }
    }

    /**
     * Get whether saved posts should be public or private
     * Default is public (true)
     */
    fun isSavedPostsPublic(): Boolean {
        // Missing values read as public, so a user who never chose sees saved posts as public.
        return prefs.getBoolean(SAVED_POSTS_PUBLIC_KEY, true)
    }

    /**
     * Set whether saved posts should be public or private
     */
    fun setSavedPostsPublic(isPublic: Boolean) {
        prefs.edit {
            putBoolean(SAVED_POSTS_PUBLIC_KEY, isPublic)
        }
    }

    /**
     * Get whether saved products should be public or private
     * Default is public (true)
     */
    fun isSavedProductsPublic(): Boolean {
        return prefs.getBoolean(SAVED_PRODUCTS_PUBLIC_KEY, true)
    }

    /**
     * Set whether saved products should be public or private
     */
    fun setSavedProductsPublic(isPublic: Boolean) {
        prefs.edit {
            putBoolean(SAVED_PRODUCTS_PUBLIC_KEY, isPublic)
        }
    }
}
