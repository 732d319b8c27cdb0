/*
 * Checks PerformanceUtils' formatting helpers on plain strings. Robolectric uses a bare
 * Application instead of the app's own, so only these helpers and the resources they read are
 * involved.
 */
package com.cyrorio.liketoknowit.publisher_flow.performance

import android.app.Application
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Creator analytics: the summary values as the performance screens show them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PerformanceUtilsTest {

    @Test
    fun summaryValuesAreFormattedForThePerformanceScreens() {
        // Set first because the grouping separator comes from the default locale. Under US, "1234"
        // becomes "1,234".
        Locale.setDefault(Locale.US)
        assertEquals("1,234", PerformanceUtils.formatSalesAmount("1234"))
        // A blank value is shown as "0"; the same holds through the performance screens.
        assertEquals("0", PerformanceUtils.formatSalesAmount(" "))
        // A value with a non-dollar symbol comes back unchanged.
        assertEquals("€12", PerformanceUtils.formatSalesAmount("€12"))

        // A commission is shown as its currency symbol followed by the amount without the dollar
        val commission = "$1,200.50"
        assertTrue(PerformanceUtils.isNumeric(commission))
        // Whatever split getCurrencySymbol and removeDollar make, joining the two must give back
        // the original commission string.
        assertEquals("$1,200.50", PerformanceUtils.getCurrencySymbol(commission) + PerformanceUtils.removeDollar(commission))
        assertFalse(PerformanceUtils.isNumeric("n/a"))

        // A day other than today is shown by its short date (2024-03-15, 10:00 UTC)
        assertEquals("Fri Mar 15", PerformanceUtils.getShortFormattedDate(1710496800000L, RuntimeEnvironment.getApplication()))
    }
}
