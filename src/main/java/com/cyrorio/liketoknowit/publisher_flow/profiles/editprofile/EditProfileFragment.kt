/*
 * Runs the create-or-edit screen for a publisher shop profile. It reads an optional profile id
 * from the arguments, shows the images, display name, about text and contributor toggles, and
 * passes the edited values to EditProfileViewModel on save. A missing or empty id switches to
 * create mode, which changes the logged events, the toolbar title, the broken-image indicators and
 * the rule for when saving is allowed. Each edit posts an (area, changed) pair to isDataDirty; its
 * observer keeps hasEdited in step and recolors the save button, and isDirty reads that set.
 * Picked images go to crop fragments, and the cropped bitmaps and new about text come back through
 * the delegate overrides; setDelegates must run before the screen leaves.
 */
package com.cyrorio.liketoknowit.publisher_flow.profiles.editprofile

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.fullstory.FS
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.account.auth0.network.response.AccountUser
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.app.BaseFragment
import com.cyrorio.liketoknowit.app.KotlinExtensions.startActivityForResult
import com.cyrorio.liketoknowit.app.KotlinExtensions.startTransaction
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.databinding.PubFragmentEditProfileLayoutBinding
import com.cyrorio.liketoknowit.linearlayout.NpaLinearLayoutManager
import com.cyrorio.liketoknowit.menutab.events.RefreshMenuEvent
import com.cyrorio.liketoknowit.publisher_flow.PublisherFlowRepository
import com.cyrorio.liketoknowit.publisher_flow.api.response.ProfileUser
import com.cyrorio.liketoknowit.publisher_flow.api.response.PublisherProfile
import com.cyrorio.liketoknowit.publisher_flow.createpost.KeyboardListener
import com.cyrorio.liketoknowit.publisher_flow.createpost.YesNoMaybeDialog
import com.cyrorio.liketoknowit.publisher_flow.createpost.delegates.IKeyboardListener
import com.cyrorio.liketoknowit.publisher_flow.profiles.aboutyou.EditAboutYouFragment
import com.cyrorio.liketoknowit.publisher_flow.profiles.delegates.DirtyDataDelegate
import com.cyrorio.liketoknowit.publisher_flow.profiles.delegates.DoneDelegate
import com.cyrorio.liketoknowit.publisher_flow.profiles.delegates.LeaveDelegate
import com.cyrorio.liketoknowit.publisher_flow.profiles.editprofile.croppers.CropAvatarFragment
import com.cyrorio.liketoknowit.publisher_flow.profiles.editprofile.croppers.CropBackgroundFragment
import com.cyrorio.liketoknowit.publisher_flow.profiles.editprofile.managecontributors.ManageContributorsAdapter
import com.cyrorio.liketoknowit.publisher_flow.profiles.editprofile.managecontributors.ManageContributorsViewHolder
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.PermissionsUtilities
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.utilities.images.RsGlide
import com.cyrorio.liketoknowit.utilities.images.RsGlideUrl
import com.cyrorio.liketoknowit.utilities.mappers.toProfileUser
import com.cyrorio.liketoknowit.utilities.mappers.toPublisherProfile
import com.cyrorio.liketoknowit.utilities.ToastFactory

import common.CoroutineScope
import common.api.Api
import common.format

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import models.ProfileUsers
import models.Profiles

import org.koin.android.ext.android.inject

import timber.log.Timber

class EditProfileFragment : BaseFragment(), DirtyDataDelegate, LeaveDelegate, KeyboardListener.KeyboardListenerCallback {

    /**
     * Names each part of the screen that can be edited, so a single LiveData can report which part
     * changed; ALL is posted only when saving starts.
     */
    private enum class EditableArea {
        BG_IMAGE,
        AVATAR_IMAGE,
        DISPLAY_NAME,
        ABOUT_YOU,
        CONTRIBUTOR,
        ALL
    }

    /**
     * Inner class, so updateDrawState can read the fragment's resources for the link color; it is
     * used for the trailing "edit" link after the about text.
     */
    inner class NoUnderlineClickableSpan(private val clicked: () -> Unit): ClickableSpan() {
        override fun onClick(widget: View) {
            clicked()
        }

        /**
         * Turns off the default underline and sets the link color, so the tappable word looks like
         * a plain colored label.
         */
        override fun updateDrawState(paint: TextPaint) {
            paint.isUnderlineText = false
            paint.color = resources.getColor(R.color.runway_text_link_default)
        }
    }



    /**
     * Must be called before the screen leaves, because leave() calls doneDelegate.done() on a
     * lateinit field and would throw if it was never set.
     */
    fun setDelegates(doneDelegate: DoneDelegate) {
        this.doneDelegate = doneDelegate
    }

