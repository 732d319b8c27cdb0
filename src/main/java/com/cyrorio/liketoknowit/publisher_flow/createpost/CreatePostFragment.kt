/*
 * Runs the screen for creating or editing a post. Fragment arguments become an LTK, an optional
 * media object, an edit type and a scheduled date, and these are handed to the shared
 * DraftDataViewModel. A RecyclerView backed by CreatePostAdapter shows the post and its products,
 * with swipe-to-delete, undo and drag. Observers on the view model's LiveData redraw the list and
 * recolor the toolbar's Next or Update action using a throttled readiness check. Pressing the
 * action opens scheduling for a new post, or confirmation plus a save for an edit, and
 * dialogDismissed then steps through the overlay and share screens or reports a failed save.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.compose.runtime.mutableFloatStateOf
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.commit
import androidx.lifecycle.lifecycleScope
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.fullstory.FS
import com.google.android.material.snackbar.Snackbar
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.AccessLevel
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.app.BaseFragment
import com.cyrorio.liketoknowit.app.KotlinExtensions.startTransaction
import com.cyrorio.liketoknowit.app.UploadEntity
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.databinding.PubFragmentCreatePostLayoutBinding
import com.cyrorio.liketoknowit.discover.model.MediaObject
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.linearlayout.NpaLinearLayoutManager
import com.cyrorio.liketoknowit.menutab.events.RefreshMenuEvent
import com.cyrorio.liketoknowit.publisher_flow.InfluencerActivity
import com.cyrorio.liketoknowit.publisher_flow.PublisherFlowRepository
import com.cyrorio.liketoknowit.publisher_flow.addproducts.delegates.LoadingDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.productsearch.filters.delegates.DialogDismissedDelegate
import com.cyrorio.liketoknowit.publisher_flow.api.response.LtkDataLtk
import com.cyrorio.liketoknowit.publisher_flow.createpost.mediachooser.MediaChooser
import com.cyrorio.liketoknowit.publisher_flow.createpost.mediachooser.MediaChooserFragment
import com.cyrorio.liketoknowit.publisher_flow.createpost.postpost.ImageOverlayFragment
import com.cyrorio.liketoknowit.publisher_flow.createpost.postpost.PostConfirmationFragment
import com.cyrorio.liketoknowit.publisher_flow.createpost.postpost.SharePostFragment
import com.cyrorio.liketoknowit.publisher_flow.createpost.productsview.SwipeToDeleteCallback
import com.cyrorio.liketoknowit.publisher_flow.createpost.productsview.createpostview.delegates.FetchDraftLtksDelegate
import com.cyrorio.liketoknowit.publisher_flow.createpost.profilechange.ProfileChangeBottomSheet
import com.cyrorio.liketoknowit.publisher_flow.createpost.profilechange.delegates.RequestDragDelegate
import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataViewModel
import com.cyrorio.liketoknowit.publisher_flow.draftdata.bottomsheet.DraftsFragment
import com.cyrorio.liketoknowit.publisher_flow.ltk.LtkSaveViewModel
import com.cyrorio.liketoknowit.publisher_flow.postsinprocess.PostsInProcessViewModel
import com.cyrorio.liketoknowit.publisher_flow.profiles.delegates.DoneDelegate
import com.cyrorio.liketoknowit.publisher_flow.progressrequestbody.Progress
import com.cyrorio.liketoknowit.publisher_flow.progressrequestbody.UploadFileRequestBodyViewModel
import com.cyrorio.liketoknowit.publisher_flow.progressrequestbody.UploadId
import com.cyrorio.liketoknowit.publisher_flow.scheduling.SchedulingFragment
import com.cyrorio.liketoknowit.utilities.GsonRs
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.utilities.ToastFactory

import common.Repo

import models.postlimits.PostLimitsRoot

import org.koin.android.ext.android.inject

import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * The fragment passes itself to the adapter as every delegate it implements, so callbacks from
 * list rows come back to the methods below.
 */
