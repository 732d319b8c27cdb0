/*
 * Turns the daily products-sold analytics response into the shapes the performance screens use:
 * one summary row of totals, per-product earnings ranked by commission, and a day-by-day list of
 * heading and product rows. Every sum counts a missing value as zero. Every amount goes through
 * formatAmount with the response's currency, in the device locale's currency format. The day list
 * walks the calendar from the end date back to the start date instead of walking the response's
 * days, so days missing from the response still get a row.
 */
package com.cyrorio.liketoknowit.publisher_flow.api.response

import com.cyrorio.liketoknowit.publisher_flow.performance.delegates.ProductDetailsDelegate
import com.cyrorio.liketoknowit.publisher_flow.performance.model.ProductStatModel
import java.text.NumberFormat
import java.util.Currency
import models.creatoranalytics.modern.DailyProductsSoldDay
import models.creatoranalytics.modern.DailyProductsSoldResponse
import models.creatoranalytics.modern.PostProductStatItem
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate

/**
 * Folds days that came in more than one page into one entry per date (products appended in the
 * order they came), in date order of first appearance.
 */
fun List<DailyProductsSoldDay>.mergeByDate(): List<DailyProductsSoldDay> =
    groupBy { it.date }.map { (date, days) -> DailyProductsSoldDay(date, days.flatMap { it.products }) }

/**
 * The clicks, items sold and commission of all the products of the period, as the summary row of
 * the performance screen.
 */
fun DailyProductsSoldResponse.toLegacyProductSummary(): ApiResponseProductSummary {
    // All days are flattened, so the totals cover the whole period however it was split: two
    // entries with 3 and 4 clicks give "7".
    val products = days.flatMap { it.products }
    val summary = ProductSummary(
        clicks = products.sumOf { it.clicks ?: 0 }.toString(),
        sales = products.sumOf { it.itemsSold ?: 0 }.toString(),
        localFormattedCommissionAmount = formatAmount(products.sumOf { it.commissions ?: 0.0 }, currency)
    )
    return ApiResponseProductSummary(ApiResponseProductSummary.Results(listOf(summary)))
}

/**
 * The earnings of each product of the period (clicks, items sold and commission summed over the
 * days), the product earning most first.
 */
fun DailyProductsSoldResponse.toProductEarnings(): ApiResponseProductEarnings {
    // Entries of the same product across days are grouped by id; entries with no id all become ""
    // and are pooled into one product.
    val products = days.flatMap { it.products }
        .groupBy { it.productId.orEmpty() }
        .map { (productId, sold) ->
            val first = sold.first()
            // The raw sum is kept beside the formatted text so the sort below compares numbers,
            // not strings.
            val commission = sold.sumOf { it.commissions ?: 0.0 }
            ApiResponseProduct(
                advertiser = first.advertiserName.orEmpty(),
                clicks = sold.sumOf { it.clicks ?: 0 },
                commissionEarned = formatAmount(commission, currency),
                commissionEarnedRaw = commission,
                id = productId,
                image = first.image.orEmpty(),
                name = first.productName.orEmpty(),
                sales = sold.sumOf { it.itemsSold ?: 0 }
            )
        }
        .sortedByDescending { it.commissionEarnedRaw }
    return ApiResponseProductEarnings(analytics = products, success = 1)
}

/**
 * The rows of the products performance list from [startDate] to [endDate], newest day first:
 * for each day a heading with the day's commission, then its products; a day without sales is a
 * placeholder row. Tapping a product opens its details through [productDetailsDelegate].
 */
fun DailyProductsSoldResponse.toPerformanceProductStats(
    startDate: DateTime,
    endDate: DateTime,
    productDetailsDelegate: ProductDetailsDelegate
): List<ProductStatModel> {
    // Days are keyed by calendar date; a date that fails to parse keys as null and is never looked
    // up, and if two entries share a date the later entry's products win.
    val productsByDay = days.associate { day -> parseDay(day.date) to day.products }
    val rows = mutableListOf<ProductStatModel>()
    // Walking down from the end date puts the newest day first; a three-day range yields three day
    // groups, with the last day first.
    var day = endDate.toLocalDate()
    val first = startDate.toLocalDate()
    while (!day.isBefore(first)) {
        // Each row carries the start of its day in UTC as epoch milliseconds, whatever the
        // device's time zone.
        val dateMillis = day.toDateTimeAtStartOfDay(DateTimeZone.UTC).millis
        val products = productsByDay[day].orEmpty()
        // A day with no products still gets one placeholder row, showing a zero commission in the
        // response's currency.
        if (products.isEmpty()) {
            rows.add(ProductStatModel(commission = formatAmount(0.0, currency), published = day.toString(), dateMillis = dateMillis, isPlaceholderOnly = true))
        } else {
            rows.add(
                ProductStatModel(
                    commission = formatAmount(products.sumOf { it.commissions ?: 0.0 }, currency),
                    published = day.toString(),
                    dateMillis = dateMillis,
                    header = true
                )
            )
            // Every product row except the day's last shows a separator, so a day with three
            // products has separators on the first two.
            products.forEachIndexed { index, product ->
                rows.add(product.toProductStatModel(currency, day.toString(), dateMillis, index < products.size - 1, productDetailsDelegate))
            }
        }
        day = day.minusDays(1)
    }
    return rows
}

/**
 * Builds one product row. Its click handler rebuilds the product as an ApiResponseProduct,
 * including its URL, for the details screen.
 */
private fun PostProductStatItem.toProductStatModel(
    currency: String,
    date: String,
    dateMillis: Long,
    showSeparator: Boolean,
    productDetailsDelegate: ProductDetailsDelegate
): ProductStatModel {
    // Formatted once and used both by the row and by the product handed to the details screen.
    val commission = formatAmount(commissions ?: 0.0, currency)
    // Sales fall back from items sold to orders and then to 0.
    return ProductStatModel(
        advertiser = advertiserName ?: "",
        commission = commission,
        clicks = clicks ?: 0,
        sales = itemsSold ?: orders ?: 0,
        heroImage = image ?: "",
        published = date,
        dateMillis = dateMillis,
        showSeparator = showSeparator,
        runOnProductClicked = {
            productDetailsDelegate.showProductDetailsFragment(
                ApiResponseProduct(
                    advertiser = advertiserName ?: "",
                    clicks = clicks ?: 0,
                    commissionEarned = commission,
                    commissionEarnedRaw = commissions ?: 0.0,
                    id = productId ?: "",
                    image = image ?: "",
                    name = productName ?: "",
                    request = url ?: "",
                    sales = itemsSold ?: orders ?: 0
                )
            )
        }
    )
}

/**
 * Only the first ten characters are parsed, so a timestamp with a time part still yields its date;
 * anything unparsable gives null.
 */
private fun parseDay(date: String): LocalDate? =
    runCatching { LocalDate.parse(date.take(10)) }.getOrNull()

private fun formatAmount(amount: Double, currency: String): String {
    val format = NumberFormat.getCurrencyInstance()
    // Currency.getInstance throws on an unknown code; runCatching then keeps the locale's default
    // currency.
    runCatching { format.currency = Currency.getInstance(currency) }
    return format.format(amount)
}