    /**
     * Delegate callback for a cropped background. An empty path is ignored entirely, so neither
     * the stored path nor the dirty flag changes; otherwise the bitmap is shown at once and its
     * path is kept to be sent on save.
     */
    override fun setBackgroundBitmapUrl(bitmap: Bitmap, path: String) {
        if (path.isNotEmpty()) {
            backgroundBitmap = bitmap
            backgroundBitmapPath = path
            loadBackgroundImageFromBitmap(bitmap)
            isDataDirty.postValue(Pair(EditableArea.BG_IMAGE, true))
        }
    }

    /**
     * Same as the background case: an empty path changes nothing, and a non-empty one shows the
     * avatar and marks AVATAR_IMAGE dirty.
     */
    override fun setAvatarBitmapUrl(bitmap: Bitmap, path: String) {
        if (path.isNotEmpty()) {
            avatarBitmapPath = path
            avatarBitmap = bitmap
            loadAvatarImageFromBitmap(bitmap)
            isDataDirty.postValue(Pair(EditableArea.AVATAR_IMAGE, true))
        }
    }

    /**
     * The flag is posted by comparing with the text loaded in showData, so typing the original
     * text back clears ABOUT_YOU from hasEdited; changedAboutYouText is what moveValuesToProfile
     * later copies into the profile.
     */
    override fun setAboutYouText(text: String) {
        isDataDirty.postValue(Pair(EditableArea.ABOUT_YOU, text != originalAboutYouText))
        changedAboutYouText = text
        showAboutYou()
    }

