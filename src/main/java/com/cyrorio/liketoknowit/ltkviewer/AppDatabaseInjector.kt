/*
 * Supplies an AppDatabase from Koin each time it is invoked, so the lookup happens at call time
 * rather than when the injector is built.
 */
package com.cyrorio.liketoknowit.ltkviewer

import android.content.ComponentCallbacks
import com.cyrorio.liketoknowit.database.AppDatabase
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AppDatabaseInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: Function0<ParametersHolder>?
) : Function0<AppDatabase> {

    override fun invoke(): AppDatabase {
        // The component's Koin scope is fetched again on every call, and the qualifier and
        // parameters, either of which may be null, are passed through unchanged.
        return callbacks.getKoinScope().get<AppDatabase>(AppDatabase::class, qualifier, parameters)
    }
}
