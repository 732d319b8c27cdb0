/*
 * Tells the memory cache which caller stored a profile, so entries can be kept apart.
 */
package memorycache

/**
 * Which part of the app asked to cache a profile: the profile of someone viewed, of an
 * influencer (creator) or a general lookup.
 */
enum class MemoryCacheType {
    GENERAL, INFLUENCER, VIEWER
}
