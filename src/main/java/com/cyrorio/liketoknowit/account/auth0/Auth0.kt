/*
 * Lazily injects one Auth0Authenticate from Koin and offers it both as a property and as a getter.
 */
package com.cyrorio.liketoknowit.account.auth0

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Holds the one [Auth0Authenticate] of the process. Every part of the auth0 package is a Koin
 * factory (auth0Module), so the state shared by the sign-in flow lives in this instance.
 */
object Auth0 : KoinComponent {

    /**
     * JvmName renames the property's getter so that it does not clash on the JVM with the getAuth0
     * function below.
     */
    @get:JvmName("auth0Instance")
    val auth0: Auth0Authenticate by inject()

    fun getAuth0(): Auth0Authenticate = auth0
}
