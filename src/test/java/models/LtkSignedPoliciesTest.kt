package models

import org.junit.Assert.assertEquals
import org.junit.Test

/** Signed policies: each entry of the response's list holds the user's tos, privacy and cookie flags. */
class LtkSignedPoliciesTest {

    @Test
    fun decodesThePolicyFlagsOfEachEntry() {
        val policies = LtkSignedPolicies()
        policies.fromJsonString("""{"signed_policies":[{"tos":true,"privacy":true,"cookie":false}]}""")

        assertEquals(listOf(LtkSignedPolicy(tos = true, privacy = true, cookie = false)), policies.ltkSignedPolicies)
    }
}
