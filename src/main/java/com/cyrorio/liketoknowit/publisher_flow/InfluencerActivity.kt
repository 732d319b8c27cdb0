/*
 * Hosts the create-or-edit post flow inside one fragment container. Creation applies the theme,
 * inflates and shows the layout, registers for connectivity changes, clears the injected draft
 * view model and reads an optional EditType from the intent to choose the tracking name. Each
 * resume adds the tagged create-post fragment if it is absent, and a back press that empties the
 * back stack finishes the activity. Keyboard callbacks from fragments go to a KeyboardListener
 * that is attached to the fragment container in onPostCreate.
 */
package com.cyrorio.liketoknowit.publisher_flow

import android.os.Bundle
import android.view.LayoutInflater
import androidx.fragment.app.Fragment
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.app.KotlinExtensions.nullIf0
import com.cyrorio.liketoknowit.app.KotlinExtensions.startTransaction
import com.cyrorio.liketoknowit.connectivity.ConnectionChangeSubscriber
import com.cyrorio.liketoknowit.connectivity.IConnectionChange
import com.cyrorio.liketoknowit.databinding.PubActivityCreatePostControllerBinding
import com.cyrorio.liketoknowit.publisher_flow.createpost.CreatePostFragment
import com.cyrorio.liketoknowit.publisher_flow.createpost.KeyboardListener
import com.cyrorio.liketoknowit.publisher_flow.createpost.delegates.IKeyboardListener
import com.cyrorio.liketoknowit.publisher_flow.createpost.delegates.InfluencerDelegate
import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataViewModel
import com.cyrorio.liketoknowit.utilities.DeeplinkSource
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

class InfluencerActivity : BaseActivity(), IKeyboardListener, KoinComponent, InfluencerDelegate, IConnectionChange {
    /**
     * Set in initialize; currentContainer and onPostCreate read it, so they must not run before
     * onCreate.
     */
    private lateinit var binding: PubActivityCreatePostControllerBinding
    override lateinit var connectionChange: ConnectionChangeSubscriber
    /**
     * Stays null for a plain create; set only when the extras hold an EditType under EDIT_TYPE.
     */
    private var editType:EditType? = null
    private val draftDataViewModel: DraftDataViewModel by inject()
		/**
		 * Starts as the create path and is replaced in handleArguments when an edit type is
		 * supplied.
		 */
		override var trackingName: String = CREATE_TRACKING_NAME

    /**
     * A missing intent or missing extras both yield false.
     */
    override val isDebugModeOn: Boolean
        get() = intent?.extras?.getBoolean(DEBUG_ARG, false) ?: false

    override val currentContainer: Int
        get() = binding.fragmentContainer.id

    override val currentTab: Int
        get() = super.currentTab

    /**
     * Registration is forwarded to mKeyboardListener, which is built during construction, so
     * fragments can register before onPostCreate attaches it to a view.
     */
    override fun registerKeyboardListener(listener: KeyboardListener.KeyboardListenerCallback) {
        mKeyboardListener.registerKeyboardListener(listener)
    }

    override fun unregisterKeyboardListener(listener: KeyboardListener.KeyboardListenerCallback) {
        mKeyboardListener.unregisterKeyboardListener(listener)
    }

    private fun setTheme() {
        setTheme(R.style.Theme_Rs)
    }

    // Any user interaction clears a pending deeplink source
    override fun onUserInteraction(){
    		super.onUserInteraction()
        if (DeeplinkSource.deeplinkSource != null) {
            DeeplinkSource.deeplinkSource = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Passing null instead of savedInstanceState keeps the framework from restoring saved
        // fragments, so onResume finds no tagged fragment and adds a fresh one.
        super.onCreate(null)
        initialize()
    }

    private fun initialize() {
        setTheme()
        binding = inflateBinding()
        setContentView(binding.root)
        registerConnectionChange()
        // Runs on every creation before the arguments are read.
        draftDataViewModel.clear()
        handleArguments()
    }

    private fun inflateBinding() =
        PubActivityCreatePostControllerBinding.inflate(LayoutInflater.from(this)).also { binding = it }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, but only adds the create-post fragment and back stack entry when
        // none with that tag is present yet.
        if (supportFragmentManager.findFragmentByTag(getString(R.string.create_post_fragment_tag)) == null) {
            // The tag check keeps repeated resumes from stacking duplicate fragments and back
            // stack entries.
            launchCreatePost()
        }
    }

