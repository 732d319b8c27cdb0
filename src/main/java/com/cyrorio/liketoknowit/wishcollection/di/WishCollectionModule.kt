/*
 * Declares the Koin bindings for the wish list and wish collection features, each as a single, so
 * the container hands out one shared instance of each. Repositories receive the database, the list
 * fetcher and the API helpers they call. The helpers are built from the Android context, and the
 * view models take only the Application.
 */
package com.cyrorio.liketoknowit.wishcollection.di

import android.app.Application
import com.cyrorio.liketoknowit.database.AppDatabase
import com.cyrorio.liketoknowit.wishcollection.WishCollectionRepository
import com.cyrorio.liketoknowit.wishcollection.WishCollectionViewModel
import com.cyrorio.liketoknowit.wishcollection.addtowishcollection.AddToWishCollectionViewModel
import com.cyrorio.liketoknowit.wishcollection.api.WishCollectionAddApiHelper
import com.cyrorio.liketoknowit.wishcollection.api.WishCollectionApiHelper
import com.cyrorio.liketoknowit.wishcollection.api.WishCollectionDeleteApiHelper
import com.cyrorio.liketoknowit.wishcollection.api.WishCollectionFetchApiHelper
import com.cyrorio.liketoknowit.wishcollection.api.WishCollectionGetApiHelper
import com.cyrorio.liketoknowit.wishcollection.api.WishCollectionGetWishesApiHelper
import com.cyrorio.liketoknowit.wishcollection.api.WishCollectionImageApiHelper
import com.cyrorio.liketoknowit.wishcollection.api.WishListApiHelper
import com.cyrorio.liketoknowit.wishcollection.api.WishListFetcher
import com.cyrorio.liketoknowit.wishcollection.collectionsviewer.WishCollectionsViewerViewModel
import com.cyrorio.liketoknowit.wishcollection.wish.WishListRepository
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val wishCollectionModule = module {
    // Koin resolves each get call when the instance is first requested, so
    // WishCollectionRepository may be declared below this line. AppDatabase must come from another
    // loaded module, or resolution fails at first use.
    single { WishListRepository(get<AppDatabase>(), get<WishListFetcher>(), get<WishListApiHelper>(), get<WishCollectionRepository>()) }
    single { WishCollectionRepository(get<AppDatabase>(), get<WishListFetcher>(), get<WishCollectionApiHelper>(), get<WishCollectionAddApiHelper>(), get<WishCollectionGetApiHelper>(), get<WishCollectionImageApiHelper>(), get<WishCollectionFetchApiHelper>(), get<WishCollectionDeleteApiHelper>(), get<WishCollectionGetWishesApiHelper>()) }
    // androidContext() returns the context passed to startKoin and throws if none was given, so
    // each helper here depends on that startup setup.
    single { WishListApiHelper(androidContext()) }
    single { WishListFetcher(androidContext()) }
    single { WishCollectionApiHelper(androidContext()) }
    single { WishCollectionGetApiHelper(androidContext()) }
    single { WishCollectionAddApiHelper(androidContext()) }
    single { WishCollectionFetchApiHelper(androidContext()) }
    single { WishCollectionImageApiHelper(androidContext()) }
    single { WishCollectionDeleteApiHelper(androidContext()) }
    single { WishCollectionGetWishesApiHelper(androidContext()) }
    // These view models receive only the Application through injection. Being singles, each is one
    // instance shared by every caller that asks for it.
    single { WishCollectionViewModel(get<Application>()) }
    single { WishCollectionsViewerViewModel(get<Application>()) }
    single { AddToWishCollectionViewModel(get<Application>()) }
}
