package com.cyrorio.liketoknowit.compose.publishers.editprofile

import android.content.Context

import com.cyrorio.liketoknowit.R

// Shows an error if the display name is taken by another profile, otherwise saves.
internal class DisplayNameCheckHandler(
    private val vm: EditProfileScreenVM,
    private val context: Context,
) {
    /**
     * Called with the result of a name availability check; only a false result goes on to
     * performSave.
     */
    suspend operator fun invoke(taken: Boolean) {
        when {
            taken -> {
                vm.displayNameError = R.string.that_ltk_shop_name_is_taken
                // Clearing saving here ends the attempt so the user can edit the name and retry.
                vm.isSaving          = false
            }
            else -> vm.performSave(context)
        }
    }
}
