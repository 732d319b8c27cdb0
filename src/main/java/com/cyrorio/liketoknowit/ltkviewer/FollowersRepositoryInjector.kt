/*
 * Supplies a FollowersRepository from Koin each time it is invoked, so the lookup happens at call
 * time rather than when the injector is built.
 */
package com.cyrorio.liketoknowit.ltkviewer

import android.content.ComponentCallbacks
import com.cyrorio.liketoknowit.publishers.followers.FollowersRepository
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class FollowersRepositoryInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: Function0<ParametersHolder>?
) : Function0<FollowersRepository> {

    override fun invoke(): FollowersRepository {
        // The Koin scope is read from the component on every call, and the qualifier and
        // parameters, possibly null, go to Koin unchanged.
        return callbacks.getKoinScope().get<FollowersRepository>(FollowersRepository::class, qualifier, parameters)
    }
}
