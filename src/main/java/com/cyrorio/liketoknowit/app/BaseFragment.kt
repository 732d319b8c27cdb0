/*
 * Gives the app's fragments a shared lifecycle. onCreateView inflates layoutResourceId when it is
 * set and not 0, and onViewCreated binds the ButterKnife fields before calling initToolbar, so an
 * initToolbar override can already use the toolbar views. Between onResume and onPause a
 * ConnectionChangeSubscriber is held; its callback compares each report with lastConnected and, on
 * a real change, calls both onNetworkStateChanged overloads on the UI thread. The loading
 * indicator and logout go through BaseActivity, so they do nothing under another kind of host.
 */
package com.cyrorio.liketoknowit.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import butterknife.ButterKnife
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.connectivity.ConnectionChangeSubscriber
import com.cyrorio.liketoknowit.connectivity.StaggerRun
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.utilities.ToastFactory
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import org.koin.core.component.KoinComponent

/**
 * Base of the app's fragments: the view comes from [layoutResourceId], the toolbar views are set
 * up in [initToolbar], the loading indicator is the host activity's, and while the fragment is
 * resumed a change of the network state is reported to [onNetworkStateChanged].
 */
abstract class BaseFragment : Fragment(), LifeCycleDelegate, KoinComponent {

    /** Every fragment is the lifecycle its view holders and view models work for. */
    override fun getLifeCycleFragment(): Fragment = this

    /** The screen name for view tracking; null when the fragment is not tracked itself. */
    open val trackingName: String? = null

    // Fields, as BaseFragment_ViewBinding (ButterKnife) sets them
    @JvmField var toolbar: Toolbar? = null
    @JvmField var toolbarTitleField: TextView? = null
    @JvmField var toolbarLogoView: ImageView? = null
    @JvmField var searchPlaceholder: View? = null

    /**
     * Read again on every access, so a sign-in or sign-out after the fragment was made is
     * reflected.
     */
    val currentUser: User?
        get() = User.currentUser

    /**
     * Non-null only from registerConnectionChange until onPause; keeping it lets a repeated
     * registration drop the earlier subscriber.
     */
    private var connectionChange: ConnectionChangeSubscriber? = null
    /**
     * The last known state, seeded at registration, so only a difference from it reaches
     * onNetworkStateChanged.
     */
    private var lastConnected: Boolean? = null

    /** The layout of the fragment's view; null (or 0) when the fragment builds its view itself. */
    open val layoutResourceId: Int? = null

    /**
     * A null or 0 layoutResourceId falls through to super.onCreateView; attachToRoot is false
     * because the fragment manager adds the returned view to container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        layoutResourceId?.takeIf { it != 0 }?.let { inflater.inflate(it, container, false) }
            ?: super.onCreateView(inflater, container, savedInstanceState)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binding must come before initToolbar, which reads the bound toolbar fields.
        ButterKnife.bind(this, view)
        initToolbar()
    }

    /** Sets up the toolbar views; called once the view is created. */
    open fun initToolbar() {}

    fun setToolbarTitle(title: String?) {
        val titleField = toolbarTitleField
        // A custom title TextView wins; the Toolbar's own title is set only when the layout has no
        // such field.
        if (titleField != null) titleField.text = title else toolbar?.title = title
    }

    fun setToolbarTitle(@StringRes titleRes: Int) = setToolbarTitle(getString(titleRes))

    /**
     * The as? cast makes both loading calls do nothing when the fragment is detached or the host
     * is not a BaseActivity.
     */
    fun showLoading() {
        (activity as? BaseActivity)?.showLoading()
    }

    fun hideLoading() {
        (activity as? BaseActivity)?.hideLoading()
    }

    fun showNoNetworkToast() {
        context?.let { ToastFactory.showNoNetworkConnection(it) }
    }

    /** Tells the user the session has expired; on OK the user is logged out to the sign-in screen. */
    fun showSessionExpiredAlert() {
        // Captured as a local, so the OK handler logs out with this same context; the dialog is
        // not cancelable, so OK is its only way out.
        val context = context ?: return
        AlertDialog.Builder(context)
            .setMessage(R.string.your_session_has_expired_please_log_in_again)
            .setCancelable(false)
            .setPositiveButton(R.string.ok) { dialog, _ ->
                dialog.dismiss()
                BaseActivity.logOut(context)
            }
            .show()
    }

    /** Leaves an editing screen without saving; the editing screens override it. */
    open fun cancelUpdate(status: Boolean = false) {
        // popBackStack is asynchronous and pops the top entry of the activity's manager, not of
        // this fragment's child manager.
        activity?.supportFragmentManager?.popBackStack()
    }

    override fun onResume() {
        super.onResume()
        registerConnectionChange()
    }

    /** Starts (again) reporting network changes to [onNetworkStateChanged]; onPause stops it. */
    fun registerConnectionChange() {
        // Dropping any earlier subscriber first keeps a repeated call, such as onResume after a
        // manual call, from leaving two callbacks alive.
        connectionChange?.unregisterConnectionChanged()
        // Seeding with the current state means a first report equal to it is not passed on as a
        // change.
        lastConnected = NetworkUtilities.isOnline(context)
        connectionChange = ConnectionChangeSubscriber { isConnected ->
            if (isConnected != lastConnected) {
                lastConnected = isConnected
                // Reports may arrive off the main thread; with the fragment detached (null
                // activity) the change is dropped, though lastConnected is already updated.
                activity?.runOnUiThread {
                    onNetworkStateChanged(isConnected)
                    // Both overloads run for every change, the plain one first; the second gets an
                    // empty block, so anything visible there comes from a subclass override.
                    onNetworkStateChanged(isConnected) {}
                }
            }
        }
    }

    override fun onPause() {
        // Unregistering before super.onPause means no change is reported while paused; onResume
        // registers again and re-reads the state.
        connectionChange?.unregisterConnectionChanged()
        connectionChange = null
        super.onPause()
    }

    /** Tracks the navigation to this screen; [type] tells how it was reached (e.g. "pushed-to"). */
    open fun trackNavigation(type: String) {
        Eventing.trackNavigation(javaClass, type, properties = emptyMap())
    }

    /** Called when the network comes or goes while the fragment is resumed. */
    open fun onNetworkStateChanged(isConnected: Boolean) {}

    /** Called with [onNetworkStateChanged]; runs [staggerRun] once the network state settles. */
    open fun onNetworkStateChanged(isConnected: Boolean, staggerRun: () -> Unit) {
        StaggerRun.stagger(staggerRun)
    }
}
