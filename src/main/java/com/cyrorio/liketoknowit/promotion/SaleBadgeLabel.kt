@file:JvmName("SaleBadgeLabel")

package com.cyrorio.liketoknowit.promotion

/** The badge text [badgeText], or [default] when it is missing or blank. */
fun saleBadgeLabelOr(badgeText: String?, default: String): String = badgeText.saleBadgeLabelOr(default)
