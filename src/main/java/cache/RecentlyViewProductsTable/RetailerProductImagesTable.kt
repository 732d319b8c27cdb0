/*
 * Stores and reads retailer product images in one table, through an AppDatabase built from its own
 * driver. insertRetailerProductImage writes rows one at a time, and createRetailerProductImages
 * writes a list of them inside one transaction.
 */
package cache.RecentlyViewProductsTable

import cache.DriverFactory
import com.cyrorio.liketoknowit.debug.AppDatabase
import models.RetailerProductImage

internal class RetailerProductImagesTable(databaseDriverFactory: DriverFactory) {
  // Main database
  private val database = AppDatabase(databaseDriverFactory.createDriver())
  private val dbQuery = database.appDatabaseQueries

  internal fun clearDatabase() {
    dbQuery.transaction {
      dbQuery.removeAllRetailerProductImages()
    }
  }

  /**
   * Wrapping the loop in a transaction makes the whole list commit or roll back together.
   */
  internal fun createRetailerProductImages(retailerProductImages: List<RetailerProductImage>) {
    dbQuery.transaction {
      retailerProductImages.forEach { recentProduct ->
        insertRetailerProductImage(recentProduct)
      }
    }
  }

  /**
   * Rebuilds each image from its id, url and two timestamp columns, in the order the query returns
   * the rows.
   */
  internal fun getRetailerProductImages(): List<RetailerProductImage> {
    return dbQuery.selectAllRetailerProductImages()
      .executeAsList()
      .map {
        RetailerProductImage(
          id = it.id,
          url = it.url,
          createdAt = it.created_at,
          updatedAt = it.updated_at,
        )
      }
  }

  internal fun insertRetailerProductImage(retailerProductImage: RetailerProductImage) {
    dbQuery.insertRetailerProductImage(
      retailerProductImage.id,
      retailerProductImage.url,
      retailerProductImage.createdAt,
      retailerProductImage.updatedAt,
    )
  }
}