    /**
     * Logs screen and page events; isCreatingProfile has already been set by getKey during
     * onViewCreated, so create and edit log different page names.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ViewTracking.setCurrentView(trackingName)
        Eventing.trackNavigation(javaClass, "pushed-to", properties = emptyMap())
        if (isCreatingProfile) {
            Eventing.logEventAction("/page/influencer/create-shop")
        } else {
            Eventing.logEventAction("/page/publisher/edit")
            Eventing.logEventAction("/page/influencer/edit-shop")
        }
    }

    /**
     * The back-press callback is tied to this fragment's lifecycle and sends system back through
     * cancelUpdate, so unsaved edits get the discard dialog instead of being dropped.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    cancelUpdate()
                }
            }
        )
    }

    /**
     * Asks for external storage write permission only when it is currently denied; nothing waits
     * for the answer.
     */
    private fun checkPermissions() {
        if (PermissionsUtilities.isPermissionDenied(
                requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            PermissionsUtilities.requestExternalStorageWritePermission(requireContext())
        }
    }

    /**
     * binding is assigned here and is lateinit, so no method that touches views may run before
     * onCreateView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PubFragmentEditProfileLayoutBinding.inflate(inflater, container, false)

        return binding.root
    }

    /**
     * The order matters: initToolbar calls getKey, which sets isCreatingProfile; setListeners
     * attaches the display-name watcher before showData fills the field; the recycler view gets
     * its adapter before showContributors pushes items.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FS.addClass(view, "EditProfileScreen")
        FS.unmask(view)

        initToolbar()
        setListeners()
        setObservers()
        setRecyclerView()
        setKeyboardListener()
        showContributors() // show users immediately if we have them.
        fetchProfile()
        checkPermissions()

        // On a failed save, hides the spinner, enables save again and shows a toast, so the user
        // can retry.
        editProfileViewModel.onSaveFailed = {
            hideLoading()
            binding.rightText.isEnabled = true
            toastFactory.showMessage(getString(R.string.update_failed_please_try_again_later))
        }
    }

    /**
     * Clears the callback so the view model no longer holds a lambda that touches this view's
     * binding after the view is gone.
     */
    override fun onDestroyView() {
        editProfileViewModel.onSaveFailed = null
        super.onDestroyView()
    }

    /**
     * contributorsAdapter is lazy and needs a context, so this first access creates it while the
     * fragment is attached.
     */
    private fun setRecyclerView() {
        binding.contributorsRecyclerView.adapter = contributorsAdapter
        binding.contributorsRecyclerView.layoutManager = NpaLinearLayoutManager(requireContext())
    }

    /**
     * Starts two loads. The profile data is fetched on the IO scope, while account users come from
     * the repository as an observable tied to the view's lifecycle.
     */
    private fun fetchProfile() {
        val profileId = getKey()
        CoroutineScope.ioScope.launch {
            fetchProfileData(profileId)
        }

        val owner = viewOrLifeCycleOwner
        val observable = publisherFlowRepository.fetchAccountUsers(owner.lifecycleScope)
        // A failed or null response changes nothing. A non-empty list replaces accountUsers; in
        // edit mode the profile's users are fetched next so each toggle can start in the right
        // state, while in create mode the toggles are shown at once with none selected.
        observable?.observe(owner) { response: ApiResponse<List<AccountUser>?>? ->
            if (response?.isSuccessful == true) {
                if (response.data?.isNotEmpty() == true) {
                    binding.contributorsRecyclerView.visibility = View.VISIBLE
                    binding.noContributorsHeader.visibility = View.INVISIBLE
                    accountUsers.clear()
                    accountUsers.addAll(response.data)
                    if (!isCreatingProfile) {
                        fetchProfileUsers()
                    } else {
                        showContributors()
                    }
                } else {
                    binding.contributorsRecyclerView.visibility = View.INVISIBLE
                    binding.noContributorsHeader.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Calls back with true when another profile already uses the typed name. An empty name skips
     * the request and counts as free. On an exception runWhenDone is never called; only the save
     * button is enabled again.
     */
    private fun checkDisplayNameAvailability(runWhenDone: (isDuplicate: Boolean) -> Unit) {
        val displayName = binding.displayNameEdit.text.toString()
        if (displayName.isEmpty()) {
            runWhenDone(false)
            return
        }

        CoroutineScope.ioScope.launch {
            try {

                val profileResponse = api.profile.fetchProfileByDisplayName(displayName, false)
                val profiles = format.decodeFromString(Profiles.serializer(), profileResponse)
                // The search result may hold several profiles, so only the first whose name equals
                // the typed one, ignoring case, is used.
                val fetchedProfile = profiles.profiles?.map { it.toPublisherProfile() }?.firstOrNull { it.displayName?.equals(displayName, ignoreCase = true) == true}

                // A match with the same id is this profile itself. For example, typing "Shop" when
                // "shop" with id 7 comes back and profile.id is 7 gives false; if the id were 9 it
                // would give true. No match gives false.
                val isDuplicate = fetchedProfile?.run {
                    fetchedProfile.id != profile.id
                } ?: false

                // The callback changes views, so it is switched to the main thread.
                withContext(Dispatchers.Main) {
                    runWhenDone(isDuplicate)
                }
            } catch (e: Exception) {
                Timber.d("checkDisplayNameAvailability -> error: ${e.message}")
                withContext(Dispatchers.Main) {
                    binding.rightText.isEnabled = true
                }
            }
        }
    }

    /**
     * Runs only when profile.id is set. The list of profile users is replaced only when the
     * response is not empty, so an empty answer keeps what is already loaded; the toggles are
     * rebuilt either way.
     */
    private fun fetchProfileUsers() {
        profile.id?.let {
            CoroutineScope.ioScope.launch {
                try {
                    val profileUsersResponse = api.profile.fetchProfileUsers(it, false)
                    val profileUsers = format.decodeFromString(ProfileUsers.serializer(), profileUsersResponse)
                    val mappedProfiles = profileUsers.profileUsers.map { pu -> pu.toProfileUser() }
                    if (mappedProfiles.isNotEmpty()) {
                        this@EditProfileFragment.profileUsers.clear()
                        this@EditProfileFragment.profileUsers.addAll(mappedProfiles)
                    }
                    withContext(Dispatchers.Main) {
                        showContributors()
                    }
                } catch (e: Exception) {
                    Timber.d("fetchProfilesByDisplayName -> error: ${e.message}")
                }
            }
        }
    }

    /**
     * Runs after onViewCreated, so the profile fields are drawn once the listeners and watcher are
     * already attached.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        showData()
    }

    /**
     * Reads the id from the arguments and, as a side effect, sets profile.id and
     * isCreatingProfile. A null or empty id means create mode, where the broken-image markers are
     * hidden. It is called both from initToolbar and from fetchProfile.
     */
    private fun getKey(): String? {
        profile.id = arguments?.getString(PROFILE_ID_KEY, null)
        isCreatingProfile = profile.id.isNullOrEmpty()
        if (isCreatingProfile) {
            binding.brokenBackgroundImage.visibility = View.INVISIBLE
            binding.brokenAvatarImage.visibility = View.INVISIBLE
        }
        return profile.id
    }

    /**
     * Sets the original values first and only then the field text, because setText fires the
     * display-name watcher, which compares against originalDisplayName; in this order, loading the
     * saved name does not mark the screen dirty.
     */
    internal fun showData() {
        loadBackgroundImageFromUrl(profile.bgImageUrl)
        loadAvatarImageFromUrl(profile.avatarUrl)
        originalAboutYouText = profile.aboutYou
        changedAboutYouText = originalAboutYouText
        showAboutYou()
        originalDisplayName = profile.displayName ?: ""
        if (originalDisplayName.isNotEmpty()) {
            binding.displayNameEdit.setText(SpannableStringBuilder(originalDisplayName))
        } else {
            binding.displayNameEdit.setText(null)
        }
        // The header starts fully transparent when it has no text; onTextChanged later fades it in
        // as soon as the name field is not empty.
        if (binding.displayNameHeader.text.isNullOrEmpty()) {
            binding.displayNameHeader.alpha = 0f
        }
        binding.displayNameHeader?.setTextColor(getColor(R.color.runway_text_color_text_weak))
    }

    /**
     * Non-empty text is shown as the text, a space, three more spaces and a tappable "edit" word,
     * with the add controls hidden. Null or empty text shows the add controls and hides the text
     * and its header.
     */
    private fun showAboutYou() {
        if (!changedAboutYouText.isNullOrEmpty()) {
            val builder = SpannableStringBuilder()
            builder.append(SpannableString("$changedAboutYouText "))
            builder.append(SpannableString("   "))
            val editText = SpannableString(requireContext().getString(R.string.edit))
            editText.setSpan(NoUnderlineClickableSpan({ showEditAboutYou() }), 0, editText.length, 0)
            editText.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.runway_text_link_default)),
                0,
                editText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.append(editText)
            binding.aboutYouText.setText(builder, TextView.BufferType.SPANNABLE)
            // A ClickableSpan only gets taps when the TextView uses LinkMovementMethod.
            binding.aboutYouText.movementMethod = LinkMovementMethod.getInstance()
            binding.aboutYouTextHeader.visibility = View.VISIBLE
            binding.aboutYouText.visibility = View.VISIBLE
            binding.addAboutYouText.visibility = View.INVISIBLE
            binding.addAboutYouImage.visibility = View.INVISIBLE
        } else {
            binding.aboutYouText.text = ""
            binding.aboutYouTextHeader.visibility = View.INVISIBLE
            binding.aboutYouText.visibility = View.INVISIBLE
            binding.addAboutYouText.visibility = View.VISIBLE
            binding.addAboutYouImage.visibility = View.VISIBLE
        }
    }

    /**
     * Finds the signed-in user's entry in accountUsers and caches it in myAccountUser. A null
     * publisherId falls back to the literal "no", which is then compared against the account ids.
     */
    private fun getMyAccountUser(): AccountUser? {
        val id = User.currentUser?.publisherId ?: "no"
        myAccountUser = accountUsers.firstOrNull { it.id == id }
        return myAccountUser
    }

    /**
     * Does nothing while accountUsers is empty, so calling it before the account users arrive is
     * harmless. Otherwise it rebuilds every toggle except the signed-in user's.
     */
    internal fun showContributors() {
        if (accountUsers.isNotEmpty()) {
            val id = User.currentUser?.publisherId ?: "no"
            // filter out myself to display the rest
            val items = accountUsers.filter { it.id != id }.map { createItem(it) }
            contributorsAdapter.update(items, true)
        }
    }

    private fun createItem(accountUser: AccountUser): ManageContributorsViewHolder.Item {
        // An account counts as a contributor only when a profile user has the same id and its
        // status is exactly "ENABLED".
        val isContributor = profileUsers.any { it.rsUserId == accountUser.id && it.status == "ENABLED" }
        return ManageContributorsViewHolder.Item(accountUser, isContributor, isContributor) { item ->
            // user toggle has been changed
            isDataDirty.postValue(Pair(EditableArea.CONTRIBUTOR, item.isSelected != item.wasSelected))
        }
    }

    /**
     * Registers for keyboard show and hide events only when the host activity implements
     * IKeyboardListener; otherwise the cursor is never toggled.
     */
    private fun setKeyboardListener() {
        if (activity is IKeyboardListener) {
            (activity as IKeyboardListener).registerKeyboardListener(this)
        }
    }

    /**
     * The name field hides its cursor while the keyboard is down and shows it again when the
     * keyboard opens.
     */
    override fun keyboardNowHidden() {
        binding.displayNameEdit.isCursorVisible = false
    }

    override fun keyboardNowShowing() {
        binding.displayNameEdit.isCursorVisible = true
    }

    /**
     * Logs the cancel action, with a page path that depends on create or edit mode.
     */
    private fun fireCancelEvent() {
        if (isCreatingProfile) {
            Eventing.logEventAction("/page/influencer/create-shop/cancel")
        } else {
            Eventing.logEventAction("/page/influencer/edit-shop/cancel")
        }
    }

    /**
     * Logs the discard action once the user confirms dropping their edits.
     */
    private fun fireDiscardEvent() {
        if (isCreatingProfile) {
            Eventing.logEventAction("/page/influencer/create-shop/cancel/discard")
        } else {
            Eventing.logEventAction("/page/influencer/edit-shop/cancel/discard")
        }
    }

    /**
     * Logs the save action just before the profile is copied and sent.
     */
    private fun saveEvent() {
        if (isCreatingProfile) {
            Eventing.logEventAction("/page/influencer/create-shop/save")
        } else {
            Eventing.logEventAction("/page/influencer/edit-shop/save")
        }
    }

    /**
     * Wires the toolbar, name field, image pickers and about-you controls; it runs once from
     * onViewCreated.
     */
    private fun setListeners() {
        binding.leftText.setOnClickListener { cancelUpdate() }

        // Save flow: hide the keyboard, do nothing unless isDirty, disable the button so it cannot
        // be tapped twice, check the name, then create or update. The button is enabled again on a
        // duplicate name, on a failed save, or in leave().
        binding.rightText.setOnClickListener {
            UIUtilities.hideSoftInputForView(binding.rightText)
            if (!isDirty()) {
                return@setOnClickListener
            }
            binding.rightText.isEnabled = false
            isDuplicateDisplayName { isDuplicate ->
                if (isDuplicate) {
                    binding.rightText.isEnabled = true
                    toastFactory.showMessage(getString(R.string.that_ltk_shop_name_is_taken))
                } else {
                    saveEvent()
                    isDataDirty.postValue(Pair(EditableArea.ALL, false))
                    moveValuesToProfile()
                    showLoading()
                    if (isCreatingProfile) {
                        createProfile()
                    } else {
                        saveProfile()
                    }
                }
            }
        }

        binding.displayNameEdit?.addTextChangedListener(editTextWatcher)

        // When the name field loses focus, the keyboard is hidden.
        binding.displayNameEdit?.setOnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                UIUtilities.hideSoftInputForView(view)
            }
        }

        // Each picker passes its own request code so onActivityResult can tell which image the
        // result is for.
        binding.uploadBackgroundImage.setOnClickListener {
            showImageDrawer(REQUEST_BACKGROUND_IMAGE)
        }

        binding.uploadAvatarImage.setOnClickListener {
            showImageDrawer(REQUEST_AVATAR_IMAGE)
        }

        binding.addAboutYouImage.setOnClickListener {
            showEditAboutYou()
        }

        binding.addAboutYouText.setOnClickListener {
            showEditAboutYou()
        }
    }

    /**
     * The contributor list from the adapter is copied and the signed-in user is added as selected,
     * so the new profile includes its creator. When no image was picked, an empty path is sent.
     */
    private fun createProfile() {

        val profileUsers = contributorsAdapter.getContributors().toMutableList()
        getMyAccountUser()?.run {
            profileUsers.add(ManageContributorsViewHolder.Item(this, true, false, { }))
        }
        editProfileViewModel.createProfile(originalProfile,profile, profileUsers, avatarBitmapPath ?: "",  backgroundBitmapPath ?: "", this, this)
    }

    /**
     * A name that matches originalProfile.displayName, ignoring case, counts as free without a
     * network request.
     */
    private fun isDuplicateDisplayName(runWhenDone: (isDuplicate: Boolean) -> Unit) {
        if (binding.displayNameEdit.text.toString().equals(originalProfile.displayName, ignoreCase = true)) {
            runWhenDone(false)
        } else {
            checkDisplayNameAvailability { result ->
                runWhenDone(result)
            }
        }
    }

    /**
     * Opens the about-you editor over this screen with the current edited text and sets this
     * fragment as its delegate; it goes on the back stack so system back closes it.
     */
    private fun showEditAboutYou() {
        val tag = getString(R.string.edit_about_you_fragment_tag)
        val editAboutYouFrag = EditAboutYouFragment.newInstance(changedAboutYouText)
        requireActivity().supportFragmentManager.startTransaction(transactionStart = {
            requireActivity().supportFragmentManager.executePendingTransactions()
            editAboutYouFrag.setDelegates(this)
        }) {
            add(binding.fragmentContainer, editAboutYouFrag, tag)
            addToBackStack(tag)
        }
    }

    /**
     * Opens the system document picker, limited to images; the result arrives in onActivityResult
     * with requestCode unchanged.
     */
    fun showImageDrawer(requestCode: Int) {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            type = "image/*"
        }
        Intent.createChooser(intent, getString(R.string.ltk_hero_image_title))
        intent.startActivityForResult(this, requestCode)
    }

