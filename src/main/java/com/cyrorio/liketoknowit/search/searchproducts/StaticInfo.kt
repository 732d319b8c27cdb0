/*
 * Holds the app's static search data (search terms, suggested collection names, recommendation
 * categories and hashtags) in one lazily created instance, filled from JSON files on the device.
 * `getInstance` first sets up a separately named Firebase app and reads the file names from string
 * resources, then constructs the object, whose `init` loads local data. When `AppConfig` asks for
 * an update, a background coroutine signs in anonymously, fetches a Firestore document holding a
 * Base64 zip and an md5, and unpacks the zip into internal storage. It then rereads the files into
 * the same lists, under the `SYNC_OBJ` lock.
 */
package com.cyrorio.liketoknowit.search.searchproducts

import android.content.Context
import android.util.Base64
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.ktx.Firebase
import com.google.firebase.ktx.initialize
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AppConfig
import java.io.ByteArrayInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

/**
 * The constructor is private, so instances come only through `getInstance`, which must set the
 * companion's lateinit file names before `init` reads them.
 */
class StaticInfo private constructor(context: Context) {
    /**
     * These four lists are cleared and refilled in place by `process`; the getters hand out these
     * same list objects.
     */
    private val searchTerms : MutableList<String> = ArrayList()
    private val suggestedCollectionNames : MutableList<String> = ArrayList()
    private val recommendedCategories : MutableList<RecommendationCategory> = ArrayList()
    private val hashtagInfo: MutableList<StaticHashtag> = ArrayList()

