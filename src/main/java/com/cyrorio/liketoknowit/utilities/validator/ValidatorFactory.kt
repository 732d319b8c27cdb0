/*
 * Maps each ValidateType to a stateless singleton Validator, so repeated calls return the same
 * instances. The email check ignores rules and matches the trimmed value against the platform
 * email pattern. The password check runs every rule whose bit is set in rules and passes only if
 * all of them hold.
 */
package com.cyrorio.liketoknowit.utilities.validator

import android.util.Patterns

/** Gives the [Validator] of a [ValidateType]. */
class ValidatorFactory {

    /**
     * The when covers every enum constant, so adding a type fails to compile until it is mapped
     * here.
     */
    fun getValidator(type: ValidateType): Validator = when (type) {
        ValidateType.EMAIL -> EmailValidator
        ValidateType.PASSWORD -> PasswordValidator
    }

    /** An email address; takes no rules. */
    private object EmailValidator : Validator {
        override fun isValid(value: String, rules: Int): Boolean =
            value.isNotBlank() && Patterns.EMAIL_ADDRESS.matcher(value.trim()).matches()
    }

    /**
     * A password. Each rule bit that is set must hold: 1 not empty, 2 at most 64 characters,
     * 4 at least 8 characters, 8 a lower-case letter, 16 an upper-case letter, 32 a digit,
     * 64 a digit or a special character, 128 no white space, 256 no three same characters in a
     * row, 512 printable characters only.
     */
    private object PasswordValidator : Validator {
        /**
         * Stored as bit-and-check pairs so a new rule is a single entry; the list order only
         * decides which check runs first.
         */
        private val checks: List<Pair<Int, (String) -> Boolean>> = listOf(
            1 to { s -> s.isNotEmpty() },
            2 to { s -> s.length <= 64 },
            4 to { s -> s.length >= 8 },
            8 to { s -> s.any { it.isLowerCase() } },
            16 to { s -> s.any { it.isUpperCase() } },
            32 to { s -> s.any { it.isDigit() } },
            64 to { s -> s.any { it.isDigit() || !it.isLetterOrDigit() && !it.isWhitespace() } },
            128 to { s -> s.none { it.isWhitespace() } },
            256 to { s -> s.windowed(3).none { w -> w[0] == w[1] && w[1] == w[2] } },
            512 to { s -> s.none { it.isISOControl() } },
        )

        /**
         * A check runs only when its bit is set, so rules 0 accepts any string, and all stops at
         * the first failure. Example: rules 5 (1 + 4) with "abc" passes the non-empty check, then
         * fails the length check because 3 < 8.
         */
        override fun isValid(value: String, rules: Int): Boolean =
            checks.all { (bit, check) -> rules and bit == 0 || check(value) }
    }
}
