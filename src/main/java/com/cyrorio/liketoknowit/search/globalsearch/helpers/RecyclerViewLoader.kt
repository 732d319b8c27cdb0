/*
 * Keeps a single loading row at the end of a RecyclerView adapter while a load is in progress.
 * Setting isLoading, or calling startLoading and stopLoading directly, flips the flag and posts
 * the matching insert or remove notification to the main thread. It also restarts or resets a
 * LoaderTimeout for that row. Each start also schedules a ten-minute watchdog that stops a load
 * that never finished, and each stop cancels it.
 */
package com.cyrorio.liketoknowit.search.globalsearch.helpers

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cyrorio.liketoknowit.utilities.AndroidUtilities
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.widgets.LoadingViewHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

class RecyclerViewLoader(private val adapter: RecyclerView.Adapter<*>,
                         private val parent: () -> ViewGroup) {

    /**
     * Implemented by owners that expose their loader to shared code.
     */
    interface Delegate {
        val loader: RecyclerViewLoader
    }
    companion object {
        /**
         * 600,000 ms is ten minutes.
         */
        private const val LONG_RUN_MILLIS = 600_000L
    }

    /**
     * Marked volatile because the watchdog reads it from an IO thread.
     */
    @Volatile
    private var _isLoading = false

    /**
     * Assigning true runs startLoading and assigning false runs stopLoading, and the flag is
     * written again after either call.
     */
    var isLoading: Boolean
        get() = _isLoading
        set(value) {
            if (value) {
                startLoading()
            } else {
                stopLoading()
            }
            _isLoading = value
        }

    var isRefreshing: Boolean = false

    /**
     * Assigning a non-null callback invokes it at once, so setting it starts a refresh.
     */
    var onRefresh: (() -> Unit)? = null
        set(value) {
            field = value

            if (onRefresh != null) {
                onRefresh?.invoke()
            }
        }

    private var lastHolder: LoadingViewHolder? = null
    private var longRunningLoaderJob: Job? = null

    var showSearchTextOnEmptyPosts = false

    private val scopeIO = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val scopeMain = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Keyed by this instance's toString so each loader has its own timeout.
     */
    private val loaderTimeout = LoaderTimeout(this.toString())

    fun getCreateALoadingViewHolder(): LoadingViewHolder {
        return LoadingViewHolder.Creator().create(LayoutInflater.from(parent().context), parent())
    }

    /**
     * The negative top margin pulls the row 18dp up into the item above it.
     */
    fun bindLoadingViewHolder(holder: LoadingViewHolder) {
        lastHolder = holder
        val layoutParams = holder.itemView.layoutParams as? ViewGroup.MarginLayoutParams
        if (layoutParams != null) {
            layoutParams.topMargin = AndroidUtilities.dp(-18F, holder.context).toInt()
            layoutParams.bottomMargin = AndroidUtilities.dp(4f, holder.context).toInt()
            holder.itemView.layoutParams = layoutParams
        }
        UIUtilities.setFullSpan(holder)
    }

    /** The same as [getCreateALoadingViewHolder]; callers read it in both forms. */
    val createALoadingViewHolder: LoadingViewHolder
        /**
         * The JvmName is needed because the default getter name would clash on the JVM with
         * getCreateALoadingViewHolder.
         */
        @JvmName("createALoadingViewHolderNow") get() = getCreateALoadingViewHolder()

    /** The same as [getLoadingItemPosition]; callers read it in both forms. */
    val loadingItemPosition: Int
        @JvmName("loadingItemPositionNow") get() = getLoadingItemPosition()

    /**
     * The row is the last index only while loading, so 5 items gives position 4, and an empty
     * adapter gives -1.
     */
    fun getLoadingItemPosition(): Int {
        return if (isLoading) {
            adapter.itemCount - 1
        } else {
            -1
        }
    }

    fun startLoading() {
        Timber.d("loader: startLoading isLoading: ${isLoading}--- ${RecyclerViewLoader::class.java.simpleName}")

        if (isLoading) {
            return
        }
        // The flag is set before the position is read, because the position is -1 whenever the
        // flag is false.
        _isLoading = true

        val loadingItemPosition = getLoadingItemPosition()

        // This case is reached only when the adapter is empty, and then neither a notification nor
        // a watchdog is scheduled.
        if (loadingItemPosition == -1) {
            return
        }
        try {

            // The position is captured now, but the insert runs later on the main thread.
            scopeMain.launch {
                adapter.notifyItemInserted(loadingItemPosition)
            }
            // The timeout gets a live isLoading check and a way to stop this loader.
            loaderTimeout.restartLoad(loadingItemPosition, { isLoading }, { stopLoading() })
        } catch (e: IndexOutOfBoundsException) {

        } catch (e: IllegalStateException) {

        } finally {
            killLongRunningLoader()

        }
    }

    // Stops the loader if it is still running after LONG_RUN_MILLIS
    private fun killLongRunningLoader() {
        // Cancels the previous watchdog so only one countdown runs at a time.
        longRunningLoaderJob?.cancel()

        longRunningLoaderJob = scopeIO.launch {
            delay(LONG_RUN_MILLIS)

            if (isLoading) {
                scopeMain.launch {
                    stopLoading()
                }
            }
        }
    }

    fun stopLoading() {
        // The watchdog is cancelled even when no load is active.
        longRunningLoaderJob?.cancel()
        if (!isLoading) {
            return
        }

        // The position is read before the flag is cleared, so it is still the last index.
        val loadingItemPosition = getLoadingItemPosition()

        loaderTimeout.checkLoadDiscrepency(loadingItemPosition)

        Timber.d("loader: resetting from stopLoading --- ${RecyclerViewLoader::class.java.simpleName}")
        loaderTimeout.resetLoad()

        if (loadingItemPosition != -1) {

            try {
                // The removal is posted to the main thread with the captured position.
                scopeMain.launch {
                    adapter.notifyItemRemoved(loadingItemPosition)
                }
            } catch (e: IndexOutOfBoundsException) {

            } catch (e: IllegalStateException) {

            } finally {
                _isLoading = false
            }

        }

        _isLoading = false
    }

}
