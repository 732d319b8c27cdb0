package com.cyrorio.liketoknowit.account

import com.cyrorio.liketoknowit.utilities.validator.ValidateType
import com.cyrorio.liketoknowit.utilities.validator.ValidatorFactory

/**
 * UserCredentialsValidator
 *
 * Verifies if user's email is correct and password matches given criteria.
 */
object UserCredentialsValidator {
    /**
     * Checks the email with the email validator; `null` is never acceptable.
     */
    fun isEmailAcceptable(email: String?): Boolean =
            email?.let { ValidatorFactory().getValidator(ValidateType.EMAIL).isValid(email, 0) } == true

    /**
     * Checks the password with the password validator; `null` is never acceptable.
     */
    fun isSignUpPasswordAcceptable(password: String?): Boolean =
            password?.let { ValidatorFactory().getValidator(ValidateType.PASSWORD).isValid(password, 989) } == true
}