    /**
     * Keeps hasEdited in step with the posted pairs and recolors the save button. postValue
     * delivers on the main thread, and if several values are posted before delivery, only the
     * latest is seen.
     */
    private fun setObservers() {
        isDataDirty.observe(viewOrLifeCycleOwner) {
            val whichArea = it.first
            if (it.second) {
                hasEdited.add(whichArea)
            } else {
                hasEdited.remove(whichArea)
            }
            setMenuItemColor() // color the menu based on dirty condition
        }
    }

    /**
     * In create mode saving needs an edited, non-empty display name, so images or text alone are
     * not enough. In edit mode any area still in hasEdited counts.
     */
    private fun isDirty(): Boolean {
        return if (isCreatingProfile) {

            // if the display name is set, then we can create it
            hasEdited.contains(EditableArea.DISPLAY_NAME) &&
                    (binding.displayNameEdit.text != null && binding.displayNameEdit.text?.length != 0)

        } else {
            hasEdited.isNotEmpty()
        }
    }

    /**
     * resultCode is not checked; a missing intent or URI, as when the picker is cancelled, simply
     * does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_BACKGROUND_IMAGE -> {
                if (data != null) {
                    data.data?.let {
                        val tag = getString(R.string.crop_background_fragment_tag)
                        // The background cropper also gets the current avatar URL and any locally
                        // picked avatar path, with an empty string for each one that is missing.
                        val frag: CropBackgroundFragment = CropBackgroundFragment.newInstance(it.toString(), profile.avatarUrl ?: "", avatarBitmapPath ?: "")
                        // Before the cropper is added, pending transactions are flushed and this
                        // fragment is set as its delegate.
                        requireActivity().supportFragmentManager.startTransaction(transactionStart = {
                            requireActivity().supportFragmentManager.executePendingTransactions()
                            frag.setDelegates(this)

                        }) {
                            add(binding.fragmentContainer, frag, tag)
                            addToBackStack(tag)
                        }
                    }
                }
            }

            REQUEST_AVATAR_IMAGE -> {
                if (data != null) {
                    data.data?.let {
                        val tag = getString(R.string.crop_avatar_fragment_tag)
                        // The avatar cropper gets only the picked URI and, like the background
                        // cropper, gets this fragment as delegate.
                        val frag: CropAvatarFragment = CropAvatarFragment.newInstance(it.toString())
                        requireActivity().supportFragmentManager.startTransaction(transactionStart = {
                            requireActivity().supportFragmentManager.executePendingTransactions()
                            frag.setDelegates(this)

                        }) {
                            add(binding.fragmentContainer, frag, tag)
                            addToBackStack(tag)
                        }
                    }
                }
            }
            else -> {
                // Request codes this fragment does not own go to the default handling.
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Copies the edited name and about text into profile just before it is sent, so the profile
     * holds the edits only after a save starts.
     */
    private fun moveValuesToProfile() {
        profile.displayName = binding.displayNameEdit.text.toString()
        profile.aboutYou = changedAboutYouText
    }

