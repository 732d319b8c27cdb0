package com.cyrorio.liketoknowit.account

import com.cyrorio.liketoknowit.account.auth0.helpers.Shortcuts

/**
 * User companion extensions will give you access to User companion functions like getGuaranteedUser outside of the User class
 */
val User.Companion.guaranteedUser: User
    // Delegates to Shortcuts, so the result always matches Shortcuts.guaranteedUser.
    get() = Shortcuts.guaranteedUser
