/*
 * Caches a batch of recently viewed products together with the records that belong to each one.
 * createRecentProducts first empties this table and the four helper tables. It then walks the
 * products by index, storing each piece in its own table and attaching it to the returned object.
 * getAllRecentProducts reads back only the flat product rows.
 */
package cache.RecentlyViewProductsTable

import cache.DriverFactory
import com.cyrorio.liketoknowit.debug.AppDatabase
import models.RecentProduct
import models.RecentProducts
import models.RetailerProductReference

class RecentProductsTable(databaseDriverFactory: DriverFactory) {
  // Main database
  private val database = AppDatabase(databaseDriverFactory.createDriver())
  private val dbQuery = database.appDatabaseQueries

  private val retailerProductReferencesDatabase = RetailerProductReferencesTable(databaseDriverFactory)
  private val retailerProductsDatabase = RetailerProductsTable(databaseDriverFactory)
  private val rvProductsDatabase = RvProductsTable(databaseDriverFactory)
  private val retailerProductImagesDatabase = RetailerProductImagesTable(databaseDriverFactory)

  internal fun clearDatabase() {
    dbQuery.transaction {
      dbQuery.removeAllRecentProducts()
    }
  }

  /**
   * Lists are matched by position: entry i of each list in RecentProducts belongs to
   * recentProducts[i], so any non-null list needs at least as many entries, or it[i] throws. A
   * null list is skipped and leaves that field unset. If recentProducts is null, all five tables
   * are still cleared and an empty list is returned.
   */
  internal fun createRecentProducts(recentProducts: RecentProducts): List<RecentProduct> {
    clearDatabase()
    retailerProductReferencesDatabase.clearDatabase()
    retailerProductsDatabase.clearDatabase()
    rvProductsDatabase.clearDatabase()
    retailerProductImagesDatabase.clearDatabase()

    val resultList = ArrayList<RecentProduct>()
    dbQuery.transaction {
      recentProducts.recentProducts?.forEachIndexed { i, recentProduct ->

        insertRecentProduct(recentProduct)
        recentProducts.retailerProductReferences?.let {
          recentProduct.retailerProductReference = it[i]
          retailerProductReferencesDatabase.insertRetailerProductReference(it[i])
        }
        recentProducts.retailerProducts?.let {
          recentProduct.retailerProduct = it[i]
          retailerProductsDatabase.insertRetailerProduct(it[i])
        }
        recentProducts.rvProducts?.let {
          recentProduct.rvProduct = it[i]
          rvProductsDatabase.insertRvProduct(it[i])
        }
        recentProducts.retailerProductImages?.let {
          recentProduct.retailerProductImage = it[i]
          retailerProductImagesDatabase.insertRetailerProductImage(it[i])
        }
        resultList.add(recentProduct)
      }
    }
    return resultList
  }

  internal fun getAllRecentProducts(): List<RecentProduct> {
    return dbQuery.selectAllRecentProducts()
      .executeAsList()
      .map {
        // Only the stored columns are read: retailerProductReference is a new
        // RetailerProductReference() rather than the row from its own table, and the other nested
        // objects are not loaded.
        RecentProduct(
          id = it.id,
          retailerProductReferenceId = it.retailer_product_reference_id,
          profileId = it.profile_id,
          ltkProductId = it.ltk_product_id,
          rstyleLink = it.rstyle_link,
          dateCreated = it.date_created,
          source = it.source,
          retailerProductReference = RetailerProductReference()
        )
      }
  }

  /**
   * Writes only the scalar columns; the nested objects are stored by createRecentProducts through
   * the helper tables.
   */
  internal fun insertRecentProduct(recentProduct: RecentProduct) {
    dbQuery.insertRecentProduct(
      recentProduct.id,
      recentProduct.retailerProductReferenceId,
      recentProduct.profileId,
      recentProduct.ltkProductId,
      recentProduct.rstyleLink,
      recentProduct.dateCreated,
      recentProduct.source
    )
  }
}
