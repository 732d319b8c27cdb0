/*
 * Wraps a receiver as a no-argument function that calls fetchInterests on it; the receiver must be
 * an InterestSelectionVM, or invoke throws ClassCastException.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.interests

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to InterestSelectionVM::fetchInterests
private class InterestSelectionComposableFetchInterests(boundReceiver: Any?) : FunctionReferenceImpl(0, boundReceiver, InterestSelectionVM::class.java, "fetchInterests", "fetchInterests()V", 0), () -> Any? {
    override fun invoke() {
        (receiver as InterestSelectionVM).fetchInterests()
    }
}
