/*
 * Single-method contract: each implementation defines what the bits of rules mean.
 */
package com.cyrorio.liketoknowit.utilities.validator

/** Checks one kind of user input against the rules given as bit flags (see the validators). */
interface Validator {
    fun isValid(value: String, rules: Int): Boolean
}
