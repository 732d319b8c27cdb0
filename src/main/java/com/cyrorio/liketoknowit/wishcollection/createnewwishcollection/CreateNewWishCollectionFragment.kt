/*
 * A screen where the user types a name and creates a wish collection, then either closes or adds a
 * product to the new collection. newInstance packs the product id, URL, taken ids and the
 * onlyCreate flag into the arguments Bundle, and onViewCreated reads them once before wiring
 * listeners. The button and the Enter key both lead to processCreate, which calls the repository
 * and observes the returned LiveData. A text watcher recolours the button as the input fills or
 * empties. Tapping a row in the suggestion list copies its text into the input.
 */
package com.cyrorio.liketoknowit.wishcollection.createnewwishcollection

import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractListFragment
import com.cyrorio.liketoknowit.app.AbstractRecyclerViewAdapter
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.databinding.CreateANewCollectionLayoutBinding
import com.cyrorio.liketoknowit.databinding.CreateANewCollectionListItemBinding
import com.cyrorio.liketoknowit.utilities.ToastFactory
import com.cyrorio.liketoknowit.wishcollection.WishCollectionRepository
import com.cyrorio.liketoknowit.wishcollection.addtowishcollection.AddToWishCollectionViewModel
import com.cyrorio.liketoknowit.wishcollection.api.DisplayName
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import com.cyrorio.liketoknowit.wishcollection.model.WishCollection
import com.cyrorio.liketoknowit.wishcollection.model.WishCollectionPlusMore
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Overlay for creating a wish collection. Content is an edit text to type the collection name and a create button.
 */
class CreateNewWishCollectionFragment : AbstractListFragment<CreateNewWishCollectionFragment.CreateNewWishCollectionAdapter>(), KoinComponent {

    /**
     * These dependencies come from Koin through Lazy delegates, so each is resolved on first
     * access rather than at construction.
     */
    private val toastFactory: ToastFactory by inject()
    private val wishCollectionRepository: WishCollectionRepository by inject()
    private val addToWishCollectionViewModel: AddToWishCollectionViewModel by inject()

    /**
     * Product Id, used when adding to wish collection after creating the wish collection
     */
    private lateinit var productId: String

    /**
     * Product url, used when adding to wish collection after creating the wish collection
     */
    private lateinit var productUrl: String

    /**
     * The last time the create button was pressed
     */
    private var createButtonPressed: Long = 0

    /**
     * Collection ids passed in as already taken.
     */
    private lateinit var takenWishCollections: Array<String>

    /**
     * When true, the collection is only created and the product is not added to it.
     */
    private var onlyCreate = true

