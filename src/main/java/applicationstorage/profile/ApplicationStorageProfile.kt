/*
 * Saves one profile and a profile collection as JSON strings in the injected application storage,
 * each under its own fixed key, and reads them back. Loading asks for an empty default, so a
 * missing or blank entry returns null rather than an empty object. Otherwise a newly built object
 * fills itself through its own JSON parser.
 */
package applicationstorage.profile

import applicationstorage.ApplicationStorage
import models.Profile
import models.Profiles
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ApplicationStorageProfile : KoinComponent {

    private val applicationStorage: ApplicationStorage by inject()

    fun saveProfile(profile: Profile) {
        applicationStorage.saveString("profile", profile.toJsonString())
    }

    fun saveProfiles(profiles: Profiles) {
        applicationStorage.saveString("profiles", profiles.toJsonString())
    }

    fun loadProfile(): Profile? {
        val profile = Profile()
        val response = applicationStorage.loadString("profile", "")
        // A whitespace-only stored value also counts as absent, so the parser never receives it.
        if (response.string.isBlank()) {
            return null
        }

        profile.fromJsonString(response.string)
        return profile
    }

    fun loadProfiles(): Profiles? {
        val profiles = Profiles()
        val response = applicationStorage.loadString("profiles", "")
        if (response.string.isBlank()) {
            return null
        }

        profiles.fromJsonString(response.string)
        return profiles
    }

}
