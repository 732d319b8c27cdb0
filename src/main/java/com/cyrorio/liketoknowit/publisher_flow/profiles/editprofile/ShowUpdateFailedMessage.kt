/*
 * Re-enables the rightText control and shows the localized update-failed message through the toast
 * factory.
 */
package com.cyrorio.liketoknowit.publisher_flow.profiles.editprofile

import com.cyrorio.liketoknowit.R

fun EditProfileFragment.showUpdateFailedMessage() {
    binding.rightText.isEnabled = true
    toastFactory.showMessage(getString(R.string.update_failed_please_try_again_later))
}