    companion object {
        private var instance : StaticInfo? = null
        private const val STATIC_INFO = "static_info"
        private const val JSON_SEARCH_TERMS_KEY = "search_terms"
        private const val JSON_SUGGESTED_COLLECTION_NAMES_KEY = "suggested_collection_names"
        private const val JSON_RECOMMENDED_CATEGORIES = "recommendation_categories"
        private const val JSON_HASHTAGS = "hashtags"
        private const val SYNC_OBJ = ""

        // Assigned once inside `initializeFirebase` and later used for both `FirebaseAuth` and
        // `FirebaseFirestore`, so any remote call before `getInstance` would hit an uninitialized
        // lateinit.
        private lateinit var firebaseApp : FirebaseApp

        private lateinit var mFilename : String
        private lateinit var mDefaultFilename : String
        private lateinit var mHashtagsFilename : String
        private lateinit var mHashtagsDefaultFilename : String
        private lateinit var mMd5Filename: String

        private const val GOOGLE_SERVICES_FILE = "staticinfo-google-services.json"

        // Only the first call (or the first after `reinitialize`) sets up Firebase, loads the file
        // names and builds the instance; later calls return the cached object and ignore
        // `context`.
        fun getInstance(context: Context) : StaticInfo {
            if (instance == null) {

                initializeFirebase(context)

                mFilename = context.resources.getString(R.string.static_info_filename)
                mDefaultFilename = context.resources.getString(R.string.static_info_default_filename)
                mHashtagsFilename = context.resources.getString(R.string.static_info_hashtags_filename)
                mHashtagsDefaultFilename = context.resources.getString(R.string.static_info_hashtags_default_filename)
                mMd5Filename = context.resources.getString(R.string.static_info_md5_filename)

                instance = StaticInfo(context)
            }

            return instance!!
        }

        // Clearing `instance` forces a new object whose `init` rereads the files and may start
        // another remote check; `firebaseApp` stays as it was, because of its `isInitialized`
        // guard.
        fun reinitialize(context: Context) {
            instance = null
            getInstance(context)
        }

        // Sets up a Firebase app named `STATIC_INFO`, separate from the default app, using
        // settings read from a bundled JSON asset.
        private fun initializeFirebase(context: Context) {
            synchronized(SYNC_OBJ) {
                if (!::firebaseApp.isInitialized) {

                    val googleServices = getGoogleServicesObject(context)

                    // The options come from the first client entry and its first API key, so a
                    // parsed file with empty `client` or `api_key` arrays throws here rather than
                    // falling back.
                    firebaseApp = if (googleServices != null) {
                        var options = FirebaseOptions.Builder()
                            .setApiKey(googleServices.client[0].api_key[0].current_key)
                            .setApplicationId(googleServices.client[0].client_info.mobilesdk_app_id)
                            .setDatabaseUrl(googleServices.project_info.firebase_url)
                            .setProjectId(googleServices.project_info.project_id)
                            .setStorageBucket(googleServices.project_info.storage_bucket)
                            .build()
                        // If `initialize` throws, for example because an app with this name
                        // already exists, the existing named app is fetched instead.
                        try {
                            Firebase.initialize(context, options, STATIC_INFO)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            FirebaseApp.getInstance(STATIC_INFO)
                        }
                    } else {
                        FirebaseApp.getInstance(STATIC_INFO)
                    }
                }
            }
        }
        // Any read or parse failure yields null, which sends `initializeFirebase` to look up an
        // already registered app by name.
        private fun getGoogleServicesObject(context: Context): GoogleServices? {
            return try {
                val json = readAsset(GOOGLE_SERVICES_FILE, context)
                Gson().fromJson(json, GoogleServices::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        // A missing asset gives an empty string rather than an exception, and the callers treat
        // empty as "not found".
        private fun readAsset(filename: String, context: Context) : String {
            return try {
                context.assets.open(filename).bufferedReader().use {
                    it.readText()
                }
            } catch (e: FileNotFoundException) {
                ""
            }
        }
    }

    data class StaticHashtag (
        var name: String,
        var title: String,
        var subtitle: String
    )

    /**
     * Shuffles the live list under the same lock that `process` holds while refilling it.
     */
    fun shuffleSearchTerms() {
        synchronized(SYNC_OBJ) {
            searchTerms.shuffle()
        }
    }

    /**
     * Returns the backing list itself, not a copy, so a caller sees later reloads and shuffles.
     */
    fun getAllSearchTerms() : List<String> {
        return searchTerms
    }

    fun shuffleSuggestedCollectionNames() {
        synchronized(SYNC_OBJ) {
            suggestedCollectionNames.shuffle()
        }
    }

    fun getAllSuggestedCollectionNames() : List<String> {
        return suggestedCollectionNames
    }

    fun getAllRecommendationCategories() : List<RecommendationCategory> {
        return recommendedCategories
    }

    fun getAllHashtags() : List<StaticHashtag> {
        return hashtagInfo
    }

    /**
     * Each data set is looked up in this order: a downloaded file in internal storage, then a
     * bundled asset with that name, then the same two places under the default file name. The
     * first non-empty one wins.
     */
    private fun read(context: Context) {
        var searchTermsJson = ""
        if (readUpdated(mFilename, context).isNotEmpty()) {
            searchTermsJson = readUpdated(mFilename, context)
        } else if (readAsset(mFilename, context).isNotEmpty()) {
            searchTermsJson = readAsset(mFilename, context)
        } else if (readUpdated(mDefaultFilename, context).isNotEmpty()) {
            searchTermsJson = readUpdated(mDefaultFilename, context)
        } else if (readAsset(mDefaultFilename, context).isNotEmpty()) {
            searchTermsJson = readAsset(mDefaultFilename, context)
        }

        var hashtagsJson = ""
        if (readUpdated(mHashtagsFilename, context).isNotEmpty()) {
            hashtagsJson = readUpdated(mHashtagsFilename, context)
        } else if (readAsset(mHashtagsFilename, context).isNotEmpty()) {
            hashtagsJson = readAsset(mHashtagsFilename, context)
        } else if (readUpdated(mHashtagsDefaultFilename, context).isNotEmpty()) {
            hashtagsJson = readUpdated(mHashtagsDefaultFilename, context)
        } else if (readAsset(mHashtagsDefaultFilename, context).isNotEmpty()) {
            hashtagsJson = readAsset(mHashtagsDefaultFilename, context)
        }
        // Nothing is replaced unless both sources were found, so lists from an earlier load
        // survive when either file is missing.
        if (searchTermsJson.isNotEmpty() && hashtagsJson.isNotEmpty()) {
            process(searchTermsJson, hashtagsJson)
        }
    }

    /**
     * The four lists are rebuilt one after another; a parse error partway through leaves the lists
     * before it already replaced and the one that failed cleared.
     */
    private fun process(input: String, hashtagInput: String) {
        try {
            synchronized(SYNC_OBJ) {
                fromJsonToList(input, searchTerms, JSON_SEARCH_TERMS_KEY)
                fromJsonToList(input, suggestedCollectionNames, JSON_SUGGESTED_COLLECTION_NAMES_KEY)
                fromJsonToRecommendationCategoriesList(input, recommendedCategories, JSON_RECOMMENDED_CATEGORIES)
                fromJsonToHashtagList(hashtagInput, hashtagInfo, JSON_HASHTAGS)
            }
        } catch (e: JSONException) {
            Timber.e(e, "Error reading static info")
        } catch (e: JsonSyntaxException) {
            Timber.e(e, "Error reading static info")
        }
    }

    @Throws(JSONException::class)
    private fun fromJsonToList(json: String, list: MutableList<String>, jsonKey: String) {
        // Clearing before parsing means a missing key or bad JSON leaves this list empty instead
        // of stale.
        list.clear()
        val jsonArray = JSONObject(json).getJSONArray(jsonKey)

        for (i in 0 until jsonArray.length()) {
            list.add(jsonArray.get(i).toString())
        }
    }

    @Throws(JSONException::class)
    private fun fromJsonToHashtagList(json: String, list: MutableList<StaticHashtag>, jsonKey: String) {
        list.clear()

        val gson = Gson()
        // The array is pulled out with `org.json`, turned back into text, and then mapped into
        // `StaticHashtag` objects by Gson.
        val rootArray = JSONObject(json).getJSONArray(jsonKey).toString()
        val objectList = gson.fromJson<List<StaticHashtag>>(rootArray,
                object : TypeToken<List<StaticHashtag>>() {}.type)
        list.addAll(objectList)
    }

    /**
     * Categories are stored as an object with numbered keys rather than an array. A category that
     * fails to parse is skipped without stopping the loop.
     */
    private fun fromJsonToRecommendationCategoriesList(json: String, list: MutableList<RecommendationCategory>, jsonKey: String) {
        list.clear()

        val gson = Gson()
        try {
            val jsonObject = JSONObject(json).getJSONObject(jsonKey)
            // With keys `categories_0` to `categories_2`, three categories are added;
            // `get("categories_3")` then throws `JSONException`, which ends the loop. It stops
            // after index 99 in any case.
            var i = 0
            do {
                val parsed = jsonObject.get("categories_" + i).toString()?.let {
                    try {
                        val category = gson.fromJson(it, RecommendationCategory::class.java)
                        category?.let { list.add(category) }
                    } catch (e: JsonSyntaxException) {
                        // skip over bad data here
                    }
                }
                i++
            } while (parsed != null && i < 100)

        } catch (e: JSONException) {
            // a missing key ends the list
        }
    }

    /**
     * Reads a file from the app's private internal storage, which is where `unzip` writes
     * downloaded entries; an absent file gives an empty string.
     */
    private fun readUpdated(filename: String, context: Context) : String {
        return try {
            context.openFileInput(filename).bufferedReader().use {
                it.readText()
            }
        } catch (e: FileNotFoundException) {
            ""
        }
    }

    /**
     * Reuses an existing signed-in user or signs in anonymously first. Either path returns as soon
     * as the task is started, and the results arrive in listeners.
     */
    internal fun authenticateThenGetRemote(context: Context) {
        val auth = FirebaseAuth.getInstance(firebaseApp)
        if (auth.currentUser != null) {
            getRemote(auth, context)
        } else {
            signIn(auth, context)
        }
    }

    /**
     * A failed anonymous sign-in does nothing further, so no fetch happens on that run.
     */
    private fun signIn(auth: FirebaseAuth, context: Context) {
        auth.signInAnonymously().addOnCompleteListener {
            if (it.isSuccessful) {
                getRemote(auth, context)
            }
        }
    }

    /**
     * Fetches the document `full` from the `static_info_documents` collection. Its `md5` field
     * decides whether the `zip` field must be unpacked.
     */
    private fun getRemote(auth: FirebaseAuth, context : Context) {
        val db = FirebaseFirestore.getInstance(firebaseApp)
        db.collection("static_info_documents").document("full").get()
                .addOnSuccessListener { result ->
                    result?.let {
                        // mock md5 value if missing
                        val md5 = it.getString("md5") ?: "<unknown md5>"
                        val zip = it.getString("zip") ?: ""
                        val prevMd5 = readMd5(context)
                        // For example, with `abc` stored and `abc` returned, nothing is unpacked;
                        // with no stored value or a different one, the zip is unpacked and the
                        // data reread.
                        if (prevMd5.isEmpty() || prevMd5 != md5) {
                            if (zip.isNotEmpty()) {
                                val zipBytes = base64ToZip(zip)
                                try {
                                    readMd5(context)
                                    unzip(zipBytes, context)
                                    read(context)
                                } catch (e: Exception) {
                                    Timber.e(e, "unzip: unable to unzip")
                                }
                            }
                            // The new md5 is stored even when `zip` was empty or unpacking failed,
                            // so the same md5 will not trigger a retry later.
                            writeMd5(md5, context)
                        }
                    }
                    // The session is ended after each fetch, whether it succeeded or failed, so
                    // the next update signs in again.
                    auth.signOut()
                }
                .addOnFailureListener { exception ->
                    Timber.e(exception, "firebase: get failed")
                    auth.signOut()
                }
    }

    private fun writeMd5(md5: String, context: Context) {
        context.openFileOutput(mMd5Filename, Context.MODE_PRIVATE).use {
            it.write(md5.toByteArray())
        }
    }

    private fun readMd5(context: Context) : String {
        return readUpdated(mMd5Filename, context)
    }

    /**
     * Invalid Base64 is logged and turned into an empty array rather than thrown.
     */
    private fun base64ToZip(str: String) : ByteArray {
        return try {
            Base64.decode(str, Base64.NO_WRAP)
        } catch (ex: IllegalArgumentException) {
            Timber.e(ex, "Unable to convert from Base64 to Zip")
            ByteArray(0)
        }
    }

    /**
     * Every file entry in the archive is written under its own name to internal storage,
     * overwriting any file already there, which is where `read` looks first.
     */
    @Throws(IOException::class)
    private fun unzip(zip: ByteArray, context: Context) {
        val byteArrayInputStream = ByteArrayInputStream(zip)
        val zipInput = ZipInputStream(byteArrayInputStream)
        var entry : ZipEntry?
        while (zipInput.nextEntry.also { entry = it } != null) {
            entry?.let {
                // Directory entries and `__MACOSX` metadata entries are skipped.
                if (!it.isDirectory && !it.name.startsWith("__MACOSX", ignoreCase = true)) {
                    try {
                        // `openFileOutput` rejects names that contain a path separator, so entries
                        // inside folders end up in the catch below and are not written.
                        // `readBytes` reads only the rest of the current entry.
                        context.openFileOutput(it.name, Context.MODE_PRIVATE).use { output ->
                            output.write(zipInput.readBytes())
                        }
                    } catch (ex: IllegalArgumentException) {
                        Timber.e(ex, "Invalid filename in StaticInfo Cloud Firestore zip")
                    }
                }
            }
        }
        zipInput.close()
    }

    /**
     * Gson target for each numbered category; every field is nullable with a default, so missing
     * JSON fields become null.
     */
    data class RecommendationCategory (
        @SerializedName("developer_comment")
        val developerComment: String? = null,
        @SerializedName("string")
        val string: String? = null,
        @SerializedName("metadata")
        val metadata: RecommendationCategoryMetadata? = null
    )

    data class RecommendationCategoryMetadata (
        @SerializedName("treat_as_gender")
        val treatAsGender: String? = null,
        @SerializedName("gender")
        val gender: String? = null,
        @SerializedName("id")
        val id: String? = null,
        @SerializedName("comment")
        val comment: String? = null
    )

    /**
     * Local data is loaded synchronously first, so the getters have content before any remote
     * check finishes.
     */
    init {
        read(context)
        /**
         * The update is recorded as done before the background fetch starts.
         */
        if (AppConfig.needToUpdateStaticInfo() || AppConfig.isUpdatedApp()) {
            AppConfig.staticInfoHasBeenUpdated()
            // The 5-second timeout bounds only `authenticateThenGetRemote`, which returns after
            // starting its Firebase tasks. The listeners still run whenever those tasks complete,
            // and errors here are only logged at debug level.
            GlobalScope.launch(Dispatchers.IO){
                try {
                    val deferred = async { authenticateThenGetRemote(context) }
                    withTimeout(5_000) {
                        deferred.await()
                    }
                } catch (e: Exception) {
                    Timber.d(e)
                }
            }
        }
    }
}
