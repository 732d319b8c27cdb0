/*
 * Inflates its view binding and hands the quiz view a DiscoverCreatorDataVM owned by the fragment.
 * Both ways out, the start-shopping callback and a later navigation tap, end in
 * Backstack.onAppBack. The first navigation tap records the dialog flag and then shows the dialog
 * instead of leaving.
 */
package com.cyrorio.liketoknowit.matchmaking

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.cyrorio.liketoknowit.app.BaseFragment
import com.cyrorio.liketoknowit.compose.matchmaking.viewmodels.DiscoverCreatorDataVM
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.databinding.FragmentMatchMakingBinding

/**
 * The creator match-making quiz (opened by the match-making banner): hosts the discover-creator
 * cards (DiscoverCreatorXmlView) of fragment_match_making. The navigation icon leaves the quiz,
 * asking once ("start shopping?") before the first time; "start shopping" closes it.
 */
class MatchMakingFragment : BaseFragment() {

    private var binding: FragmentMatchMakingBinding? = null

    /**
     * Created with the fragment instance, so it outlives a destroyed and recreated view.
     */
    val discoverCreatorDataVM = DiscoverCreatorDataVM()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentMatchMakingBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set before the view state is attached; it hides the dialog first, then pops the back
        // stack.
        discoverCreatorDataVM.startShopping = {
            discoverCreatorDataVM.hideDismissMatchMakingDialog()
            Backstack.onAppBack()
        }
        binding?.lytMatchMaking?.xmlViewState = discoverCreatorDataVM
        binding?.navigationIcon?.setOnClickListener { onNavigationIconClicked() }
    }

    private fun onNavigationIconClicked() {
        // The flag is set before the dialog shows, so a second tap leaves even if the dialog was
        // closed without a choice.
        if (discoverCreatorDataVM.hasDismissMatchMakingAlreadyBeenShown()) {
            Backstack.onAppBack()
        } else {
            discoverCreatorDataVM.setHasDismissMatchMakingAlreadyBeenShown(true)
            discoverCreatorDataVM.showDismissMatchMakingDialog()
        }
    }

    override fun onDestroyView() {
        // Nulled so the fragment does not keep the destroyed view hierarchy alive.
        binding = null
        super.onDestroyView()
    }
}