    /**
     * Sends both the original and the edited profile, plus the contributor list; an empty path
     * means that image was not changed.
     */
    private fun saveProfile() {
        val profileUsers = contributorsAdapter.getContributors().toMutableList()
        editProfileViewModel.saveProfile(originalProfile, profile, profileUsers, avatarBitmapPath ?: "", backgroundBitmapPath ?: "", this, this)
    }

    /**
     * Reached from the cancel button and system back: logs the cancel, then asks before dropping
     * edits if isDirty, or leaves at once.
     */
    override fun cancelUpdate(status: Boolean) {
        fireCancelEvent()
        if (isDirty()) {
            showCancelDialog()
        } else {
            leave()
        }
    }

    /**
     * Leaves as a plain cancel: no menu refresh is posted.
     */
    fun leave() {
        leave(true, false, false)
    }

    /**
     * After a create or update, posts a menu refresh event; then, in every case, it clears the
     * spinner, enables save, reports done and pops back.
     */
    override fun leave(wasCanceled: Boolean, wasCreatedOrUpdated: Boolean, hadContributorIssue: Boolean) {
        if (wasCreatedOrUpdated) {
            MainBus.sBus.post(RefreshMenuEvent(true))
        }

        hideLoading()
        binding.rightText.isEnabled = true
        doneDelegate.done()
        Backstack.onAppBack()
    }

