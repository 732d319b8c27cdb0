package com.cyrorio.liketoknowit.account.exceptions

import com.cyrorio.liketoknowit.api.ApiException

/** The password is wrong or not valid (error codes "invalid-password", "invalid" on the password field). */
class InvalidPasswordException : ApiException()
