/*
 * Runs the caption editing screen of the post publishing flow. It fills a title field and a
 * caption field from the draft view model, and shows the draft's hero image. It fetches the
 * available hashtags off the main thread and shows them as selectable Compose chips, preselecting
 * those already saved with the draft. On save it sends the title, caption and selected chip titles
 * back to the view model and pops the back stack. The shared state is the `hashTags` list and
 * `latestCaption`: `setHashTags` rebuilds both, and the live-data observer rebuilds only when the
 * view model's caption list differs from `latestCaption`.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost.caption

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Chip
import androidx.compose.material.ChipDefaults
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.fullstory.FS
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.app.BaseFragment
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.hashtag.HashtagContent
import com.cyrorio.liketoknowit.compose.hashtag.hashtagpill.viewmodel.HashtagVM
import com.cyrorio.liketoknowit.compose.hashtag.viewmodels.BaseHashtagVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.appFontFamily
import com.cyrorio.liketoknowit.compose.theme.largeTitleSize
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.databinding.PubFragmentEditCaptionLayoutBinding
import com.cyrorio.liketoknowit.publisher_flow.createpost.KeyboardListener
import com.cyrorio.liketoknowit.publisher_flow.createpost.YesNoMaybeDialog
import com.cyrorio.liketoknowit.publisher_flow.createpost.delegates.IKeyboardListener
import com.cyrorio.liketoknowit.publisher_flow.createpost.mediachooser.MediaChooserFragment
import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataViewModel
import com.cyrorio.liketoknowit.publisher_flow.thumby.DisplayMetricsUtil
import com.cyrorio.liketoknowit.utilities.hideSoftInputForView
import com.cyrorio.liketoknowit.utilities.images.NoProductImageDrawable
import com.cyrorio.liketoknowit.utilities.images.RsGlide
import com.cyrorio.liketoknowit.utilities.images.RsGlideUrl
import common.ConfigSettings
import models.StaticHashTag
import org.koin.android.ext.android.inject
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EditCaptionFragment : BaseFragment(), KeyboardListener.KeyboardListenerCallback {

    companion object {
        private const val GIFT_GUIDE_SWITCH = "GIFT_GUIDE_SWITCH"
        const val GIFT_GUIDE_HASHTAG = "#LTKGiftGuide"
        const val MAX_CAPTION_LENGTH = 1950
        const val MAX_TITLE_LENGTH = 35
        /**
         * Read from `ConfigSettings` once, when the companion is first initialised. This limit is
         * used both for preselection in `markHashTags` and for taps in `hashTagOnClick`.
         */
        private val MAX_HASHTAGS = ConfigSettings.hashTagLimit


        /**
         * The flag is only stored when it is passed here. A fragment built another way leaves
         * `giftGuideSwitch` null, and then `markHashTags` neither adds nor removes the gift guide
         * hashtag.
         */
        internal fun newInstance(giftGuideSwitch: Boolean): EditCaptionFragment{
            val arguments = Bundle()
            val fragment = EditCaptionFragment()
            arguments.putBoolean(GIFT_GUIDE_SWITCH, giftGuideSwitch)
            fragment.arguments = arguments
            return fragment
        }
    }

    //Binding
    private lateinit var binding: PubFragmentEditCaptionLayoutBinding

    //DI
    private val draftDataViewModel: DraftDataViewModel by inject()

    //Variables
    private val latestCaption: MutableList<String> = mutableListOf()
    private var mLayoutResourceId: Int = 0
    private var giftGuideSwitch: Boolean? = null

    // Tracking
    override val trackingName: String = "/page/publish/add-caption"

    /**
     * Holds one entry per fetched hashtag, in fetch order. It is cleared and refilled on every
     * `setHashTags`, and it is also the source of the saved hashtags.
     */
    private val hashTags: MutableList<HashTagSelectors> = mutableListOf()

    /**
     * `mLayoutResourceId` is only ever 0 here. The view is inflated through the binding in
     * `onCreateView` instead.
     */
    override val layoutResourceId: Int?
        get() {
        return mLayoutResourceId
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The callback is tied to this fragment's lifecycle and is enabled from the start. Every
        // system back press therefore discards edits and leaves, the same as the toolbar arrow.
        this.requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                leaveWithoutSaving()
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ViewTracking.setCurrentView(trackingName)
        Eventing.trackNavigation(javaClass, "pushed-to", false, null, emptyMap())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The argument must be read before the view is set up, because `markHashTags` depends on
        // `giftGuideSwitch`.
        handleArguments()
        binding = PubFragmentEditCaptionLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FS.addClass(view, "EditCaptionScreen")
        FS.unmask(view)
        // The order matters here. `setObservers` registers before `setHashTags`, and `setHashTags`
        // fills `latestCaption` through `showCaption`, which is what the observer compares
        // against.
        initToolbar()
        setViews()
        setObservers()
        setListeners()
        setHashTags()
        setKeyboardListener()
    }

    private fun handleArguments() {
        arguments?.let {
            if((it.containsKey(GIFT_GUIDE_SWITCH))) giftGuideSwitch = it.getBoolean(GIFT_GUIDE_SWITCH)
        }
    }

    private fun setKeyboardListener() {
        val keyboardAware = activity
        // Only an activity that implements `IKeyboardListener` reports keyboard changes. Under any
        // other host the cursor visibility is never toggled.
        if (keyboardAware is IKeyboardListener)
            keyboardAware.registerKeyboardListener(this)
    }

    /**
     * Hides both cursors while the keyboard is down and shows them again when it returns.
     */
    override fun keyboardNowHidden() {
        binding.titleText.isCursorVisible = false
        binding.captionText.isCursorVisible = false
    }

    override fun keyboardNowShowing() {
        binding.titleText.isCursorVisible = true
        binding.captionText.isCursorVisible = true
    }

    /**
     * Steps the size down 1sp at a time from 16sp and keeps the first size at which the hint,
     * drawn bold, fits `viewWidth`. For example, with a 300px width and the hint measuring 340,
     * 310 and then 290 pixels at 16, 15 and 14sp, the size is 14sp. If the hint still does not fit
     * at 12sp, the loop exits with the size at 11sp. Any exception leaves the text size unchanged.
     */
    private fun setGiftGuideTitleTextSize(viewWidth: Int) {
        try {
            val text = binding.titleText.hint
            var testSize = 16f

            // find a good size for the text
            if (text != null) {
                while (testSize >= 12f) {
                    val paint = Paint()
                    paint.typeface = Typeface.create("sofia_pro_regular", Typeface.BOLD)
                    paint.textSize = KotlinExtensions.spToPx(testSize.toInt(), requireContext()).toFloat()

                    if (paint.measureText(text, 0, text.length) <= viewWidth) {
                        break
                    }
                    testSize -= 1f
                }
            }
            binding.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, testSize)
        }
        catch(e:Exception){}
    }

    private fun setGiftGuideTitleListener() {
        // A one-shot layout listener. It removes itself on the first layout pass, so the sizing
        // runs once, with the measured width rather than 0.
        binding.titleText.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener{
                override fun onGlobalLayout() {
                    binding.titleText.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    setGiftGuideTitleTextSize(binding.titleText.getMeasuredWidth())
                }

            }
        )
    }

    private fun setListeners() {
        binding.titleText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // The counter shows the current length against the title limit, for example
                // "12/35". This TextWatcher does not cut the text itself.
                binding.characterCount.text = "${binding.titleText.text?.length ?: 0}/$MAX_TITLE_LENGTH"
            }

        })

        binding.captionText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Cuts the caption down to its first 1950 characters. Calling `setText` fires this
                // watcher again, but the new length is not above the limit, so the recursion stops
                // after one pass.
                if (binding.captionText.text?.length ?: 0 > MAX_CAPTION_LENGTH) {
                    binding.captionText.setText(SpannableStringBuilder(binding.captionText.text?.subSequence(0, MAX_CAPTION_LENGTH)?.toString()))
                }
            }

            override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
                 // The TextWatcher receives the old text here. It only exceeds the limit when the
                 // truncating `setText` above replaces an over-long caption. For example, pasting
                 // to 2000 characters triggers a truncation, which calls this method with the
                 // 2000-character text and shows the alert once.
                 if (p0.length > MAX_CAPTION_LENGTH) {
                    requireContext().hideSoftInputForView()
                    AlertDialog.Builder(requireContext())
                        .setTitle(getString(R.string.oops))
                        .setMessage(getString(R.string.caption_too_long_message, MAX_CAPTION_LENGTH))
                        .setPositiveButton(R.string.ok) { dialog, which -> dialog.dismiss()}
                        .show()
                 }
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

        })

        // Hides the keyboard whenever the caption loses focus.
        binding.captionText.setOnFocusChangeListener { view, hasFocus -> if (!hasFocus) view.hideSoftInputForView() }

    }

    private fun setObservers() {
        draftDataViewModel.captionLiveData.observe(viewOrLifeCycleOwner) {
            // This is list equality, element by element. An update that reproduces the caption and
            // hashtags already shown does not rebuild the chips, which would wipe the user's taps.
            if(draftDataViewModel.getCaptionWithHashTags() != latestCaption)
                setHashTags()
        }
    }


    @OptIn(ExperimentalMaterialApi::class)
    private fun setHashTags() {
        // Runs on the fragment's lifecycle scope, so the fetch is cancelled when the fragment is
        // destroyed. The fields are filled before the suspending fetch, so text appears without
        // waiting for the network.
        lifecycleScope.launch {
            showCaption()

            // Cancellation is rethrown so that the coroutine actually stops. Any other failure
            // gives an empty list, and the screen then shows no chips but still allows saving the
            // text.
            val baseHashTagVMs = try { withContext(Dispatchers.IO) {
                HashtagContent.returnHashtagVMFromPresentationService(hashtagVersion = "1.000", countryCode = User.returnCountryOfInfluence())
            }   } catch (e: CancellationException) { throw e } catch(e: Exception) { emptyList<BaseHashtagVM>()}
            // Entries that are not `HashtagVM` are dropped. For the rest, both the chip title and
            // the key are taken from the view model's key.
            val hashTagVMs =  baseHashTagVMs.map() { baseHashTagVM ->
                val hashTagVM = baseHashTagVM as? HashtagVM
                if(hashTagVM == null) null
                else {
                    HashTagSelectors(
                        StaticHashTag(
                            type = hashTagVM.type, title = hashTagVM.key,
                            key = hashTagVM.key,
                        ),
                        mutableStateOf(false)
                    )
                }
            }.filterNotNull()

            // The list is replaced in place rather than reassigned, because the chip content below
            // and the click and save handlers all read this same list.
            hashTags.clear()
            hashTags.addAll(hashTagVMs)

// Show which ones are matched
            markHashTags()


            val composeView = binding.categoriesLayout
            // Each chip reads `isSelected.value` while composing. A tap in `hashTagOnClick`
            // therefore recomposes just the affected chips without calling `setHashTags` again.
            composeView.setContent {
                LtkTheme {

                    FlowRow(
                        modifier = Modifier.padding(2.dp),
                        horizontalArrangement = Arrangement.SpaceAround
                    ) {
                        hashTags.forEach() {
                            val selected = it.isSelected.value
                            Chip(
                                onClick = { hashTagOnClick(hashTag = it) },
                                modifier = Modifier
                                    .wrapContentSize()
                                    .UiTracking("btn_hashtag"),
                                border = BorderStroke(1.dp, TextColors.stronger),
                                colors = ChipDefaults.chipColors(
                                    (if (selected) TextColors.stronger else RunwayColors.baseWhite),
                                    (if (selected) RunwayColors.baseWhite else TextColors.stronger),
                                )
                            ) {

                                Text(
                                    it.hashTag.title, modifier = Modifier
                                        .padding(4.dp)
                                        .UiTracking("lbl_hashtag"),
                                    color = if (selected) RunwayColors.baseWhite else TextColors.stronger,
                                    style = TextStyle(
                                        fontSize = largeTitleSize,
                                        fontWeight = FontWeight.Normal,
                                        fontStyle = FontStyle.Normal,
                                        fontFamily = appFontFamily
                                    )
                                )
                            }
                        }
                    }

                }
            }
        }
    }

    private fun showCaption() {
        val captionWithHashTags = draftDataViewModel.getCaptionWithHashTags()
        latestCaption.clear()
        latestCaption.addAll(captionWithHashTags)

        // The first entry of the list is the caption text, and an empty list gives an empty
        // caption.
        binding.captionText.setText(captionWithHashTags.firstOrNull() ?: "")
        binding.titleText.setText(draftDataViewModel.draftData.draftLtk.title)
    }

    private fun markHashTags() {
        val alreadyUsedHashTags = mutableListOf<String>()
        // The list works on a copy, so adding or removing the gift guide tag only affects which
        // chips are preselected. The view model's data is not changed.
        alreadyUsedHashTags.addAll(draftDataViewModel.getCaptionWithHashTags())
        val giftGuideCheck = giftGuideSwitch

        if(giftGuideCheck == true && !alreadyUsedHashTags.contains(GIFT_GUIDE_HASHTAG)){
            // Index 0 is the caption, so `size < MAX_HASHTAGS + 1` means fewer than `MAX_HASHTAGS`
            // hashtags. With a limit of 3, the list [caption, a, b] has size 3, which is below 4,
            // so the gift guide tag is added. The list [caption, a, b, c] has size 4, so the
            // dialog branch is taken instead.
            if (alreadyUsedHashTags.size < MAX_HASHTAGS + 1)
                alreadyUsedHashTags.add(GIFT_GUIDE_HASHTAG)
            else{
                YesNoMaybeDialog(
                    context = requireContext(),
                    runOnRight = {},
                    message = getString(R.string.maximum_of_three_hashtags_reached),
                    rightButtonText = getString(R.string.ok),
                    canceledOnTouchOutside = true,
                )
            }
        }
        else if((giftGuideCheck == false && alreadyUsedHashTags.contains(GIFT_GUIDE_HASHTAG)))
            alreadyUsedHashTags.remove(GIFT_GUIDE_HASHTAG)

        if (alreadyUsedHashTags.size > 1) {
            // Skips the caption at index 0. For each saved hashtag, only the first chip whose
            // normalised title matches is selected. Saved tags with no matching chip are ignored.
            alreadyUsedHashTags.subList(1, alreadyUsedHashTags.size).forEach { hashTagToMatch ->
                val normalizedMatchKey = normalizeHashtagKeyForChipMatch(hashTagToMatch)
                hashTags.firstOrNull { normalizeHashtagKeyForChipMatch(it.hashTag.title) == normalizedMatchKey }?.let {
                    it.isSelected.value = true
                }
            }
        }

    }

    /**
     * Makes matching ignore surrounding spaces, one leading `#` and letter case. For example, "
     * #LTKGiftGuide " and "ltkgiftguide" both become "ltkgiftguide".
     */
    private fun normalizeHashtagKeyForChipMatch(value: String): String =
        value.trim().removePrefix("#").lowercase()

    private fun hashTagOnClick(hashTag: HashTagSelectors){
        // Toggles the chip. Deselecting always succeeds. Selecting is refused once `MAX_HASHTAGS`
        // chips are already selected, in which case the current false value is written back and
        // nothing changes. With a limit of 3 and three chips on, a tap on a fourth chip does
        // nothing, and no event is logged.
        hashTag.isSelected.value = if(hashTag.isSelected.value) {
            false
                .also { if(isGiftGuidePresentationKey(hashTag.hashTag.title)) setGiftGuide(isGiftGuide = false) }
        } else {
            if (hashTags.count{ it.isSelected.value } >= MAX_HASHTAGS) {
                hashTag.isSelected.value
            } else {
                true
                    .also {
                        // The tracking event is logged only for a selection that is accepted.
                        EventTrackingManager.publisherFlowHashTagAdded(hashTag.hashTag.title)
                        if (isGiftGuidePresentationKey(hashTag.hashTag.title)) setGiftGuide(isGiftGuide = true)
                    }
            }
        }
    }

    /**
     * Compares against the tag without `#`, so chip titles with or without the prefix both match.
     */
    private fun isGiftGuidePresentationKey(titleOrKey: String): Boolean =
        normalizeHashtagKeyForChipMatch(titleOrKey) == normalizeHashtagKeyForChipMatch("LTKGiftGuide")

    private fun setGiftGuide(isGiftGuide: Boolean) {
        // Copies the current constraints of `layout_2` and re-anchors them. The separator moves to
        // 32dp below the post image, and the caption's bottom is pinned to the image's bottom.
        // Setting the caption height to 0 lets those constraints size it. The title and counter
        // are then hidden.
        val guideLine = ConstraintSet()
        guideLine.clone(binding.layout_2)
        guideLine.clear(R.id.edit_caption_separator, ConstraintSet.TOP)
        guideLine.connect(
            R.id.edit_caption_separator, ConstraintSet.TOP,
            R.id.post_image, ConstraintSet.BOTTOM,
            DisplayMetricsUtil.convertDpToPixel(32f, requireContext()).toInt()
        )

        guideLine.connect(
            R.id.caption_text, ConstraintSet.BOTTOM, R.id.post_image,
            ConstraintSet.BOTTOM, 0
        )
        guideLine.applyTo(binding.layout_2)
        binding.captionText.layoutParams.height = 0
        binding.titleText.visibility = View.GONE
        binding.characterCount.visibility = View.GONE
    }

    private fun onMenuItemClicked(item: MenuItem): Boolean {
        // Only the save item is acted on, but `true` is returned for every item, so every click
        // counts as handled.
        if (item.itemId == R.id.action_save) {
            val title = binding.titleText.text?.toString() ?: ""
            val caption = binding.captionText.text?.toString() ?: ""


            // Collects the titles of the selected chips in chip order. This chip state, not the
            // caption text, is the source of the saved hashtags.
            val selectedHashTags = hashTags.map {
                    if (it.isSelected.value)
                        it.hashTag.title
                    else
                        null
                }.filterNotNull().toList()

            draftDataViewModel.saveCaption(
                title = title,
                text = caption,
                hashTags = selectedHashTags
            )
            // `saveCaption` is called before `leave`, so the draft is updated before the back
            // stack is popped.
            leaveAfterSaving(title, caption, selectedHashTags)
        }
        return true
    }

    private fun leaveWithoutSaving() {
        Eventing.logEventAction("/publish/add-caption/cancel")
        leave()
    }

    private fun leaveAfterSaving(title: String, caption: String, hashTags: List<String>) {
        EventTrackingManager.publisherFlowAddCaptionComplete(
            title = title,
            caption = caption,
            hashTags = hashTags
        )
        leave()
    }

    private fun leave() {
        try {
            // Flag 0 pops every entry above the entry named by this tag and leaves that entry on
            // top. Failures such as a detached activity are swallowed, so the screen simply stays
            // open.
            requireActivity().supportFragmentManager.popBackStack(
                getString(R.string.create_post_fragment_tag),
                0
            )
        } catch(e: Exception) {/* no crash */}
    }

    override fun initToolbar() {
        val toolbar = binding.toolbarInclude.toolbar

        // These fields are nullable, so in a layout without them these lines do nothing.
        toolbarTitleField?.text = getString(R.string.add_caption)
        toolbarLogoView?.visibility = View.GONE

        toolbar.setNavigationIcon(R.drawable.ic_main_nav_back_arrow_vector)
        toolbar.setNavigationOnClickListener { leaveWithoutSaving() }
        // Clears the menu before inflating it, so repeated calls do not leave duplicate save
        // items.
        toolbar.menu?.clear()
        toolbar.inflateMenu(R.menu.pub_menu_generic_save)
        toolbar.menu.findItem(R.id.action_save)
            ?.setOnMenuItemClickListener(::onMenuItemClicked)

        // The colour is applied in a posted runnable, so it runs after the inflated menu has been
        // laid out and the save item's view can be found. If the view is not found, the default
        // colour stays.
        toolbar.post {
            toolbar.findViewById<TextView>(R.id.action_save)?.setTextColor(ContextCompat.getColor(requireContext(), R.color.runway_text_link_default))
        }
    }

    private fun setViews() {
        // Title and counter start hidden. `setGiftGuide` hides them as well.
        binding.titleText.visibility = View.GONE
        binding.characterCount.visibility = View.GONE

        showHeroImage()
    }

    private fun showHeroImage() {
        binding.noImageText.visibility = View.INVISIBLE
        binding.postImage.setBackground(null)
        // Tries sources in order: the local hero image URI, then the draft's remote hero image
        // URL, then the local thumbnail URI. If none is available, the empty-state text and dashed
        // outline are shown.
        if (!(draftDataViewModel.localHeroImageLocation == MediaChooserFragment.EMPTY_URI)) {
            binding.postImage.setImageURI(draftDataViewModel.localHeroImageLocation)
        } else {
            draftDataViewModel.draftData.draftLtk.heroImage.takeIf { !it.isNullOrEmpty() }?.let {
                loadImage(it)
            } ?: if (!(draftDataViewModel.localThumbnailLocation == MediaChooserFragment.EMPTY_URI)) {
                binding.postImage.setImageURI(draftDataViewModel.localThumbnailLocation)
            } else {
                binding.noImageText.visibility = View.VISIBLE
                binding.postImage.setBackgroundResource(R.drawable.dashed_line_rect)
            }
        }
    }

    private fun loadImage(imageUrl: String) {
        context?.let {
            // The whole chain evaluates to null only when `getGlideUrl` returns null. In that case
            // the fallback below loads the bundled no-product drawable, circle-cropped, instead of
            // the URL.
            if (RsGlideUrl.getGlideUrl(imageUrl, imageUrl)
                    ?.run {
                        RsGlide.load(
                            Glide
                                .with(it),
                            url = this,
                            bitmapTransformation = null
                        )
                    }
                    ?.transition(BitmapTransitionOptions.withCrossFade())
                    ?.placeholder(R.drawable.ltk_image_placeholder)
                    ?.error(
                        NoProductImageDrawable(it)
                    )
                    ?.transform(CenterCrop(), RoundedCorners(24))
                    ?.into(binding.postImage) == null) {

                RsGlide.load(
                    Glide
                        .with(it),
                    drawableId = R.drawable.ic_no_product_image
                )
                    .centerCrop()
                    .dontAnimate()
                    .apply(RequestOptions.circleCropTransform())
                    .into(binding.postImage)


            }
        }
    }

    /**
     * Pairs a hashtag with Compose state, so that toggling `isSelected` recomposes its chip.
     */
    private inner class HashTagSelectors(
        val hashTag: StaticHashTag,
        var isSelected: MutableState<Boolean> = mutableStateOf(false)
    )

    fun setDelegates() {
    }
}