    /**
     * Does nothing when the fragment is detached. The right button logs the discard and leaves;
     * the left button only closes the dialog.
     */
    private fun showCancelDialog() {
        context?.let {
            YesNoMaybeDialog(
                it,
                runOnRight = {
                    fireDiscardEvent()
                    leave()
                },
                runOnLeft = { },
                message = getString(R.string.are_you_sure_you_want_to_discard_changes),
                rightButtonText = getString(R.string.discard),
                leftButtonText = getString(R.string.cancel)
            )
        }
    }

    /**
     * Calls getKey, so isCreatingProfile is set here first, before the listeners and loaders that
     * depend on it run.
     */
    override fun initToolbar() {
        binding.leftText?.text = getString(R.string.cancel)
        binding.rightText?.text = getString(R.string.save)
        binding.centerText?.text = if(getKey().isNullOrEmpty()) {
            getString(R.string.create_shop)
        } else {
            getString(R.string.edit_shop)
        }
    }

    /**
     * Save is drawn red while there is something to save, and in the strong text color otherwise.
     */
    private fun setMenuItemColor() {
        binding.rightText?.setTextColor(getColor(if (isDirty()) R.color.runway_system_red_500 else R.color.runway_text_color_text_stronger))
    }

    /**
     * Returns 0 (a fully transparent color) when the fragment has no context, so color calls after
     * detach do not throw.
     */
    private fun getColor(color: Int): Int {
        return context?.let {
            ContextCompat.getColor(it, color)
        } ?: 0
    }

