/*
 * Writes an OnboardingCard with a callout, overlay size and overlay location through an in-memory
 * object stream, reads it back, and compares the copy with the original.
 */
package models

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import org.junit.Assert.assertEquals
import org.junit.Test

/** Onboarding cards go through Java serialization (a Serializable extra, saved state) whole. */
class OnboardingCardTest {

    @Test
    fun aCardComesBackFromJavaSerializationWithItsCalloutSizeAndLocation() {
        val card = OnboardingCard(
            title = "Shop your favorite creators",
            assetName = "offline-onboarding/1.png",
            callout = OnboardingCallout("offline-onboarding/callout.png"),
            overlaySize = OnboardingOverlaySize(300, 200),
            overlayLocation = OnboardingOverlayLocation(10, 40),
        )
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).use { out -> out.writeObject(card) } }

        val back = ObjectInputStream(ByteArrayInputStream(bytes.toByteArray())).use { it.readObject() }

        // The copy is a new object, so this passes only if equals compares field values, nested
        // callout, size and location included.
        assertEquals(card, back)
    }
}
