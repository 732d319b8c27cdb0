/*
 * The kinds of input that ValidatorFactory can hand out a validator for.
 */
package com.cyrorio.liketoknowit.utilities.validator

/** What a [Validator] checks. */
enum class ValidateType {
    EMAIL,
    PASSWORD,
}
