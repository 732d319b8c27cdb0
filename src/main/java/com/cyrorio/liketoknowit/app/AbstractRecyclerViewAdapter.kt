/*
 * Base adapter that keeps a loader row at the end of the list and routes row clicks to one
 * listener. Setting isLoading calls startLoading or stopLoading, which flip _isLoading, notify
 * onLoadingChangeListener and post the loader insert or removal to the main thread. startLoading
 * also hands the row position to LoaderTimeout and arms a watchdog on the IO scope; if loading is
 * still on after LONG_RUN_MILLIS, the watchdog calls stopLoading. stopLoading cancels the watchdog
 * and resets LoaderTimeout. Row clicks arrive through onViewHolderClick and go to the lambda given
 * to setOnItemClickListener.
 */
package com.cyrorio.liketoknowit.app

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cyrorio.liketoknowit.search.globalsearch.helpers.LoaderTimeout
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.widgets.LoadingViewHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

abstract class AbstractRecyclerViewAdapter<VH: RecyclerView.ViewHolder>: RecyclerView.Adapter<VH>(), OnViewHolderClickListener {

    companion object {
        private const val LONG_RUN_MILLIS = 600_000L // Loader is force-stopped after this long
        const val LOADING_VIEW_TYPE = -1
    }

    /**
     * The watchdog reads this from an IO-dispatcher coroutine while the setters write it
     * elsewhere, so writes must be visible across threads.
     */
    @Volatile
    private var _isLoading: Boolean = false

    /**
     * Setting this runs startLoading or stopLoading, which update _isLoading and insert or remove
     * the loader row.
     */
    var isLoading: Boolean
        get() {
            return _isLoading
        }
        set(value) {
            if (value) {
                startLoading()
            } else {
                stopLoading()
            }
        }

    var onLoadingChangeListener: ((Boolean) -> Unit)? = null
    /**
     * The default lambda does nothing, so clicks before setOnItemClickListener is called are
     * dropped rather than failing.
     */
    private var onItemClickListener: ((View, Int)->Unit) = { _: View, _: Int -> }

    private val scopeIO = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val scopeMain = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val loaderTimeout = LoaderTimeout(toString())

    private var longRunningLoaderJob: Job? = null

    override fun onViewHolderClick(view: View, position: Int) {
        // Holders report NO_POSITION (-1) when their row is gone from the adapter, so such clicks
        // never reach the listener.
        if(position != RecyclerView.NO_POSITION)
            this.onItemHolderClick(view, position)
    }

    protected fun createLoadingViewHolderCreator(): ViewHolderCreator<*> {
        return LoadingViewHolder.Creator()
    }

    protected open fun bindLoadingViewHolder(holder: AbstractViewHolder<*>) {
        UIUtilities.setFullSpan(holder)
    }

    override fun onViewRecycled(holder: VH) {
        super.onViewRecycled(holder)

        // Only holders that extend AbstractViewHolder get the recycle hook; other view holder
        // types are skipped.
        if (holder is AbstractViewHolder<*>)
            holder.onViewRecycled()
    }

    protected open fun getLoadingItemPosition(): Int {
        // The loader is taken to be the last row; with itemCount 11 while loading this returns 10.
        return if (isLoading) itemCount - 1 else RecyclerView.NO_POSITION
    }

    /**
     * Only shows the loader item and sets isLoading to true
     * If already isLoading this goes nowhere
     */
    open fun startLoading() {
        Timber.d("loader: recomSync: startLoading isLoading: ${isLoading}--- ${this::class.java.simpleName}")
        if(!isLoading) {
            // The flag is set before getLoadingItemPosition is read; in the other order that call
            // would return NO_POSITION and no row would be inserted.
            _isLoading = true
            onLoadingChangeListener?.invoke(_isLoading)
            val loadItemPosition = getLoadingItemPosition()
            if (loadItemPosition != RecyclerView.NO_POSITION) {
                try {
                    scopeMain.launch {
                        this@AbstractRecyclerViewAdapter.notifyItemInserted(loadItemPosition)
                    }
                    // LoaderTimeout gets the row position, a getter for the current flag and a
                    // callback that stops loading.
                    loaderTimeout.restartLoad(loadItemPosition, this::isLoading) { this.stopLoading() }
                } catch(e: IndexOutOfBoundsException) {
                    // ignored
                } catch(e: IllegalStateException) {
                    // ignored
                } finally {
                    // In finally, so the watchdog is re-armed even when one of the exceptions
                    // above is caught.
                    killLongRunningLoader()
                }
            }
        }
    }

    private fun killLongRunningLoader() {
        // Cancels any earlier watchdog, so only one 600,000 ms countdown runs at a time.
        longRunningLoaderJob?.cancel()
        longRunningLoaderJob = scopeIO.launch {
            delay(LONG_RUN_MILLIS)
            // After the delay the flag is checked again, so a load that has already ended is left
            // alone.
            if (isLoading) {
                // stopLoading is moved onto the main scope because it notifies the adapter.
                scopeMain.launch {
                    Timber.d("recomSync: killLongRunningLoader() timed out")
                    stopLoading()
                }
            }
        }
    }

    /**
     * Resets the loading indicator as it no longer applies, it will destroy the loader view if
     * currently shown
     */
    open fun stopLoading() {
        // Cancelled first, even when not loading, so a pending watchdog cannot fire after this
        // call.
        longRunningLoaderJob?.cancel()
        if (isLoading) {
            // Read while the flag is still true; once it is cleared this would return NO_POSITION
            // and the loader row would not be removed.
            val loadItemPosition = getLoadingItemPosition()
            _isLoading = false
            onLoadingChangeListener?.invoke(_isLoading)
            loaderTimeout.checkLoadDiscrepency(loadItemPosition)
            Timber.d("loader: recomSync: resetting from stopLoading --- ${this::class.java.simpleName}")
            loaderTimeout.resetLoad()
            if (loadItemPosition != RecyclerView.NO_POSITION) {
                try {
                    scopeMain.launch {
                        this@AbstractRecyclerViewAdapter.notifyItemRemoved(loadItemPosition)
                    }
                } catch (e: IndexOutOfBoundsException) {
                    // ignored
                } catch (e: IllegalStateException) {
                    // ignored
                }
            }
        }
    }

    fun setOnItemClickListener(onItemClickListener: (View, Int) -> Unit) {
        this.onItemClickListener = onItemClickListener
    }

    private fun onItemHolderClick(view: View, adapterPosition: Int) {
        onItemClickListener.invoke(view, adapterPosition)
    }

    open fun clear() {
    }

}
