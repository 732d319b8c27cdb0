/*
 * An ApiException subtype with no members of its own.
 */
package com.cyrorio.liketoknowit.publishers.followers

import com.cyrorio.liketoknowit.api.error.ApiException

class NoFollowersException : ApiException()
