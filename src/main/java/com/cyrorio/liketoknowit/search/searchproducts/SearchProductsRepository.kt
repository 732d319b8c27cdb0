/*
 * Sits between search callers, SearchProductsHelper and the local database. Each LiveData search
 * is wrapped in a MediatorLiveData that relays one response and then detaches. It turns anything
 * but a SUCCESS with non-null data into ApiResponse.error(null). Rx searches subscribe on the io
 * scheduler and deliver on the main thread. Recently viewed products are read and changed through
 * the database DAO.
 */
package com.cyrorio.liketoknowit.search.searchproducts

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.ApiResponse.Status.SUCCESS
import com.cyrorio.liketoknowit.app.AppExecutors
import com.cyrorio.liketoknowit.database.AppDatabase
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SearchProductsRepository(
    private val appDatabase: AppDatabase,
    private val searchHelper: SearchProductsHelper
) {

    fun searchProducts(query: String, cursor: String?): MediatorLiveData<ApiResponse<LtksMainDelta>> {
        val syncLiveData = MediatorLiveData<ApiResponse<LtksMainDelta>>()
        val liveData = searchHelper.searchProducts(query, cursor)

        // The source is removed on its first emission, so each call relays exactly one response
        // and ignores any later emissions from that source.
        syncLiveData.addSource(liveData) {
            syncLiveData.removeSource(liveData)

            // postValue hands the value to the main thread, so observers see it later rather than
            // during this callback.
            syncLiveData.postValue(
                when {
                    it == null -> ApiResponse.error(null)
                    // A SUCCESS status with null data still falls through to error, so observers
                    // never receive a success without data.
                    it.status === SUCCESS && it.data != null -> ApiResponse.success(it.data)
                    else -> ApiResponse.error(null)
                }
            )
        }

        return syncLiveData
    }

    fun searchProductsRx(query: String, cursor: String?): Single<LtksMainDelta> {
        return searchHelper.searchProductsRx(query, cursor)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun searchPrefixes(query: String): MediatorLiveData<ApiResponse<List<Query>>> {
        val syncLiveData = MediatorLiveData<ApiResponse<List<Query>>>()
        val liveData = searchHelper.searchPrefixes(query)

        syncLiveData.addSource(liveData) {
            syncLiveData.removeSource(liveData)

            syncLiveData.postValue(

                when {
                    it == null -> ApiResponse.error(null)
                    it.status === SUCCESS && it.data != null -> {
                        // Only the inner queries list is passed on, so observers get a List rather
                        // than the Queries wrapper.
                        val queryList = it.data.queries
                        ApiResponse.success(queryList)
                    }

                    else -> ApiResponse.error(null)
                }
            )
        }

        return syncLiveData
    }

    fun searchPrefixesRx(query: String): Single<Queries> {
        return searchHelper.searchPrefixesRx(query)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun removeRecentlyViewedProduct(product: String) {
        // Removal and insertion run on the disk IO executor, so callers can invoke them from the
        // main thread.
        AppExecutors.appExecutors.diskIO().execute {
            appDatabase.recentlyViewedProductsDao.remove(product)
        }
    }

    fun addRecentlyViewedProduct(product: RecentlyViewedProduct) {
        AppExecutors.appExecutors.diskIO().execute {
            appDatabase.recentlyViewedProductsDao.insert(product)
        }
    }

    fun clearRecentlyViewedProducts() {
        // Unlike add and remove, clearing runs on the calling thread with no executor.
        appDatabase.recentlyViewedProductsDao.clearRecentlyViewedProducts()
    }

    fun getRecentlyViewedProducts(): LiveData<List<RecentlyViewedProduct?>?> {
        // The DAO's LiveData is returned as is. Both the list and its elements are typed nullable.
        return appDatabase.recentlyViewedProductsDao.loadRecentlyViewedProducts()
    }

}
