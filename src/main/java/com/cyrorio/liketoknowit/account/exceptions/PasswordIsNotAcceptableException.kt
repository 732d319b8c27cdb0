package com.cyrorio.liketoknowit.account.exceptions

import com.cyrorio.liketoknowit.api.ApiException

/** The password entered for a password change is not valid. */
class PasswordIsNotAcceptableException : ApiException()