    fun loadBackgroundImageFromBitmap(bitmap: Bitmap) {
        loadBackgroundImage(loadBitmapImage(bitmap))
    }

    fun loadAvatarImageFromBitmap(bitmap: Bitmap) {
        loadAvatarImage(loadBitmapImage(bitmap))
    }

    private fun loadBackgroundImageFromUrl(imageUrl: String?) {
        loadBackgroundImage(loadUrlImage(imageUrl))
    }

    private fun loadAvatarImageFromUrl(imageUrl: String?) {
        loadAvatarImage(loadUrlImage(imageUrl))
    }

    /**
     * A null bitmap gives a null request, which the callers treat as no image.
     */
    private fun loadBitmapImage(bitmap: Bitmap?): RequestBuilder<Bitmap>? {
        return bitmap?.let {
            Glide.with(requireContext())
                .asBitmap()
                .load(bitmap)
        }
    }

    /**
     * When RsGlideUrl cannot build a URL (for example, for a null image URL), the result is null
     * and the caller shows the empty state.
     */
    fun loadUrlImage(imageUrl: String?): RequestBuilder<Bitmap>? {
        return RsGlideUrl.getGlideUrl(imageUrl, imageUrl)?.let {
            RsGlide.load(Glide.with(requireContext()), it, null)
        }
    }

