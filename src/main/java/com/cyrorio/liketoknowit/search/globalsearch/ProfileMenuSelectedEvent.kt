package com.cyrorio.liketoknowit.search.globalsearch

/**
 * Bus event: the profile button of the search header was tapped; open the profile menu.
 */
class ProfileMenuSelectedEvent
