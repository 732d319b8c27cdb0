/*
 * A zero-argument function that resolves Api from Koin, passing along an optional qualifier and
 * parameter supplier.
 */
package models

import common.api.Api
import kotlin.jvm.internal.Lambda
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

public class ProfileApiLookupCopy(
    private val component: KoinComponent,
    private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?
) : Lambda<Any?>(0), () -> Any? {
    /**
     * A KoinScopeComponent resolves from its own scope and any other component from the root
     * scope, on each invocation.
     */
    public override fun invoke(): Any? =
        (if (component is KoinScopeComponent) component.scope
        else component.getKoin().scopeRegistry.rootScope).get(Api::class,
            qualifier, parameters)
}
