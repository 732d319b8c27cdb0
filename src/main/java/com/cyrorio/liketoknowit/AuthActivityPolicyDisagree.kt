/*
 * Wraps AuthActivity.onPolicyDisagree as a no-argument callable bound to one receiver.
 */
package com.cyrorio.liketoknowit

import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

internal class AuthActivityPolicyDisagree(receiver: Any) :
    FunctionReferenceImpl(0, receiver, AuthActivity::class.java, "onPolicyDisagree", "onPolicyDisagree()V", 0),
    Function0<Any?> {
    /**
     * The receiver is cast on every call, so a non-AuthActivity receiver fails here, not at
     * construction.
     */
    override fun invoke() = (receiver as AuthActivity).onPolicyDisagree()
}
