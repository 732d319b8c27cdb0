/*
 * Bottom sheet fragment that shows a sign-in prompt. showIfNeeded is the entry point: it checks
 * the current user's auth token and, when none exists, shows a fresh sheet on the latest activity.
 * When the view is created, the sheet hides the soft keyboard and any search toolbar in its parent
 * view. It then passes its own layout to NoAuthHelper, which fills in the prompt. The binding is
 * set in onCreateView, so isNoAuth can run only after that.
 */
package com.cyrorio.liketoknowit.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.databinding.NoAuthBottomSheetBinding
import com.cyrorio.liketoknowit.utilities.UIUtilities
import androidx.fragment.app.FragmentActivity
import org.koin.core.component.KoinComponent

/**
 * Shows a bottom sheet explaining that the user must authenticate before doing something.
 */
class NoAuthBottomSheet : BottomSheetDialogFragment(), KoinComponent {

    private lateinit var binding: NoAuthBottomSheetBinding

    companion object {

        fun newInstance() = NoAuthBottomSheet().apply {
            arguments = Bundle()
        }

        /**
         * Show the bottom sheet only if necessary (if user is not signed in).
         * Returns true if no user is signed in, false otherwise.
         */
        fun showIfNeeded(component: Any): Boolean {
            // A missing user and a user without a token both count as signed out.
            if (User.getCurrentUser()?.authToken == null) {
                val sheet = newInstance()
                (RsApplication.appBase.getLatestActivity() as? FragmentActivity)?.let {
                    // The fragment tag is the simple class name of the caller's object.
                    sheet.show(it.supportFragmentManager, component::class.java.simpleName)
                }
                return true
            }
            return false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = NoAuthBottomSheetBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Needs the binding, so it is valid only after onCreateView; onViewCreated ignores the Boolean
     * result.
     */
    private fun isNoAuth() = NoAuthHelper.isNoAuth(
        context = requireContext(),
        activity = requireActivity(),
        noAuthLayout = binding.noAuthLayout.root,
        title = getString(R.string.no_auth_bottom_sheet_title),
        description = getString(R.string.no_auth_bottom_sheet_description_creators),
        false,
        false,
        null
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = requireActivity()
        UIUtilities.hideSoftInputForView(activity)
        (binding.root.parent as? View)?.let {
            // Hides a global search toolbar if the sheet's parent contains one; otherwise the call
            // does nothing.
            it.findViewById<View>(R.id.global_search_toolbar)?.visibility = View.GONE
        }
        isNoAuth()
    }
}
