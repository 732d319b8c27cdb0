package com.cyrorio.liketoknowit.account.exceptions

import com.cyrorio.liketoknowit.api.ApiException

/** The session could not be refreshed; the user has to sign in again. */
class SessionExpiredException : ApiException()
