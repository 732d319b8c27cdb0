/*
 * Keeps the link records that tie a recently viewed product to a retailer product id and an image
 * id. Each record is one row of three values. The class can clear the table, write a list in one
 * transaction, write one row, or read all rows back.
 */
package cache.RecentlyViewProductsTable

import cache.DriverFactory
import com.cyrorio.liketoknowit.debug.AppDatabase
import models.RetailerProductReference

internal class RetailerProductReferencesTable(databaseDriverFactory: DriverFactory) {
  // Main database
  private val database = AppDatabase(databaseDriverFactory.createDriver())
  private val dbQuery = database.appDatabaseQueries

  internal fun clearDatabase() {
    dbQuery.transaction {
      dbQuery.removeAllRetailerProductReferences()
    }
  }

  /**
   * All inserts share one transaction, so a failure part way leaves none of the list stored.
   */
  internal fun createRetailerProductReferences(retailerProductReferences: List<RetailerProductReference>) {
    dbQuery.transaction {
      retailerProductReferences.forEach { retailerProductReference ->
        insertRetailerProductReference(retailerProductReference)
      }
    }
  }

  internal fun getAllRetailerProductReferences(): List<RetailerProductReference> {
    return dbQuery.selectAllRetailerProductReferences()
      .executeAsList()
      .map {
        RetailerProductReference(
          id = it.id,
          retailerProductId = it.retailer_product_id,
          retailerProductImageId = it.retailer_product_image_id,
        )
      }
  }

  /**
   * createRecentProducts calls this once per product, passing the entry at that product's index.
   */
  internal fun insertRetailerProductReference(retailerProductReference: RetailerProductReference) {
    dbQuery.insertRetailerProductReference(
      retailerProductReference.id,
      retailerProductReference.retailerProductId,
      retailerProductReference.retailerProductImageId
    )
  }
}
