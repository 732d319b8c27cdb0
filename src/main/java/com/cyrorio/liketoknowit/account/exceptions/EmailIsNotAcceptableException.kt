package com.cyrorio.liketoknowit.account.exceptions

import com.cyrorio.liketoknowit.api.ApiException

/** The e-mail entered for an e-mail change is not valid. */
class EmailIsNotAcceptableException : ApiException()
