package com.cyrorio.liketoknowit.publisher_flow.addproducts.folderlist

import android.content.ComponentCallbacks

import com.cyrorio.liketoknowit.database.AppDatabase

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AppDatabaseProvider(private val component: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : Function0<AppDatabase> {
    /**
     * Each call looks the database up again in component's Koin scope. Nothing is cached here, so keep
     * the result if one instance is needed.
     */
    override fun invoke(): AppDatabase {
        return component.getKoinScope().get(AppDatabase::class, qualifier, parameters)
    }
}
