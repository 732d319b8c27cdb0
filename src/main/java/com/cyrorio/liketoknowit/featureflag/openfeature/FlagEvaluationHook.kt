package com.cyrorio.liketoknowit.featureflag.openfeature

import dev.openfeature.kotlin.sdk.FlagEvaluationDetails
import dev.openfeature.kotlin.sdk.FlagValueType
import dev.openfeature.kotlin.sdk.Hook
import dev.openfeature.kotlin.sdk.HookContext

/**
 * Fires [callback] with `(flagKey, variantValue)` after every successful evaluation; tests can
 * inject a recording lambda. `variant` is the OpenFeature `ProviderEvaluation.variant`; we fall
 * back to `value.toString()` for providers that leave it null, and skip the record only when both
 * are null or the reason is `ERROR`.
 */
class FlagEvaluationHook(
    private val callback: (String, String) -> Unit = { _, _ -> }
) : Hook<Any> {
    override fun after(
        ctx: HookContext<Any>,
        details: FlagEvaluationDetails<Any>,
        hints: Map<String, Any?>
    ) {
        val reason = details.reason
        // The reason is compared as a plain string. Any reason other than exactly "ERROR" still
        // records.
        if (reason == "ERROR") return
        // The variant wins over the value. With the in-memory provider a boolean reports
        // "on"/"off", not "true"/"false". If both are null, nothing is recorded.
        val variantValue = details.variant ?: details.value?.toString() ?: return
        callback(ctx.flagKey, variantValue)
    }

    // Returning true for every type makes the hook run for string, int, double and object
    // evaluations too.
    override fun supportsFlagValueType(flagValueType: FlagValueType): Boolean = true
}
