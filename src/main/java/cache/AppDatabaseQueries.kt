/*
 * Gives typed reads and writes over seven tables through the SqlDriver handed to the constructor:
 * RvProducts, RecentProducts, RetailerProductReferences, RetailerProductImages, RetailerProducts,
 * Config and StaticLocalization. Each select comes in two overloads: one feeds the row's columns,
 * in SELECT order, to a caller's mapper lambda, and the other passes the row class constructor as
 * that mapper. Each insert or delete runs driver.execute and then calls notifyQueries with the
 * changed table's name. That wakes every Query registered on that table so observers read again.
 * Filtered selects use private inner Query subclasses that build their SQL per run, choosing IS or
 * = for each argument so a null argument can match NULL columns.
 */
package cache

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Inheriting TransacterImpl supplies the driver and notifyQueries used throughout, plus
 * transaction support. Inside a transaction, notifications raised by these writes are held until
 * the transaction ends.
 */
public class AppDatabaseQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * The table list arrayOf("RvProducts") ties this Query to notifyQueries emits of that name. The
   * mapper reads columns by index 0 to 5, matching the SELECT list, and each value can be null
   * because getString returns null for an SQL NULL.
   */
  public fun <T : Any> selectAllRvProducts(mapper: (
    id: String?,
    title: String?,
    description: String?,
    brand: String?,
    created_at: String?,
    updated_at: String?,
  ) -> T): Query<T> = Query(-542838757, arrayOf("RvProducts"), driver, "AppDatabase.sq", "selectAllRvProducts", """
  |SELECT RvProducts.id, RvProducts.title, RvProducts.description, RvProducts.brand, RvProducts.created_at, RvProducts.updated_at
  |FROM RvProducts
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5)
    )
  }

  /**
   * Passes the RvProducts constructor as the mapper, so each row becomes one RvProducts with its
   * fields in column order.
   */
  public fun selectAllRvProducts(): Query<RvProducts> = selectAllRvProducts { id, title, description,
      brand, created_at, updated_at ->
    RvProducts(
      id,
      title,
      description,
      brand,
      created_at,
      updated_at
    )
  }

  /**
   * The mapper binds by position, not by name. If the SELECT list is reordered, the cursor indexes
   * 0 to 6 must move with it, or values land in the wrong fields.
   */
  public fun <T : Any> selectAllRecentProducts(mapper: (
    id: String?,
    retailer_product_reference_id: String?,
    profile_id: String?,
    ltk_product_id: String?,
    rstyle_link: String?,
    date_created: String?,
    source: String?,
  ) -> T): Query<T> = Query(768786354, arrayOf("RecentProducts"), driver, "AppDatabase.sq", "selectAllRecentProducts", """
  |SELECT RecentProducts.id, RecentProducts.retailer_product_reference_id, RecentProducts.profile_id, RecentProducts.ltk_product_id, RecentProducts.rstyle_link, RecentProducts.date_created, RecentProducts.source
  |FROM RecentProducts
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6)
    )
  }

  public fun selectAllRecentProducts(): Query<RecentProducts> = selectAllRecentProducts { id,
      retailer_product_reference_id, profile_id, ltk_product_id, rstyle_link, date_created, source ->
    RecentProducts(
      id,
      retailer_product_reference_id,
      profile_id,
      ltk_product_id,
      rstyle_link,
      date_created,
      source
    )
  }

  /**
   * Reads four columns, including profile_id, which insertRetailerProductReference does not write.
   */
  public fun <T : Any> selectAllRetailerProductReferences(mapper: (
    id: String?,
    retailer_product_id: String?,
    profile_id: String?,
    retailer_product_image_id: String?,
  ) -> T): Query<T> = Query(-2122225388, arrayOf("RetailerProductReferences"), driver, "AppDatabase.sq", "selectAllRetailerProductReferences", """
  |SELECT RetailerProductReferences.id, RetailerProductReferences.retailer_product_id, RetailerProductReferences.profile_id, RetailerProductReferences.retailer_product_image_id
  |FROM RetailerProductReferences
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3)
    )
  }

  public fun selectAllRetailerProductReferences(): Query<RetailerProductReferences> =
      selectAllRetailerProductReferences { id, retailer_product_id, profile_id,
      retailer_product_image_id ->
    RetailerProductReferences(
      id,
      retailer_product_id,
      profile_id,
      retailer_product_image_id
    )
  }

  /**
   * Fixed SQL with no parameters, so one Query object can be re-run as is whenever
   * RetailerProductImages is notified.
   */
  public fun <T : Any> selectAllRetailerProductImages(mapper: (
    id: String?,
    url: String?,
    created_at: String?,
    updated_at: String?,
  ) -> T): Query<T> = Query(606889732, arrayOf("RetailerProductImages"), driver, "AppDatabase.sq", "selectAllRetailerProductImages", """
  |SELECT RetailerProductImages.id, RetailerProductImages.url, RetailerProductImages.created_at, RetailerProductImages.updated_at
  |FROM RetailerProductImages
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3)
    )
  }

  public fun selectAllRetailerProductImages(): Query<RetailerProductImages> =
      selectAllRetailerProductImages { id, url, created_at, updated_at ->
    RetailerProductImages(
      id,
      url,
      created_at,
      updated_at
    )
  }

  /**
   * Column 3 is read with getBytes because retailer_product_image_ids holds bytes; every other
   * column is read as text. Changing that column's type means changing this read and the bindBytes
   * call in insertRetailerProduct together.
   */
  public fun <T : Any> selectAllRetailerProducts(mapper: (
    id: String?,
    retailer_product_id: String?,
    product_id: String?,
    retailer_product_image_ids: ByteArray?,
    sku: String?,
    title: String?,
    description: String?,
    url: String?,
    price: String?,
    currency: String?,
    created_at: String?,
    updated_at: String?,
  ) -> T): Query<T> = Query(-866356089, arrayOf("RetailerProducts"), driver, "AppDatabase.sq", "selectAllRetailerProducts", """
  |SELECT RetailerProducts.id, RetailerProducts.retailer_product_id, RetailerProducts.product_id, RetailerProducts.retailer_product_image_ids, RetailerProducts.sku, RetailerProducts.title, RetailerProducts.description, RetailerProducts.url, RetailerProducts.price, RetailerProducts.currency, RetailerProducts.created_at, RetailerProducts.updated_at
  |FROM RetailerProducts
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getString(1),
      cursor.getString(2),
      cursor.getBytes(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11)
    )
  }

  public fun selectAllRetailerProducts(): Query<RetailerProducts> = selectAllRetailerProducts { id,
      retailer_product_id, product_id, retailer_product_image_ids, sku, title, description, url,
      price, currency, created_at, updated_at ->
    RetailerProducts(
      id,
      retailer_product_id,
      product_id,
      retailer_product_image_ids,
      sku,
      title,
      description,
      url,
      price,
      currency,
      created_at,
      updated_at
    )
  }

  /**
   * Unlike the fixed-SQL selects, this one delegates to SelectConfigQuery, because the SQL text
   * depends on whether key is null. The mapper receives key at index 0 and value at index 1.
   */
  public fun <T : Any> selectConfig(key: String?, mapper: (key: String?, value: String?) -> T): Query<T> = SelectConfigQuery(key) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getString(1)
    )
  }

  /**
   * The lambda parameter is named key_ so it does not shadow the method's key argument.
   */
  public fun selectConfig(key: String?): Query<Config> = selectConfig(key) { key_, value ->
    Config(
      key_,
      value
    )
  }

  /**
   * Picks Config rows whose key ends in .jpg or .png, since % stands for any prefix. For example,
   * "logo.png" matches but "logo.png.tmp" does not. With no parameters, the SQL is fixed.
   */
  public fun <T : Any> selectAllConfigImages(mapper: (key: String?, value: String?) -> T):
      Query<T> = Query(-1765777427, arrayOf("Config"), driver, "AppDatabase.sq", "selectAllConfigImages", """
  |SELECT Config.key, Config.value
  |FROM Config WHERE key LIKE "%.jpg" OR key LIKE "%.png"
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getString(1)
    )
  }

  public fun selectAllConfigImages(): Query<Config> = selectAllConfigImages { key, value ->
    Config(
      key,
      value
    )
  }

  /**
   * Arguments come locale first, then type, but the mapper receives type, locale, key, value in
   * column order. Swapping them at a call site silently filters on the wrong fields.
   */
  public fun <T : Any> selectAllTypeKeysInLocale(
    locale: String?,
    type: String?,
    mapper: (
      type: String?,
      locale: String?,
      key: String?,
      value: String?,
    ) -> T,
  ): Query<T> = SelectAllTypeKeysInLocaleQuery(locale, type) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3)
    )
  }

  public fun selectAllTypeKeysInLocale(locale: String?, type: String?): Query<StaticLocalization> =
      selectAllTypeKeysInLocale(locale, type) { type_, locale_, key, value ->
    StaticLocalization(
      type_,
      locale_,
      key,
      value
    )
  }

  /**
   * Same filter as selectAllTypeKeysInLocale plus key, so it narrows the result to the rows of one
   * key within a locale and type.
   */
  public fun <T : Any> selectLocalizedKey(
    locale: String?,
    type: String?,
    key: String?,
    mapper: (
      type: String?,
      locale: String?,
      key: String?,
      value: String?,
    ) -> T,
  ): Query<T> = SelectLocalizedKeyQuery(locale, type, key) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3)
    )
  }

  public fun selectLocalizedKey(
    locale: String?,
    type: String?,
    key: String?,
  ): Query<StaticLocalization> = selectLocalizedKey(locale, type, key) { type_, locale_, key_,
      value ->
    StaticLocalization(
      type_,
      locale_,
      key_,
      value
    )
  }

  /**
   * Inserts one row. Every value may be null, and duplicate handling is left to the RvProducts
   * table's own constraints.
   */
  public fun insertRvProduct(
    id: String?,
    title: String?,
    description: String?,
    brand: String?,
    created_at: String?,
    updated_at: String?,
  ): QueryResult<Long> {
    // The 6 passed to execute is the parameter count and must equal the number of ? marks in the
    // statement.
    val result = driver.execute(975143360, """
    |INSERT INTO RvProducts(
    |    id,
    |    title,
    |    description,
    |    brand,
    |    created_at,
    |    updated_at
    |    ) VALUES (
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?
    |    )
    """.trimMargin(), 6) {
      // Binding indexes are zero-based and follow the INSERT column list, so id goes to the first
      // placeholder.
      bindString(0, id)
      bindString(1, title)
      bindString(2, description)
      bindString(3, brand)
      bindString(4, created_at)
      bindString(5, updated_at)
    }
    // Runs after the insert, so listeners that re-query see the new row. Emitting "RvProducts"
    // reaches both selectAllRvProducts queries.
    notifyQueries(975143360) { emit ->
      emit("RvProducts")
    }
    // Returns the driver's QueryResult for the statement unchanged.
    return result
  }

  /**
   * A DELETE with no WHERE clause clears every row. On an empty table it still runs and still
   * notifies listeners.
   */
  public fun removeAllRvProducts(): QueryResult<Long> {
    val result = driver.execute(-1583273581, """DELETE FROM RvProducts""", 0)
    notifyQueries(-1583273581) { emit ->
      emit("RvProducts")
    }
    return result
  }

  /**
   * Seven values are bound in INSERT column order, indexes 0 to 6, matching the parameter count of
   * 7.
   */
  public fun insertRecentProduct(
    id: String?,
    retailer_product_reference_id: String?,
    profile_id: String?,
    ltk_product_id: String?,
    rstyle_link: String?,
    date_created: String?,
    source: String?,
  ): QueryResult<Long> {
    val result = driver.execute(-1216057527, """
    |INSERT INTO RecentProducts(
    |    id,
    |    retailer_product_reference_id,
    |    profile_id,
    |    ltk_product_id,
    |    rstyle_link,
    |    date_created,
    |    source
    |    ) VALUES (
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?
    |    )
    """.trimMargin(), 7) {
      bindString(0, id)
      bindString(1, retailer_product_reference_id)
      bindString(2, profile_id)
      bindString(3, ltk_product_id)
      bindString(4, rstyle_link)
      bindString(5, date_created)
      bindString(6, source)
    }
    // Wakes the selectAllRecentProducts queries, which listen on "RecentProducts".
    notifyQueries(-1216057527) { emit ->
      emit("RecentProducts")
    }
    return result
  }

  public fun removeAllRecentProducts(): QueryResult<Long> {
    val result = driver.execute(-1146782422, """DELETE FROM RecentProducts""", 0)
    notifyQueries(-1146782422) { emit ->
      emit("RecentProducts")
    }
    return result
  }

  /**
   * Writes only id, retailer_product_id and retailer_product_image_id. profile_id is absent from
   * the column list, so the row gets the table's default for it.
   */
  public fun insertRetailerProductReference(
    id: String?,
    retailer_product_id: String?,
    retailer_product_image_id: String?,
  ): QueryResult<Long> {
    val result = driver.execute(430889943, """
    |INSERT INTO RetailerProductReferences(
    |    id,
    |    retailer_product_id,
    |    retailer_product_image_id
    |    ) VALUES (
    |    ?,
    |    ?,
    |    ?
    |    )
    """.trimMargin(), 3) {
      bindString(0, id)
      bindString(1, retailer_product_id)
      bindString(2, retailer_product_image_id)
    }
    notifyQueries(430889943) { emit ->
      emit("RetailerProductReferences")
    }
    return result
  }

  /**
   * Notifies "RetailerProductReferences" even when no rows existed to delete.
   */
  public fun removeAllRetailerProductReferences(): QueryResult<Long> {
    val result = driver.execute(1053560988, """DELETE FROM RetailerProductReferences""", 0)
    notifyQueries(1053560988) { emit ->
      emit("RetailerProductReferences")
    }
    return result
  }

  /**
   * Four text values are bound in column order; the parameter count passed to execute is 4.
   */
  public fun insertRetailerProductImage(
    id: String?,
    url: String?,
    created_at: String?,
    updated_at: String?,
  ): QueryResult<Long> {
    val result = driver.execute(-1597346841, """
    |INSERT INTO RetailerProductImages(
    |    id,
    |    url,
    |    created_at,
    |    updated_at
    |    ) VALUES (
    |    ?,
    |    ?,
    |    ?,
    |    ?
    |    )
    """.trimMargin(), 4) {
      bindString(0, id)
      bindString(1, url)
      bindString(2, created_at)
      bindString(3, updated_at)
    }
    notifyQueries(-1597346841) { emit ->
      emit("RetailerProductImages")
    }
    return result
  }

  public fun removeAllRetailerProductImages(): QueryResult<Long> {
    val result = driver.execute(-1245179252, """DELETE FROM RetailerProductImages""", 0)
    notifyQueries(-1245179252) { emit ->
      emit("RetailerProductImages")
    }
    return result
  }

  /**
   * Twelve values are bound in INSERT column order. Index 3 uses bindBytes for the byte column,
   * mirroring getBytes in selectAllRetailerProducts.
   */
  public fun insertRetailerProduct(
    id: String?,
    retailer_product_id: String?,
    product_id: String?,
    retailer_product_image_ids: ByteArray?,
    sku: String?,
    title: String?,
    description: String?,
    url: String?,
    price: String?,
    currency: String?,
    created_at: String?,
    updated_at: String?,
  ): QueryResult<Long> {
    val result = driver.execute(-291810860, """
    |INSERT INTO RetailerProducts(
    |    id,
    |    retailer_product_id,
    |    product_id,
    |    retailer_product_image_ids,
    |    sku,
    |    title,
    |    description,
    |    url,
    |    price,
    |    currency,
    |    created_at,
    |    updated_at
    |    ) VALUES (
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?,
    |    ?
    |    )
    """.trimMargin(), 12) {
      // If a column is added or removed, these indexes, the ? marks and the count 12 must all
      // change together.
      bindString(0, id)
      bindString(1, retailer_product_id)
      bindString(2, product_id)
      bindBytes(3, retailer_product_image_ids)
      bindString(4, sku)
      bindString(5, title)
      bindString(6, description)
      bindString(7, url)
      bindString(8, price)
      bindString(9, currency)
      bindString(10, created_at)
      bindString(11, updated_at)
    }
    notifyQueries(-291810860) { emit ->
      emit("RetailerProducts")
    }
    return result
  }

  public fun removeAllRetailerProducts(): QueryResult<Long> {
    val result = driver.execute(813020159, """DELETE FROM RetailerProducts""", 0)
    notifyQueries(813020159) { emit ->
      emit("RetailerProducts")
    }
    return result
  }

  /**
   * Plain INSERT. Whether a repeated key fails or adds a second row depends on the Config table's
   * constraints; if it adds a row, selectConfig then returns both rows.
   */
  public fun insertConfig(key: String?, value: String?): QueryResult<Long> {
    val result = driver.execute(-468146259, """
    |INSERT INTO Config(
    |    key,
    |    value
    |    ) VALUES (
    |    ?,
    |    ?
    |    )
    """.trimMargin(), 2) {
      bindString(0, key)
      bindString(1, value)
    }
    // Emitting "Config" refreshes selectAllConfigImages and every SelectConfigQuery, because both
    // register under that name.
    notifyQueries(-468146259) { emit ->
      emit("Config")
    }
    return result
  }

  /**
   * Also empties the results of selectAllConfigImages, which reads the same table.
   */
  public fun removeAllConfig(): QueryResult<Long> {
    val result = driver.execute(-1126856051, """DELETE FROM Config""", 0)
    notifyQueries(-1126856051) { emit ->
      emit("Config")
    }
    return result
  }

  /**
   * Arguments come type first, then locale, which differs from the locale-first order of the
   * lookup and update methods.
   */
  public fun insertStaticLocalization(
    type: String?,
    locale: String?,
    key: String?,
    value: String?,
  ): QueryResult<Long> {
    val result = driver.execute(-1723756526, """
    |INSERT INTO StaticLocalization(
    |    type,
    |    locale,
    |    key,
    |    value
    |    ) VALUES (
    |    ?,
    |    ?,
    |    ?,
    |    ?
    |    )
    """.trimMargin(), 4) {
      bindString(0, type)
      bindString(1, locale)
      bindString(2, key)
      bindString(3, value)
    }
    notifyQueries(-1723756526) { emit ->
      emit("StaticLocalization")
    }
    return result
  }

  public fun removeAllStaticLocalization(): QueryResult<Long> {
    val result = driver.execute(-1772018958, """DELETE FROM StaticLocalization""", 0)
    notifyQueries(-1772018958) { emit ->
      emit("StaticLocalization")
    }
    return result
  }

  /**
   * value is bound first because SET precedes WHERE in the SQL. locale, type and key follow at
   * indexes 1 to 3, in WHERE order.
   */
  public fun updateStaticLocalizationKey(
    value: String?,
    locale: String?,
    type: String?,
    key: String?,
  ): QueryResult<Long> {
    // Passing null as the identifier stops the driver from caching this statement, because the
    // text changes with which arguments are null. For locale null, type "ui" and key "ok", the
    // WHERE reads (locale IS ?) AND (type = ?) AND (key = ?). Using = with a NULL would match no
    // row, since NULL = NULL is not true in SQL.
    val result = driver.execute(null, """
    |UPDATE StaticLocalization SET value = ? WHERE (locale ${ if (locale == null) "IS" else "=" } ?) AND (type ${ if (type == null) "IS" else "=" } ?) AND (key ${ if (key == null) "IS" else "=" } ?)
    """.trimMargin(), 4) {
      bindString(0, value)
      bindString(1, locale)
      bindString(2, type)
      bindString(3, key)
    }
    // Notifies "StaticLocalization" even when the WHERE matched nothing, so listeners may re-query
    // with no change.
    notifyQueries(1271904477) { emit ->
      emit("StaticLocalization")
    }
    return result
  }

  /**
   * Keeps key so execute can choose IS or = each time it runs. Listeners register under "Config",
   * the name that insertConfig and removeAllConfig emit.
   */
  private inner class SelectConfigQuery<out T : Any>(
    public val key: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("Config", listener = listener)
    }

    /**
     * Must use the same table name as addListener; otherwise the listener is never removed.
     */
    override fun removeListener(listener: Listener) {
      driver.removeListener("Config", listener = listener)
    }

    /**
     * Builds the SQL on every run. The placeholder sits left of the operator, so with key null the
     * condition is ? IS key, which selects rows whose key is NULL. With a non-null key it becomes
     * an equality test.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """
    |SELECT Config.key, Config.value
    |FROM Config WHERE ? ${ if (key == null) "IS" else "=" } key
    """.trimMargin(), mapper, 1) {
      bindString(0, key)
    }

    override fun toString(): String = "AppDatabase.sq:selectConfig"
  }

  /**
   * Filters by locale and type only, returning every key for that pair. Inserts,
   * removeAllStaticLocalization and updateStaticLocalizationKey all emit "StaticLocalization", so
   * each of them refreshes this query.
   */
  private inner class SelectAllTypeKeysInLocaleQuery<out T : Any>(
    public val locale: String?,
    public val type: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("StaticLocalization", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("StaticLocalization", listener = listener)
    }

    /**
     * With locale "en" and type null, the WHERE becomes (locale = ?) AND (type IS ?). locale binds
     * at index 0 and type at 1, in WHERE order.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """
    |SELECT StaticLocalization.type, StaticLocalization.locale, StaticLocalization.key, StaticLocalization.value
    |FROM StaticLocalization WHERE (locale ${ if (locale == null) "IS" else "=" } ?) AND (type ${ if (type == null) "IS" else "=" } ?)
    """.trimMargin(), mapper, 2) {
      bindString(0, locale)
      bindString(1, type)
    }

    override fun toString(): String = "AppDatabase.sq:selectAllTypeKeysInLocale"
  }

  /**
   * Nothing here removes duplicates, so if the same locale, type and key were inserted twice, both
   * rows come back.
   */
  private inner class SelectLocalizedKeyQuery<out T : Any>(
    public val locale: String?,
    public val type: String?,
    public val key: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("StaticLocalization", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("StaticLocalization", listener = listener)
    }

    /**
     * Three parameters bind in WHERE order: locale at 0, type at 1, key at 2. The count of 3
     * passed to executeQuery must match.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """
    |SELECT StaticLocalization.type, StaticLocalization.locale, StaticLocalization.key, StaticLocalization.value
    |FROM StaticLocalization WHERE (locale ${ if (locale == null) "IS" else "=" } ?) AND (type ${ if (type == null) "IS" else "=" } ?) AND (key ${ if (key == null) "IS" else "=" } ?)
    """.trimMargin(), mapper, 3) {
      bindString(0, locale)
      bindString(1, type)
      bindString(2, key)
    }

    override fun toString(): String = "AppDatabase.sq:selectLocalizedKey"
  }
}