    /**
     * newInstance writes these keys and getFragmentArguments reads them, so both sides must use
     * the same constant.
     */
    companion object {
        const val PRODUCT_KEY = "PRODUCT_KEY"
        const val PRODUCT_URL_KEY = "PRODUCT_URL_KEY"
        const val TAKEN_WISH_COLLECTIONS_KEY = "TAKEN_WISH_COLLECTIONS_KEY"
        const val ONLY_CREATE = "ONLY_CREATE"

        /**
         * The tracking name that onActivityCreated passes to ViewTracking.
         */
        const val TRACKING_NAME = "/page/create-wish-collection"

        /**
         * Creates the fragment with its arguments
         */
        fun newInstance(productId: String, productUrl: String, wishCollectionIds: Array<String>?, onlyCreate: Boolean): CreateNewWishCollectionFragment {
            val args = Bundle().apply {
                putString(PRODUCT_KEY, productId)
                putString(PRODUCT_URL_KEY, productUrl)
                // A null id array may be stored here; the reader replaces it with an empty array.
                putStringArray(TAKEN_WISH_COLLECTIONS_KEY, wishCollectionIds)
                putBoolean(ONLY_CREATE, onlyCreate)
            }

            // The values travel as fragment arguments rather than fields, so they survive when the
            // framework recreates the fragment.
            return CreateNewWishCollectionFragment().also {
                it.arguments = args
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Records the page view each time the hosting activity is created for this fragment.
        ViewTracking.setCurrentView(trackingName)
        EventTrackingManager.pageCreateWishCollection()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The binding is kept in the base class field; listBinding casts it back, so it must stay
        // this layout's binding type.
        binding = CreateANewCollectionLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The arguments must be read before listeners are set, because processCreate depends on
        // onlyCreate, productId and productUrl.
        getFragmentArguments()
        initToolbar()
        setListeners()
        // Focus is requested first so that SHOW_IMPLICIT has a focused view to open the keyboard
        // for; a null activity skips the keyboard call.
        listBinding.collectionNameInput.requestFocus()
        (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.showSoftInput(listBinding.collectionNameInput, InputMethodManager.SHOW_IMPLICIT)
    }

    override fun onResume() {
        // Empties the suggestion list before the base resume logic runs.
        adapter.resetStaticInfo()
        super.onResume()
    }

    override val trackingName: String = TRACKING_NAME

    override val layoutResourceId: Int = R.layout.create_a_new_collection_layout

    override fun initToolbar() {
        setToolbarTitle(resources.getString(R.string.create_new_collection))
        toolbar?.setNavigationIcon(R.drawable.ic_main_nav_back_arrow_vector)
        // The back arrow uses the same Backstack call as leave().
        toolbar?.setNavigationOnClickListener { Backstack.onAppBack() }
    }

    private fun setListeners() {
        listBinding.createCollectionButton.setOnClickListener {
            processCreate()
        }
        listBinding.collectionNameInput.addTextChangedListener(editTextWatcher)
        // The listener returns true for any Enter event, down or up, which consumes it; the
        // one-second guard in processCreate stops a down/up pair from creating twice.
        listBinding.collectionNameInput.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                processCreate()
                true
            } else {
                false
            }
        }
    }

    /**
     * Trigger creation of the new wish collection through the api. On success, if onlyCreate it pops this fragment off the stack, else it adds the product to the new collection
     */
    private fun processCreate() {
        // elapsedRealtime is monotonic. With presses at 5000 ms and 5600 ms the gap is 600, so the
        // second press is dropped; a press at 6100 ms passes. The stamp starts at 0, so the first
        // press passes.
        if (SystemClock.elapsedRealtime() - createButtonPressed < 1000) {
            return
        }
        // The stamp is updated before validation, so a press with an empty name also starts the
        // one-second window.
        createButtonPressed = SystemClock.elapsedRealtime()
        // The name is trimmed, so "  Summer " is sent as "Summer" and a name of only spaces
        // becomes empty and produces the invalid-name toast.
        val name: String = listBinding.collectionNameInput.text.trim().toString()
        if (name.isEmpty()) {
            toastFactory.showMessage(resources.getString(R.string.invalid_collection_name))
        } else {
            // The request runs in the view's lifecycle scope.
            val createLiveData = wishCollectionRepository.createWishCollection(DisplayName(name), viewOrLifeCycleOwner.lifecycleScope)
            // If the repository returns no LiveData, the elvis branch closes the screen at once.
            // Otherwise observe returns Unit, so leave() is not reached here.
            createLiveData?.observe(viewOrLifeCycleOwner, Observer { apiResponse ->
                if (apiResponse.isSuccessful && apiResponse?.data?.wishCollection != null) {
                    // Tracking is sent only after the success check, with both the display name
                    // and the name of the new collection.
                    EventTrackingManager.wishCollectionCreate(apiResponse.data?.wishCollection?.displayName, apiResponse.data?.wishCollection?.name)
                    if (onlyCreate) {
                        leave()
                    } else {
                        // When onlyCreate is false, the screen stays open until the add callback
                        // calls leave().
                        addToWishCollection(apiResponse.data?.wishCollection)
                    }
                } else {
                    // Every non-successful response, or one without a collection, produces this
                    // duplicate-name message.
                    toastFactory.showMessage(resources.getString(R.string.you_already_have_a_wishlist_with_that_name))
                }
            }) ?: leave()
        }
    }

    /**
     * gets the arguments
     */
    private fun getFragmentArguments() {
        // The check is keyed on productId, so a view recreated on the same instance keeps the
        // values it read the first time.
        if (!::productId.isInitialized) {
            productId = arguments?.getString(PRODUCT_KEY) ?: ""
            productUrl = arguments?.getString(PRODUCT_URL_KEY) ?: ""
            takenWishCollections = arguments?.getStringArray(TAKEN_WISH_COLLECTIONS_KEY) ?: arrayOf()
            // Bundle.getBoolean returns false for a missing key, so the true fallback applies only
            // when there are no arguments at all.
            onlyCreate = arguments?.getBoolean(ONLY_CREATE) ?: true
        }
    }

    /**
     * Created once, with this fragment passed as the LifeCycleDelegate that the adapter uses to
     * get a Context when binding.
     */
    private val _adapter: CreateNewWishCollectionAdapter by lazy { CreateNewWishCollectionAdapter(this) }

    override val adapter: CreateNewWishCollectionAdapter by lazy { _adapter }

    private fun leave() {
        Backstack.onAppBack()
    }

    private fun addToWishCollection(wishCollection: WishCollection?) {
        // With no collection or a detached fragment, nothing happens and the screen stays open.
        if (wishCollection != null && activity != null) {
            // The trailing lambda is the completion callback; it closes this screen.
            addToWishCollectionViewModel.addToWishCollection(WishCollectionPlusMore(wishCollection, productId, productUrl, false), viewOrLifeCycleOwner ) {
                leave()
            }
        }
    }

    /**
     * Adapter for the suggested collection name list
     */
    inner class CreateNewWishCollectionAdapter internal constructor(private val mLifeCycleDelegate: LifeCycleDelegate) : AbstractRecyclerViewAdapter<CreateNewWishCollectionViewHolder>() {
        /**
         * Suggested names; null entries are allowed and appear as empty text.
         */
        private val mList = mutableListOf<String?>()

        init {
            // Clearing in init repeats what onResume also does through resetStaticInfo.
            resetStaticInfo()
        }

        fun resetStaticInfo() {
            mList.clear()
        }

        override fun getItemCount(): Int {
            return mList.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CreateNewWishCollectionViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return CreateNewWishCollectionViewHolder(inflater, parent)
        }

        override fun onBindViewHolder(holder: CreateNewWishCollectionViewHolder, position: Int) {
            // The delegate's lifecycle activity is cast to Context for the holder.
            holder.bind(mList[position], mLifeCycleDelegate.getLifeCycleActivity() as Context)
        }
    }

    /**
     * View holder fro the suggested collection name list
     */
    inner class CreateNewWishCollectionViewHolder private constructor(private val viewBinding: ViewBinding) : AbstractViewHolder<String?>(viewBinding.root) {

        /**
         * The cast holds because the only public constructor inflates this binding type.
         */
        val viewHolderbinding get() = viewBinding as CreateANewCollectionListItemBinding

        constructor (inflater: LayoutInflater, parent: ViewGroup) : this(
            CreateANewCollectionListItemBinding.inflate(inflater, parent, false)
        )

        override fun bind(collection: String?, context: Context) {
            // Null falls back to an empty string, so a click on such a row clears the input.
            var suggestedNameSafe: String = collection ?: ""
            viewHolderbinding.suggestedCollectionName.text = suggestedNameSafe
            viewHolderbinding.suggestedCollectionName.setOnClickListener {
                EventTrackingManager.selectSuggestedName(suggestedNameSafe)
                // setText fires the text watcher, so the button recolours. setSelection then moves
                // the cursor to the end of the copied name.
                listBinding.collectionNameInput.setText(suggestedNameSafe)
                listBinding.collectionNameInput.setSelection(suggestedNameSafe.length)
            }
        }
    }

    /**
     * Triggers button color updates as the text in the edit text changes
     */
    private val editTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // The method reads the field's current text rather than s; it recolours on every
            // keystroke.
            setButtonColors(listBinding?.collectionNameInput?.text?.isNotEmpty() ?: false)
        }

        override fun afterTextChanged(s: Editable) {}
    }

    /**
     * Sets the create button colors based off if the edit text is empty
     *
     * @param enabled whether the edit text has text
     */
    private fun setButtonColors(enabled: Boolean) {
        // The filled state uses a red background resource; the empty state uses a resolved grey
        // colour. Both states use white text.
        if (enabled) {
            // A detached fragment has no context, so the method returns without touching the
            // button.
            context ?:return
            listBinding.createCollectionButton.setBackgroundResource(R.color.runway_system_red_500)
            listBinding.createCollectionButton.setTextColor(ContextCompat.getColor(context!!, R.color.runway_base_white))
        } else {
            context ?:return
            listBinding.createCollectionButton.setBackgroundColor(ContextCompat.getColor(context!!, R.color.runway_base_grey_500))
            listBinding.createCollectionButton.setTextColor(ContextCompat.getColor(context!!, R.color.runway_base_white))
        }
    }

    /**
     * A cast view of the base binding that every method here uses to reach the input and the
     * button.
     */
    private val listBinding: CreateANewCollectionLayoutBinding get() = binding as CreateANewCollectionLayoutBinding
}