    /**
     * A non-null request hides the broken marker and loads with a crossfade, center crop and
     * placeholder; a null request goes straight to the empty state.
     */
    private fun loadBackgroundImage(request: RequestBuilder<Bitmap>?) {
        if (request != null) {
            binding.brokenBackgroundImage.visibility = View.INVISIBLE
            request.let {
                it.transition(BitmapTransitionOptions.withCrossFade())
                    .centerCrop()
                    .placeholder(R.drawable.ltk_image_placeholder)
                    .addListener(object : RequestListener<Bitmap> {
                        // Returning true marks the failure as handled, so Glide does not set its
                        // own error image and the empty state stays.
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Bitmap>,
                            isFirstResource: Boolean
                        ): Boolean {
                            setNoBackgroundImage()
                            return true
                        }

                        // Returning false lets Glide put the bitmap into the view.
                        override fun onResourceReady(
                            resource: Bitmap,
                            model: Any,
                            target: Target<Bitmap>,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }
                    })
                    .into(binding.backgroundImage)
            }
        } else {
            setNoBackgroundImage()
        }
    }

    /**
     * The broken marker appears only in edit mode, where a missing image means the saved one
     * failed to load; in create mode there is nothing to load yet.
     */
    private fun setNoBackgroundImage() {
        if (isCreatingProfile) {
            binding.brokenBackgroundImage.visibility = View.INVISIBLE
        } else {
            binding.brokenBackgroundImage.visibility = View.VISIBLE
        }
        binding.backgroundImage.setImageDrawable(null)
    }

    /**
     * Same flow as the background, but with a circle crop and no crossfade.
     */
    private fun loadAvatarImage(request: RequestBuilder<Bitmap>?) {
        if (request != null) {
            binding.brokenAvatarImage.visibility = View.INVISIBLE
            request.let {
                it.placeholder(R.drawable.ltk_image_placeholder)
                    .apply(RequestOptions.circleCropTransform())
                    .addListener(object : RequestListener<Bitmap> {
                        // Handles the failure by showing the empty avatar instead of Glide's error
                        // drawable.
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Bitmap>,
                            isFirstResource: Boolean
                        ): Boolean {
                            setNoAvatarImage()
                            return true
                        }

                        // Returning false lets Glide draw the loaded avatar.
                        override fun onResourceReady(
                            resource: Bitmap,
                            model: Any,
                            target: Target<Bitmap>,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }

                    })
                    .into(binding.avatarImage)
            }
        } else {
            setNoAvatarImage()
        }
    }

    /**
     * Shows the empty circle drawable; the broken marker appears only in edit mode.
     */
    private fun setNoAvatarImage() {
        if (isCreatingProfile) {
            binding.brokenAvatarImage.visibility = View.INVISIBLE
        } else {
            binding.brokenAvatarImage.visibility = View.VISIBLE
        }
        binding.avatarImage.setImageResource(R.drawable.pub_profile_no_image_circle_background)
    }

    companion object {
        /**
         * A null or empty profileId opens the screen in create mode; any other value edits that
         * profile.
         */
        internal fun newInstance(profileId: String?): EditProfileFragment {
            return EditProfileFragment().apply {
                val args = Bundle()
                args.putString(PROFILE_ID_KEY, profileId)
                arguments = args
            }
        }

        /**
         * The two request codes differ so onActivityResult can tell background picks from avatar
         * picks.
         */
        const val REQUEST_BACKGROUND_IMAGE: Int = 1026
        const val REQUEST_AVATAR_IMAGE: Int = 1540
        const val PROFILE_ID_KEY = "PROFILE_ID_KEY"
    }

    val api: Api by inject()
    internal val toastFactory: ToastFactory by inject()

    private val publisherFlowRepository: PublisherFlowRepository by inject()

    override val layoutResourceId: Int = 0
    /**
     * Holds the areas that currently differ from what was loaded; it is changed only by the
     * isDataDirty observer.
     */
    private val hasEdited: MutableSet<EditableArea> = mutableSetOf()
    private val editProfileViewModel: EditProfileViewModel by viewModels()
    override val trackingName: String = "/page/publish/edit-profile"
    /**
     * Each post carries one area and whether it is now changed, so areas become dirty or clean one
     * at a time.
     */
    private val isDataDirty = MutableLiveData<Pair<EditableArea, Boolean>>()
    private lateinit var doneDelegate: DoneDelegate
    /**
     * The name as loaded, compared with the cleaned field text on every edit.
     */
    private var originalDisplayName: String = ""
    private var originalAboutYouText: String? = null
    private var changedAboutYouText: String? = null
    /**
     * The working copy that moveValuesToProfile fills just before save; originalProfile is passed
     * alongside it.
     */
    internal var profile: PublisherProfile = PublisherProfile()
    internal val originalProfile: PublisherProfile = PublisherProfile()

    /**
     * Bitmaps are kept with their paths; only the paths are passed to the view model, with null
     * sent as an empty string.
     */
    private var backgroundBitmap: Bitmap? = null
    private var backgroundBitmapPath: String? = null
    private var avatarBitmap: Bitmap? = null
    private var avatarBitmapPath: String? =  null
    private var myAccountUser: AccountUser? = null

    private val accountUsers: MutableList<AccountUser> = mutableListOf() // all that associate with my company
    private val profileUsers: MutableList<ProfileUser> = mutableListOf() // those associated with this profile

    /**
     * Starts as true and is set for real by getKey from the arguments.
     */
    private var isCreatingProfile = true

    /**
     * Lazy so it is built once a context exists; it holds the toggle state read back by
     * getContributors on save.
     */
    private val contributorsAdapter: ManageContributorsAdapter by lazy {
        ManageContributorsAdapter(context = requireContext())
    }

    internal lateinit var binding: PubFragmentEditProfileLayoutBinding

    //region Text Watcher
    private val editTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            // Only the position is adjusted for a newline, not for spaces, because replacing a
            // space with "_" keeps the length. Each newline removed before the cursor shortens the
            // text by one, so the cursor steps back that many places and never below 0.
            var position = binding.displayNameEdit?.selectionStart

            // When a newline is pasted or typed, the text is rewritten and the keyboard is closed,
            // so Enter ends editing.
            var hasChangedLines = false
            if (s.toString().contains("\n")) {
                hasChangedLines = true
                // selectionStart is read before the text is rewritten, so it still counts the
                // newlines that are about to be removed.
                if (position!! > 0) {
                    // Example: "ab\ncd" with the cursor at 3 has one newline before the cursor, so
                    // the cursor goes to 2 in "abcd".
                    position = position - s.subSequence(0, position).count { it == '\n' }
                } else {
                    position = 0
                }
            }

            var cleanString = s.toString().replace("\n", "")
            cleanString = cleanString.replace(" ", "_")

            // The dirty check uses the cleaned text, so "my shop" and "my_shop" count as the same
            // name.
            val isDirty = cleanString != originalDisplayName

            if (isDirty) {
                isDataDirty.postValue(Pair(EditableArea.DISPLAY_NAME, true))
                binding.displayNameHeader?.setTextColor(getColor(R.color.runway_system_red_500))
            } else {
                isDataDirty.postValue(Pair(EditableArea.DISPLAY_NAME, false))
                binding.displayNameHeader?.setTextColor(getColor(R.color.runway_text_color_text_stronger))
            }

            // Setting the text here fires this watcher again, but on the second pass the text is
            // already clean, so it stops after one rewrite.
            if (cleanString != s.toString()) {
                binding.displayNameEdit?.text = SpannableStringBuilder(cleanString)
                binding.displayNameEdit?.setSelection(position!!)
            }

            if (hasChangedLines) {
                UIUtilities.hideSoftInputForView(requireContext())
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        @SuppressLint("SetTextI18n")
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            val encodedName = Uri.encode(s.toString().replace(' ', '_')) //Encodes string for URI e.g. $, %, spaces etc.
            val text = "shopltk.com/explore/$encodedName"
            binding.ltkProfileUrl.text = text
            binding.displayNameHeader?.animate()?.run {
                alpha(if (s.isEmpty()) 0.0f else 1.0f)
            }
        }
    }

    //endregion
}
