/*
 * Caches retailer product records, which carry price, currency, text fields and a list of image
 * ids. The image id list is stored as a single value: insertRetailerProduct packs it into one byte
 * array and getAllRetailerProducts unpacks it. Both methods must keep the same ';' separator and
 * encoding.
 */
package cache.RecentlyViewProductsTable

import cache.DriverFactory
import com.cyrorio.liketoknowit.debug.AppDatabase
import io.ktor.utils.io.core.toByteArray
import models.RetailerProduct

internal class RetailerProductsTable(databaseDriverFactory: DriverFactory) {
  // Main database
  private val database = AppDatabase(databaseDriverFactory.createDriver())
  private val dbQuery = database.appDatabaseQueries

  internal fun clearDatabase() {
    dbQuery.transaction {
      dbQuery.removeAllRetailerProducts()
    }
  }

  internal fun createRetailerProducts(retailerProducts: List<RetailerProduct>) {
    dbQuery.transaction {
      retailerProducts.forEach { retailerProduct ->
        insertRetailerProduct(retailerProduct)
      }
    }
  }

  internal fun getAllRetailerProducts(): List<RetailerProduct> {
    return dbQuery.selectAllRetailerProducts()
      .executeAsList()
      .map {
        // The retailer_product_id column is read back into retailerId, matching the position where
        // insertRetailerProduct writes retailerId.
        RetailerProduct(
          id = it.id,
          retailerId = it.retailer_product_id,
          productId = it.product_id,
          // Image ids are stored as one ';'-separated UTF-8 blob
          retailerProductImageIds = it.retailer_product_image_ids?.let { ids ->
            String(ids).split(";")
          },
          sku = it.sku,
          title = it.title,
          description = it.description,
          url = it.url,
          price = it.price,
          currency = it.currency,
          createdAt = it.created_at,
          updatedAt = it.updated_at,
        )
      }
  }

  /**
   * Ids are joined with ';' and turned into bytes, so ["a1", "b2"] is stored as "a1;b2" and reads
   * back as the same two ids. An id that itself contains ';' would come back split in two. A null
   * list stays null in both directions.
   */
  internal fun insertRetailerProduct(retailerProduct: RetailerProduct) {
    dbQuery.insertRetailerProduct(
      retailerProduct.id,
      retailerProduct.retailerId,
      retailerProduct.productId,
      retailerProduct.retailerProductImageIds?.joinToString(";")?.toByteArray(),
      retailerProduct.sku,
      retailerProduct.title,
      retailerProduct.description,
      retailerProduct.url,
      retailerProduct.price,
      retailerProduct.currency,
      retailerProduct.createdAt,
      retailerProduct.updatedAt
    )
  }
}
