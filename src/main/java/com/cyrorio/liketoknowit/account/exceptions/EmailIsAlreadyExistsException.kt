package com.cyrorio.liketoknowit.account.exceptions

import com.cyrorio.liketoknowit.api.ApiException

/** An account with this e-mail exists already (error code "account-already-exists"). */
class EmailIsAlreadyExistsException : ApiException()