    /**
     * The caller's staggerRun is not passed on; super receives a lambda that only logs the new
     * state.
     */
    override fun onNetworkStateChanged(isConnected: Boolean, staggerRun: () -> Unit) {
        super.onNetworkStateChanged(isConnected) {
            Timber.d("(+): onNetworkChanged() isConnected: $isConnected, doing nothing tho...")
        }
    }

    private fun launchCreatePost() {
        // The whole extras bundle, which may be null, goes to the fragment, so the keys below
        // reach CreatePostFragment unchanged.
        intent.extras.run {
            CreatePostFragment.newInstance(this)
        }.apply {
            val tag = this@InfluencerActivity.getString(R.string.create_post_fragment_tag)
            supportFragmentManager.startTransaction {
                // The back stack entry is named with the same tag, which is what findFragment uses
                // to look the fragment up.
                add(R.id.fragment_container, this@apply, tag)
                addToBackStack(tag)
            }
        }
        // Runs the transaction immediately so the fragment can be found by tag as soon as this
        // returns.
        supportFragmentManager.executePendingTransactions()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // For example, with only the create-post entry, super pops it, the count is 0 and the
        // activity closes rather than showing an empty container.
        if (supportFragmentManager.backStackEntryCount == 0) {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with registerConnectionChange in initialize.
        unregisterConnectionChanged()
    }

    private fun handleArguments() {
        // A value that is absent or not an EditType is ignored, leaving editType null and the
        // create tracking name.
        intent.extras?.getSerializable(EDIT_TYPE)?.also {
        	if (it is EditType) {
         editType = it
         trackingName = when (it) {
             EditType.DRAFT -> EDIT_DRAFT_TRACKING_NAME
             EditType.SCHEDULED -> EDIT_SCHEDULED_TRACKING_NAME
             EditType.POST -> EDIT_POST_TRACKING_NAME
         }
    	   }
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Attached here, after setContentView, so the listener observes the fragment container
        // once it exists.
        mKeyboardListener.setSoftKeyboardListener(binding.fragmentContainer)
    }

    private val mKeyboardListener = KeyboardListener()

  	/**
  	 * Returns the fragment tagged with the top back stack entry's name; nullIf0 turns a count of 0
  	 * into null, so an empty stack gives null, and a count of 2 looks up the entry at index 1.
  	 */
  	fun findFragment(): Fragment? =
  		supportFragmentManager.run {
            backStackEntryCount.nullIf0()?.let{ findFragmentByTag(getBackStackEntryAt(it -1).name) }
    }

    companion object {
        enum class EditType {
            DRAFT, SCHEDULED, POST
        }

        /**
         * Extras keys; this activity itself reads only DEBUG_ARG and EDIT_TYPE.
         */
        const val WORK_FLOW = "WORK_FLOW"

        const val MEDIA_OBJECT = "MEDIA_OBJECT"
        const val RETAILER = "RETAILER"
        const val LTK_TO_EDIT = "LTK_TO_EDIT"
        const val LTK_TO_EDIT_JSON = "LTK_TO_EDIT_JSON"

        const val SCHEDULED_DATE = "SCHEDULED_DATE"

        const val DEBUG_ARG = "DEBUG-ARG"
        const val EDIT_TYPE = "EDIT_TYPE"

        private const val CREATE_TRACKING_NAME = "/page/publish/create-post"
        private const val EDIT_DRAFT_TRACKING_NAME = "/page/publish/edit-draft"
        private const val EDIT_POST_TRACKING_NAME = "/page/publish/edit-post"
        private const val EDIT_SCHEDULED_TRACKING_NAME = "/page/publish/edit-scheduled"
    }
}
