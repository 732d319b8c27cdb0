package com.cyrorio.liketoknowit.account.exceptions

import com.cyrorio.liketoknowit.api.ApiException

/** The e-mail is not valid (error code "invalid" on the email field). */
class InvalidEmailException : ApiException()