class CreatePostFragment :
    BaseFragment(),
    DoneDelegate,
    DialogDismissedDelegate,
    FetchDraftLtksDelegate,
    RequestDragDelegate,
    LoadingDelegate,
    MediaChooser.IMediaChooser {
    companion object {
        /**
         * Only one of these names is used, picked in handleArguments from the EDIT_TYPE argument:
         * none or an unknown value keeps the create name.
         */
        const val CREATE_POST_TRACKING_NAME = "/page/publish/create-post"
        const val EDIT_POST_TRACKING_NAME = "/page/publish/edit-post"
        const val EDIT_SCHEDULED_TRACKING_NAME = "/page/publish/edit-scheduled"

        /**
         * A null bundle becomes an empty one, so handleArguments always finds arguments and always
         * calls selectDraftLtk, even for a brand-new post.
         */
        internal fun newInstance(bundle: Bundle?) = CreatePostFragment().apply {
            arguments = bundle ?: Bundle()
        }
    }

    override val layoutResourceId: Int? = 0
    private lateinit var binding: PubFragmentCreatePostLayoutBinding
    private val toastFactory: ToastFactory by inject()
    private val publisherFlowRepository: PublisherFlowRepository by inject()
    private val draftDataViewModel: DraftDataViewModel by inject()
    private val postsInProcessViewModel: PostsInProcessViewModel by inject()
    private val repo: Repo by inject()

    /**
     * A null value means a new post. It decides whether the adapter is editable, the toolbar title
     * and menu, whether the drafts button may show, and which screen Next opens.
     */
    private var editType: InfluencerActivity.Companion.EditType? = null
    private var ltkToEdit: LtkDataLtk = LtkDataLtk()
    private var mediaObjects: List<MediaObject> = listOf()
    private var scheduledDate: LocalDateTime? = null

    private var itemTouchHelper: ItemTouchHelper? = null

    /**
     * This becomes true at the end of the first onViewCreated. A later view rebuilt with no saved
     * state, such as on return from the back stack, then counts as a refresh rather than a fresh
     * visit.
     */
    private var isInstantiated = false
    /**
     * The save-failure callbacks set this, and dialogDismissed reads it to show the matching error
     * and then clears it.
     */
    private var errorState: ErrorState? = null
    private var postLimits: PostLimitsRoot? = null
    override var trackingName = CREATE_POST_TRACKING_NAME
    /**
     * These two hold the last readiness result and when it was computed, so checks made within one
     * second reuse it instead of fetching again.
     */
    private var wasReady = false
    private var lastReadyCheck: Long = 0
    /**
     * This stores the elapsedRealtime of the last accepted tap on the drafts button, for the
     * two-second debounce in setListeners.
     */
    private var draftsLastClick: Long = 0

    /**
     * The adapter is lazy because it needs requireContext(), so it must first be used after the
     * fragment is attached, as it is from onViewCreated.
     */
    val adapter: CreatePostAdapter by lazy { CreatePostAdapter(this, this, this, this, this, requireContext()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are read before any view exists, so editType and trackingName are set before
        // setRecyclerView, initToolbar and the tracking call in onViewCreated run.
        handleArguments()
        setMediaChooserObserver()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The callback is tied to this fragment's lifecycle and starts enabled, so every system
        // back press goes through cancelUpdate while the fragment is alive. Without it, back would
        // leave the screen without offering to save changes.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                cancelUpdate()
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = PubFragmentCreatePostLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    @SuppressLint("GestureBackNavigation")
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        FS.addClass(view, "CreatePostScreen")
        FS.unmask(view)
        (activity as? BaseActivity)?.hideLoading()

        // Example: on first creation isInstantiated is false, so the view is tracked and no
        // refresh runs. When the view is rebuilt after a pop, with a null savedInstanceState and
        // isInstantiated true, tracking is skipped and refreshData reloads the adapter.
        val refresh = savedInstanceState == null && isInstantiated
        if (!refresh) {
            ViewTracking.setCurrentView(trackingName)
            Eventing.trackNavigation(this.javaClass, "pushed-to", false, null, mapOf())
        }
        // Listeners, observers and the toolbar are rebuilt on every view creation because each
        // belongs to the current binding.
        fetchPostLimits()
        setRecyclerView()
        setItemTouchHelper()
        initToolbar()
        setListeners()
        setObservers()
        if (refresh) {
            refreshData()
        }
        isInstantiated = true
    }

    /**
     * If both forms are present, the JSON form wins over the serialized LTK; if neither can be
     * read, an empty LtkDataLtk is used. MEDIA_OBJECT is only read in the editing case and is
     * attached to the LTK as well as put in the list.
     */
    private fun handleArguments() {
        arguments?.apply {
            if (containsKey("LTK_TO_EDIT") || containsKey("LTK_TO_EDIT_JSON")) {
                ltkToEdit = getString("LTK_TO_EDIT_JSON")?.let {
                    GsonRs.gsonRs.fromJson(it, LtkDataLtk::class.java)
                } ?: (getSerializable("LTK_TO_EDIT") as? LtkDataLtk) ?: LtkDataLtk()
                mediaObjects =
                    (getSerializable("MEDIA_OBJECT") as? MediaObject)
                        ?.let { mediaObject ->
                            ltkToEdit.mediaObject = mediaObject
                            listOf(mediaObject)
                        }
                        ?: listOf()
            }
            draftDataViewModel.selectDraftLtk(ltkToEdit, mediaObjects, this@CreatePostFragment)

            if (containsKey("EDIT_TYPE")) {
                editType = getSerializable("EDIT_TYPE") as? InfluencerActivity.Companion.EditType
                trackingName =
                    when (editType) {
                        InfluencerActivity.Companion.EditType.POST -> EDIT_POST_TRACKING_NAME
                        InfluencerActivity.Companion.EditType.SCHEDULED -> EDIT_SCHEDULED_TRACKING_NAME
                        else -> CREATE_POST_TRACKING_NAME
                    }
            }

            if (containsKey("SCHEDULED_DATE")) {
                // The epoch milliseconds are read as wall-clock time in the device zone; for
                // example 0 gives 00:00 on a UTC device and 01:00 on a UTC+1 device.
                scheduledDate = LocalDateTime.ofInstant(
                    Instant.ofEpochMilli(getLong("SCHEDULED_DATE")),
                    ZoneId.systemDefault()
                )
            }
        }
    }

    private fun setRecyclerView() {
        binding.apply {
            // Products can be edited only when creating a post. The decoration receives a lambda,
            // so it reads the product count at draw time and follows later adds and removals.
            adapter.editable = editType == null
            recyclerView.layoutManager = NpaLinearLayoutManager(context)
            recyclerView.adapter = adapter
            recyclerView.addItemDecoration(PostAndProductsItemDecoration(requireContext()) { adapter.products.size })
        }
    }

    override fun fetchDraftLtks() {
        // The drafts button stays hidden until the numberOfSavedDraftsLiveData observer decides
        // its visibility again.
        binding.drafts.isVisible = false
        draftDataViewModel.fetchDraftLtk()
    }

    private fun setListeners() {
        binding.drafts.setOnClickListener {
            // Ignore repeated taps within two seconds
            synchronized(this) {
                // Example: a tap at 10,000 ms opens the sheet; a tap at 11,500 ms is dropped; a
                // tap at 12,000 ms is accepted. Running executePendingTransactions right away adds
                // the sheet before another tap can be handled.
                if (SystemClock.elapsedRealtime() >= draftsLastClick + 2000L) {
                    draftsLastClick = SystemClock.elapsedRealtime()
                    val draftsFragment = DraftsFragment.newInstance(this@CreatePostFragment)
                    val tag = getString(R.string.draft_data_fragment_tag)
                    requireActivity().supportFragmentManager.startTransaction {
                        add(R.id.fragment_container, draftsFragment, tag)
                        addToBackStack(tag)
                    }
                    requireActivity().supportFragmentManager.executePendingTransactions()
                }
            }
        }

        // When a draft is picked in the drafts sheet, its result re-initialises the post view. A
        // new registration for the same key replaces the previous one, so rebuilding the view does
        // not stack listeners.
        requireActivity().supportFragmentManager.setFragmentResultListener("SELECT_DRAFT_RESULT_KEY", requireActivity()) { _, _ ->
            adapter.createPostView?.initData()
        }
    }

    // IMediaChooser
    override fun onShowMediaChooser() {
        Timber.d("chooser: CreatePostView: in observer, calling showChooser")
        // The request is forwarded to the post view held by the adapter; nothing happens if that
        // view does not exist yet.
        adapter.createPostView?.showMediaChooser()
    }

    private fun setMediaChooserObserver() {
        // Registration is undone in onDestroy.
        MediaChooser.registerMediaChooser(this)
    }

    override fun onRefreshingStateChanged(isRefreshing: Boolean) {}

    // Called when the online/offline state changes
    override fun onNetworkStateChanged(
        isConnected: Boolean,
        staggerRun: () -> Unit,
    ) {
        // The base class runs the block given here. On reconnect the list is reloaded, because it
        // may have been loaded while offline.
        super.onNetworkStateChanged(isConnected) {
            Timber.d("(+): onNetworkChanged() isConnected: $isConnected")
            onRefreshingStateChanged(false)
            if (isConnected) {
                refreshData()
            }
        }
    }

    private fun fetchPostLimits() {
        viewOrLifeCycleOwner.lifecycleScope.launch {
            // The result is stored in postLimits once the request returns.
            postLimits = repo.getPostLimits().data
        }
    }

    private fun refreshData() {
        adapter.apply {
            // The adapter reloads and greys the action through the callback, then setMenuItemColor
            // recomputes readiness, and a full rebind shows the new data.
            refreshData {
                showPost(false)
            }
            setMenuItemColor()
            notifyDataSetChanged()
        }
    }

    private fun setObservers() {
        draftDataViewModel.apply {
            draftLiveData.observe(viewOrLifeCycleOwner) {
                // The list is scrolled to the top only when a draft was just selected, so that the
                // loaded post is in view; other draft updates keep the scroll position.
                if (draftLtkSelected) {
                    binding.recyclerView.scrollToPosition(0)
                }
                refreshData()
            }

            // Every observer here ends with setMenuItemColor, so the action's color follows each
            // change to dirtiness, products, media and draft count.
            dirtyLiveData.observe(viewOrLifeCycleOwner) {
                setMenuItemColor()
            }

            captionLiveData.observe(viewOrLifeCycleOwner) {
                adapter.createPostView?.showCaption()
            }

            productLiveData.observe(viewOrLifeCycleOwner) { products ->
                adapter.update(products)
                adapter.createPostView?.updateTitle()
                setMenuItemColor()
            }

            imageLiveData.observe(viewOrLifeCycleOwner) { uri ->
                if (uri != MediaChooserFragment.EMPTY_URI) {
                    adapter.showVideo(MediaChooserFragment.EMPTY_URI)
                }
                setMenuItemColor()
            }
            trimmedVideoLiveData.observe(viewOrLifeCycleOwner) { uri ->
                if (uri != MediaChooserFragment.EMPTY_URI) {
                    adapter.showVideo(uri)
                }
                setMenuItemColor()
            }

            numberOfSavedDraftsLiveData.observe(viewOrLifeCycleOwner) { numberOfDrafts ->
                val postsProcessingCount = postsInProcessViewModel.skeletonDraftIds.size
                // Posts still processing appear among the saved drafts, so they are subtracted.
                // Example: 5 drafts with 2 processing shows "3"; 2 drafts with 2 processing gives
                // 0 and hides the button. The button is never shown while editing.
                val numOfDrafts = if (postsProcessingCount > 0) numberOfDrafts - postsProcessingCount else numberOfDrafts

                if (numOfDrafts <= 0) {
                    binding.drafts.isVisible = false
                } else if (editType == null) {
                    binding.drafts.isVisible = true
                    binding.draftsTitle.text = getString(R.string.saved_drafts_with_count, numOfDrafts)
                } else {
                    binding.drafts.isVisible = false
                }
                setMenuItemColor()
            }
        }
        setMediaChooserObserver()
    }

    override fun onResume() {
        super.onResume()
        // After a pause the player view may need to be bound again. This is done only when the
        // video view is visible.
        val videoView = view?.findViewById<PlayerView>(R.id.video_view)
        if (videoView != null && videoView.visibility == View.VISIBLE) {
            adapter.createPostViewHolder?.rebindVideoView()
        }
    }

    /**
     * Only action_next does anything, and only once the possibly asynchronous readiness check
     * answers true. The method returns true for every item, so every click counts as handled.
     */
    fun onMenuItemClicked(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.action_next) {
            isReadyToPost {
                if (it) {
                    synchronized(this) {
                        binding.toolbarInclude.toolbar.apply {
                            // The menu listener is cleared before navigating so that a second tap
                            // cannot open the next screen twice. It is set again on return here.
                            setOnMenuItemClickListener(null)
                            restoreMenuListenerOnReturn()
                            if (editType == null) {
                                showSchedulingFragment()
                            } else {
                                // For an edit, the id of the LTK held in the draft data goes to
                                // the confirmation screen and the save.
                                showPostConfirmationFragment(draftDataViewModel.draftData.draftLtk.id)
                            }
                        }
                    }
                }
            }
        }
        return true
    }

    /**
     * The back stack size is recorded before the next screen is pushed. The listener ignores the
     * push, and once the count drops back to that size it restores the menu listener and removes
     * itself. Example: 1 before, 2 after the push (ignored), 1 after the pop (listener restored).
     */
    private fun restoreMenuListenerOnReturn() {
        val fragmentManager = requireActivity().supportFragmentManager
        val entryCount = fragmentManager.backStackEntryCount
        fragmentManager.addOnBackStackChangedListener(object : FragmentManager.OnBackStackChangedListener {
            override fun onBackStackChanged() {
                if (fragmentManager.backStackEntryCount <= entryCount) {
                    fragmentManager.removeOnBackStackChangedListener(this)
                    binding.toolbarInclude.toolbar.setOnMenuItemClickListener(::onMenuItemClicked)
                }
            }
        })
    }

    /**
     * The scheduling screen is added over this one on the back stack, and
     * executePendingTransactions adds it at once rather than after the current frame.
     */
    private fun showSchedulingFragment() {
        SchedulingFragment.newInstance(null, true, false).let {
            val tag = getString(R.string.scheduling_list_fragment_tag)
            requireActivity().supportFragmentManager.commit {
                add(R.id.fragment_container, it, tag)
                addToBackStack(tag)
            }
        }
        requireActivity().supportFragmentManager.executePendingTransactions()
    }

    private fun showPostConfirmationFragment(postId: String?) {
        // Both flags come from editType: any edit counts as an edit, and only SCHEDULED counts as
        // scheduled. Without a scheduled date the current local time is used.
        val isEdit = editType != null
        val isScheduled = editType == InfluencerActivity.Companion.EditType.SCHEDULED
        val postConfirmationFragment =
            PostConfirmationFragment.newInstance(this, this, isEdit, isScheduled, scheduledDate ?: LocalDateTime.now())
        val tag = getString(R.string.post_confirmation_fragment_tag)
        postConfirmationFragment.arguments = Bundle().apply { putSerializable("EDIT_TYPE", editType) }

        requireActivity().supportFragmentManager.commit {
            add(R.id.fragment_container, postConfirmationFragment, tag)
            addToBackStack(tag)
        }
        requireActivity().supportFragmentManager.executePendingTransactions()
        // This posts a Progress at 0.0 for postId with empty URIs, so observers of uploadProgress
        // see this post starting from zero before the save begins.
        UploadFileRequestBodyViewModel.uploadProgress.postValue(
            Progress(
                UploadEntity(
                    Uri.EMPTY,
                    Uri.EMPTY,
                    UploadId("<no file name>", 0L, 0L),
                    postId
                ),
                MutableStateFlow(
                    mutableFloatStateOf(
                        0.0F
                    )
                )
            )
        )

        Timber.d("upload: onMenuItemClicked()")
        // The local date-time is read in the device zone and converted to a UTC instant. For
        // example, 10:00 on a UTC+2 device becomes an ISO string ending in T08:00:00Z, which is
        // passed to save only as the schedule time.
        val newInstant: Instant =
            (scheduledDate ?: LocalDateTime.now()).atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneId.of("UTC")).toInstant()
        LtkSaveViewModel()
            .save(requireContext(), this, editType == InfluencerActivity.Companion.EditType.SCHEDULED, true, {
                // On failure the confirmation screen is dismissed. Because errorState is POST,
                // dialogDismissed reports the error and does not move on to the overlay.
                errorState = ErrorState.POST
                postConfirmationFragment.dismiss()
            }, editType == InfluencerActivity.Companion.EditType.SCHEDULED, newInstant.toString())
    }

    /**
     * The cancel is tracked on every back or close. With no unsaved changes the activity simply
     * finishes; otherwise the user picks discard, save or cancel.
     */
    override fun cancelUpdate(status: Boolean) {
        draftDataViewModel.trackCancel()
        if (draftDataViewModel.isDataDirty()) {
            showCancelDialog()
        } else {
            activity?.finish()
        }
    }

    private fun showCancelDialog() {
        val context = context ?: return
        val title = getString(R.string.create_post)
        val message =
            if (editType != null) {
                getString(R.string.do_you_want_to_save_your_changes)
            } else {
                getString(R.string.save_a_draft_of_your_changes)
            }
        // When offline, the save button label is left empty. Online, the label depends on whether
        // this is an edit, an update of an existing draft, or a new draft.
        val yesLabel =
            if (NetworkUtilities.isOnlineOrToast()) {
                if (editType != null) {
                    getString(R.string.save_changes)
                } else {
                    getString(
                        if (draftDataViewModel.draftData.isUpdatingExistingDraftLtk) {
                            R.string.update_draft
                        } else {
                            R.string.save_draft
                        }
                    )
                }
            } else {
                ""
            }
        val maybeLabel = getString(R.string.discard)
        val noLabel = getString(R.string.cancel)

        YesNoMaybeDialog(
            context = context,
            runOnMiddle = {
                activity?.finish()
            },
            runOnRight = {
                if (NetworkUtilities.isOnlineOrToast()) {
                    if (editType != null && draftDataViewModel.products.isEmpty()) {
                        toastFactory.showMessage(getString(R.string.there_was_a_problem_saving_your_post), Toast.LENGTH_LONG)
                        return@YesNoMaybeDialog
                    }

                    LtkSaveViewModel()
                        .save(requireContext(), this@CreatePostFragment, false, false, {
                            // On a failed draft save, loading is hidden, RESULT_OK is set, and
                            // dialogDismissed with no fragment marks the data dirty and shows the
                            // draft error toast.
                            errorState = ErrorState.DRAFT
                            hideLoading()
                            activity?.setResult(Activity.RESULT_OK)
                            dialogDismissed(null, false)
                        }, false, "")
                }
            },
            title = title,
            message = message,
            rightButtonText = yesLabel,
            middleButtonText = maybeLabel,
            leftButtonText = noLabel
        )
    }

    override fun initToolbar() {
        binding.toolbarInclude.apply {
            // New posts get the create title and the Next menu; edits get the edit title and the
            // update menu.
            val title = if (editType == null) R.string.create_post else R.string.edit_post
            val menuItem =
                if (editType != null) {
                    R.menu.pub_menu_create_post_update
                } else {
                    R.menu.pub_menu_generic_next
                }
            toolbarTitleField.text = getString(title)
            toolbarLogoView.isVisible = false
            toolbar.setNavigationIcon(R.drawable.ic_main_nav_back_arrow_vector)
            toolbar.setNavigationOnClickListener {
                cancelUpdate()
            }

            // The menu is cleared before inflating, because this runs on every view creation and
            // would otherwise add duplicate items.
            toolbar.menu?.clear()
            toolbar.inflateMenu(menuItem)
            toolbar.setOnMenuItemClickListener(::onMenuItemClicked)
            setMenuItemColor()
        }
    }

    private fun setMenuItemColor() {
        isReadyToPost {
            showPost(it)
        }
    }

    private fun showPost(isReady: Boolean) {
        val saveChangesButton = view?.findViewById<TextView>(R.id.action_next)
        // A ready post gets the link color and anything else gets the weak text color. getColor
        // returns 0 if the fragment has no context.
        saveChangesButton?.setTextColor(getColor(if (isReady) R.color.runway_text_link_default else R.color.runway_text_color_text_weak))
    }

    /**
     * Three gates are checked in order. An edit with no changes is not ready. With the native-flow
     * flag off, having no products fails unless this is an edit of an LTK that had no products to
     * begin with. Otherwise the media is checked asynchronously, and a usable image or video leads
     * to the account check.
     */
    private fun isReadyToPost(runWhenDone: (Boolean) -> Unit) {
        if (editType != null && !draftDataViewModel.isDataDirty()) {
            Timber.d("post: View: editing and data is not dirty")
            runWhenDone(false)
        } else if (!IsFeatureFlag.useNativeInsteadOfWebPostingFlow() && draftDataViewModel.products.isEmpty() &&
            (editType == null || !ltkToEdit.products.isNullOrEmpty())
        ) {
            Timber.d("post: View: no products, skipping video/image ok check")
            runWhenDone(false)
        } else {
            draftDataViewModel.checkMedia(requireContext()) { isMediaOk ->
                if (isMediaOk.isVideoOk || isMediaOk.isImageOk) {
                    Timber.d("post: View: video or image ok, see if ready to post")
                    onIsReadyToPost(runWhenDone)
                } else {
                    Timber.d("post: View: video or image not ok")
                    runWhenDone(false)
                }
            }
        }
    }

    private fun onIsReadyToPost(runWhenDone: (Boolean) -> Unit) {
        // Within one second of the last fetch, the cached wasReady is returned. Example: checks at
        // t, t+600 ms and t+1,200 ms fetch, reuse the cache, and fetch again. The timestamp is
        // updated before the fetch, so if the repository returns null no result is delivered and
        // the next second reuses the old value.
        if (SystemClock.elapsedRealtime() > lastReadyCheck + 1000L) {
            lastReadyCheck = SystemClock.elapsedRealtime()
            Timber.d("(+): onIsReadyToPost -> fetchInfluencerData()")
            publisherFlowRepository.fetchInfluencerData(lifecycleScope)?.also { influencerData ->
                influencerData.observe(this) {
                    var isReady = true
                    if (!(
                            it?.isSuccessful == true &&
                                it.data != null &&
                                it.data?.accessLevel != AccessLevel.NO_ACCESS.code
                        )
                    ) {
                        val user = User.currentUser
                        isReady = user != null && user.haveInfluencerData &&
                            user.influencerData?.accessLevel != AccessLevel.NO_ACCESS.code
                    }

                    wasReady = isReady
                    runWhenDone(isReady)
                }
            }
        } else {
            runWhenDone(wasReady)
        }
    }

    override fun showLoadingSpinner() {
        (activity as? BaseActivity)?.showLoading()
    }

    override fun hideLoadingSpinner() {
        (activity as? BaseActivity)?.hideLoading()
    }

    private fun getColor(color: Int) = context?.let { ContextCompat.getColor(it, color) } ?: 0

    private fun setItemTouchHelper() {
        val swipeHandler =
            object : SwipeToDeleteCallback(requireContext(), adapter) {
                @SuppressLint("StringFormatInvalid")
                override fun onSwiped(
                    viewHolder: RecyclerView.ViewHolder,
                    direction: Int,
                ) {
                    Timber.d("products: onSwiped")
                    // The row's binding position is one more than the product index passed to
                    // removeItem; for example, swiping row 3 removes index 2. Undo passes the
                    // unadjusted row position to restoreItem and scrolls to it.
                    val position: Int = viewHolder.bindingAdapterPosition

                    adapter.removeItem(position - 1)
                    var snackbar: Snackbar? = null
                    binding.apply {
                        // The snackbar lives in snackbar_container found from the root view. If
                        // that container is missing, the item is still removed but no undo is
                        // offered. LENGTH_INDEFINITE keeps the undo action until the user
                        // dismisses it.
                        recyclerView.rootView?.let { it ->
                            it.findViewById<CoordinatorLayout>(R.id.snackbar_container)?.let {
                                snackbar =
                                    Snackbar
                                        .make(
                                            it,
                                            requireContext().getString(R.string.item_was_removed_from_the_list),
                                            Snackbar.LENGTH_INDEFINITE
                                        ).apply {
                                            setAction(requireContext().getString(R.string.undo_all_caps)) {
                                                adapter.restoreItem(position)
                                                binding.recyclerView.scrollToPosition(position)
                                            }
                                            setBackgroundTint(
                                                ContextCompat.getColor(
                                                    requireContext(),
                                                    R.color.runway_border_weakest
                                                )
                                            )
                                            setTextColor(
                                                ContextCompat.getColor(
                                                    requireContext(),
                                                    R.color.runway_text_color_text_stronger
                                                )
                                            )
                                            setActionTextColor(
                                                ContextCompat.getColor(
                                                    requireContext(),
                                                    R.color.runway_system_red_500
                                                )
                                            )
                                        }
                                snackbar?.show()
                            }
                        }
                    }
                }
            }
        // A new helper is attached for each view, and it is released in onDestroyView.
        itemTouchHelper = ItemTouchHelper(swipeHandler)
        itemTouchHelper?.attachToRecyclerView(binding.recyclerView)
    }

    // RequestDragDelegate
    override fun requestDrag(viewHolder: RecyclerView.ViewHolder) {
        // After the view is destroyed the helper is null, so drag requests are ignored.
        itemTouchHelper?.startDrag(viewHolder)
    }

    // DialogDismissedDelegate
    override fun dialogDismissed(fragment: Fragment?, finishActivity: Boolean) {
        // On a failed save, the data is marked dirty so that cancelling offers to save again. The
        // failed screen is removed after one second, the menu listener cleared in
        // onMenuItemClicked is restored, and the toast matches the error type. This path returns
        // early, so finishActivity is ignored.
        if (errorState != null) {
            draftDataViewModel.setDataDirty(true)

            lifecycleScope.launch {
                fragment?.let {
                    delay(1000)
                    requireActivity().supportFragmentManager.beginTransaction().remove(it).commit()
                }
                binding.toolbarInclude.toolbar.setOnMenuItemClickListener(::onMenuItemClicked)

                val errorStr =
                    if (errorState == ErrorState.DRAFT) {
                        getString(R.string.there_was_a_problem_saving_your_draft)
                    } else {
                        getString(R.string.pub_instance_error)
                    }

                toastFactory.showMessage(errorStr)
                errorState = null
            }
            return
        } else {
            // After a successful step the screens advance from confirmation to image overlay to
            // share, each replacing the last, unless the activity is closing. A profile change
            // dismisses the sheet, shows the new profile and reloads drafts. Any other fragment
            // only honours finishActivity.
            when (fragment) {
                is ProfileChangeBottomSheet -> {
                    adapter.createPostView?.profileChangeBottomSheet?.dismiss()
                    adapter.createPostView?.setCurrentProfile()
                    // now refresh
                    fetchDraftLtks()
                }
                is PostConfirmationFragment -> {
                    if (!finishActivity) {
                        requireActivity().supportFragmentManager.beginTransaction()
                            .remove(fragment)
                            .add(
                                R.id.fragment_container,
                                ImageOverlayFragment.newInstance(this),
                                getString(R.string.image_overlay_fragment_tag)
                            )
                            .commit()
                    }
                }
                is ImageOverlayFragment -> {
                    if (!finishActivity) {
                        requireActivity().supportFragmentManager.beginTransaction()
                            .remove(fragment)
                            .add(
                                R.id.fragment_container,
                                SharePostFragment.newInstance(this),
                                getString(R.string.share_post_fragment_tag)
                            )
                            .commit()
                    }
                }
            }
        }
        if (finishActivity) {
            activity?.finish()
        }
    }

    override fun done() {
        // A refresh of the menu is requested through the app-wide bus.
        MainBus.sBus.post(RefreshMenuEvent())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The helper holds the old RecyclerView, so it is dropped with the view.
        itemTouchHelper = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // This undoes the registration made in onCreate, so the chooser no longer calls back into
        // a destroyed fragment.
        MediaChooser.mediaChooserUnregister(this)
        AppConfig.setGiftGuidesNewIdentifierShown()
    }

    override fun onCloseMediaChooser() {}

    /**
     * These values record which save failed, a draft from the cancel dialog or a post from
     * confirmation, and they select the error message in dialogDismissed.
     */
    private enum class ErrorState {
        DRAFT,
        POST
    }
}
