/*
 * Three page kinds for which a banner check can run.
 */
package models.presentationservice

/**
 * The page a gift guide banner is checked for.
 */
enum class BannerPageType {
    FOLLOW, PROFILE, LTK
}
