package com.cyrorio.liketoknowit.account.exceptions

import com.cyrorio.liketoknowit.api.ApiException

/** No account has this e-mail (error code "account-does-not-exist"). */
class AccountDoesNotExistException : ApiException()
