/*
 * Caches the rv product records attached to recently viewed products. It offers clear, batch
 * insert in one transaction, single insert and read-all over one table.
 */
package cache.RecentlyViewProductsTable

import cache.DriverFactory
import com.cyrorio.liketoknowit.debug.AppDatabase
import models.RvProduct

internal class RvProductsTable(databaseDriverFactory: DriverFactory) {
  // Main database
  private val database = AppDatabase(databaseDriverFactory.createDriver())
  private val dbQuery = database.appDatabaseQueries

  internal fun clearDatabase() {
    dbQuery.transaction {
      dbQuery.removeAllRvProducts()
    }
  }

  internal fun createProducts(rvProducts: List<RvProduct>) {
    dbQuery.transaction {
      rvProducts.forEach { rvProduct ->
        insertRvProduct(rvProduct)
      }
    }
  }

  internal fun getAllRvProducts(): List<RvProduct> {
    return dbQuery.selectAllRvProducts()
      .executeAsList()
      .map {
        RvProduct(
          id = it.id,
          title = it.title,
          description = it.description,
          brand = it.brand,
          createdAt = it.created_at,
          updatedAt = it.updated_at,
        )
      }
  }

  /**
   * Every null field is written as an empty string, so a product saved with a null brand reads
   * back from getAllRvProducts with brand "" rather than null.
   */
  internal fun insertRvProduct(rvProduct: RvProduct) {
    dbQuery.insertRvProduct(
      rvProduct.id ?: "",
      rvProduct.title ?: "",
      rvProduct.description ?: "",
      rvProduct.brand ?: "",
      rvProduct.createdAt ?: "",
      rvProduct.updatedAt ?: ""
    )
  }
}
