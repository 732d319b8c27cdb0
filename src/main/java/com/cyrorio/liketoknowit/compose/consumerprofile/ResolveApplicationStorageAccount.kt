/*
 * Looks up the ApplicationStorageAccount through Koin, using the component's own scope when it is
 * a KoinScopeComponent and the Koin root scope otherwise.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import applicationstorage.account.ApplicationStorageAccount
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

fun resolveApplicationStorageAccount(
    component: KoinComponent,
    qualifier: Qualifier? = null,
    parameters: (() -> ParametersHolder)? = null,
): ApplicationStorageAccount {
    val scope = when (component) {
        is KoinScopeComponent -> component.scope
        else                  -> component.getKoin().scopeRegistry.rootScope
    }
    // Qualifier and parameters pass unchanged; both default to null, giving an unqualified lookup
    // with no parameters.
    return scope.get(clazz       = ApplicationStorageAccount::class,
                     qualifier   = qualifier,
                     parameters  = parameters)
}
