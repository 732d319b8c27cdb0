/*
 * Shows up to eight category toggle buttons during onboarding and passes the chosen categories to
 * the next step. On view creation it loads the recommendation categories from StaticInfo, then
 * labels or hides the fixed buttons by index, resets the on/off array and wires the click
 * listeners. Each tap flips that index in isButtonOn and recolors both the button and the finish
 * button. The finish button only proceeds when at least one button is on. The selection is then
 * split into gender-flagged and regular categories and handed to the delegate, which setDelegates
 * must supply before finish is tapped.
 */
package com.cyrorio.liketoknowit.onboarding

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.BaseFragment
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.onboarding.delegates.OnboardingFragmentDelegate
import com.cyrorio.liketoknowit.onboarding.delegates.OnboardingShowNextFragmentDelegate
import com.cyrorio.liketoknowit.search.searchproducts.StaticInfo

/**
 * Number of category buttons in the layout. isButtonOn is sized from it, while setButtons,
 * setButtonText, removeButton and setListeners cover indices 0 to 7 directly.
 */
private const val NUM_BUTTONS = 8

class OnboardingGetCategoriesFragment : BaseFragment(), OnboardingFragmentDelegate {

    /**
     * Receives the selection in leave. It is lateinit, so a finish tap before setDelegates throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onboardingShowNextFragmentDelegate : OnboardingShowNextFragmentDelegate
    override val trackingName = "page-onboarding-get-categories"
    override val layoutResourceId = R.layout.onboarding_get_categories_layout

    /**
     * Selection state, indexed the same way as the buttons and categories; it is recreated all
     * false on every onViewCreated.
     */
    private lateinit var isButtonOn : Array<Boolean>
    /**
     * Button i shows categories[i], so only the first eight entries can ever appear.
     */
    private lateinit var categories : List<StaticInfo.RecommendationCategory>
    /**
     * Ignored here, because nothing on this screen waits for an API result.
     */
    override fun notifyApiCallComplete() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Categories must be loaded before setButtons, which reads categories.size and the labels.
        getCategories()
        setButtons()
        // Built after setButtons, which does not read it, and before setListeners, whose handlers
        // do.
        isButtonOn=Array(NUM_BUTTONS){false}
        setListeners()
        ViewTracking.setCurrentView(trackingName)
    }

    private fun getCategories(){
        categories = StaticInfo.getInstance(requireContext()).getAllRecommendationCategories()
    }

    private fun setButtons(){
        // Walks every button slot. With five categories, slots 0 to 4 get labels (when their
        // string is non-null) and slots 5 to 7 are set GONE.
        for(i in 0..7){
            if(i<categories.size && categories[i].string != null)
                setButtonText(i)
            else
                removeButton(i)
        }
    }

    /**
     * Maps an index to its fixed TextView id; an index outside 0 to 7 matches no branch and
     * changes nothing.
     */
    private fun setButtonText(idx : Int){
        when(idx){
            0 -> view?.findViewById<TextView>(R.id.first_category)?.text = categories[idx].string
            1 -> view?.findViewById<TextView>(R.id.second_category)?.text = categories[idx].string
            2 -> view?.findViewById<TextView>(R.id.third_category)?.text = categories[idx].string
            3 -> view?.findViewById<TextView>(R.id.fourth_category)?.text = categories[idx].string
            4 -> view?.findViewById<TextView>(R.id.fifth_category)?.text = categories[idx].string
            5 -> view?.findViewById<TextView>(R.id.sixth_category)?.text = categories[idx].string
            6 -> view?.findViewById<TextView>(R.id.seventh_category)?.text = categories[idx].string
            7 -> view?.findViewById<TextView>(R.id.eighth_category)?.text = categories[idx].string
        }
    }

    private fun removeButton(idx : Int){
        when(idx){
            0 -> view?.findViewById<TextView>(R.id.first_category)?.visibility = View.GONE
            1 -> view?.findViewById<TextView>(R.id.second_category)?.visibility = View.GONE
            2 -> view?.findViewById<TextView>(R.id.third_category)?.visibility = View.GONE
            3 -> view?.findViewById<TextView>(R.id.fourth_category)?.visibility = View.GONE
            4 -> view?.findViewById<TextView>(R.id.fifth_category)?.visibility = View.GONE
            5 -> view?.findViewById<TextView>(R.id.sixth_category)?.visibility = View.GONE
            6 -> view?.findViewById<TextView>(R.id.seventh_category)?.visibility = View.GONE
            7 -> view?.findViewById<TextView>(R.id.eighth_category)?.visibility = View.GONE
        }
    }

    private fun setListeners(){
        view?.findViewById<TextView>(R.id.finish_button)?.setOnClickListener{
            processNextButton()
        }
        view?.findViewById<TextView>(R.id.first_category)?.setOnClickListener { processClick(it, 0) }
        view?.findViewById<TextView>(R.id.second_category)?.setOnClickListener{ processClick(it, 1) }
        view?.findViewById<TextView>(R.id.third_category)?.setOnClickListener{ processClick(it, 2) }
        view?.findViewById<TextView>(R.id.fourth_category)?.setOnClickListener{ processClick(it, 3) }
        view?.findViewById<TextView>(R.id.fifth_category)?.setOnClickListener{ processClick(it, 4) }
        view?.findViewById<TextView>(R.id.sixth_category)?.setOnClickListener{ processClick(it, 5) }
        view?.findViewById<TextView>(R.id.seventh_category)?.setOnClickListener{ processClick(it, 6) }
        view?.findViewById<TextView>(R.id.eighth_category)?.setOnClickListener{ processClick(it, 7) }
    }

    /**
     * Example: with button 2 on, tapping 4 turns it on and keeps finish red. Turning 2 and then 4
     * off leaves none on, so finish turns light gray. Turning a button off while another is still
     * on leaves finish red.
     */
    private fun processClick(v: View, idx : Int){
        isButtonOn[idx] = !isButtonOn[idx]
        // The cast relies on every category listener being attached to a TextView.
        setButtonColors(v as TextView, isButtonOn[idx])
        if(isButtonOn[idx]) {
            setFinishButtonColors(true)
        } else if(isButtonOn.all{ !it }){
            setFinishButtonColors(false)
        }
    }

    private fun processNextButton(){
        // With nothing selected, the tap does nothing.
        if(isButtonOn.any{ it }){
            leave()
        }
    }

    private fun leave(){
        // The size check drops any button that was toggled without a category behind it.
        val selectedIndices = isButtonOn.indices.filter { isButtonOn[it] && it < categories.size }
        // Categories flagged as gender (and carrying a gender value) are passed apart from the regular categories
        val genderIndices = selectedIndices.filter { categories[it].metadata?.treatAsGender.equals("true", ignoreCase = true) && categories[it].metadata?.gender != null }
        val genderValues = genderIndices.mapNotNull {  categories[it].metadata?.gender }
        val selectedGenderNames = genderIndices.map { categories[it].string ?: "unknown" }
        // gender is set only when exactly one gender category was picked. With none or two it is
        // null, while genderIdList and genderNameList still carry every picked one.
        val singleGender = if(genderIndices.size == 1) categories[genderIndices[0]].metadata?.gender else null
        // A regular category without a metadata id is dropped from the ids but can still appear in
        // the names, so the two arrays may differ in length.
        val selectedCategoryIdsArr = (selectedIndices - genderIndices).mapNotNull { categories[it].metadata?.id }.toTypedArray()
        val selectedCategoryNamesArr = (selectedIndices - genderIndices).mapNotNull { categories[it].string }.toTypedArray()

        onboardingShowNextFragmentDelegate.showNextFragment(
            categoryIds = selectedCategoryIdsArr,
            categoryNames = selectedCategoryNamesArr,
            gender = singleGender,
            genderIdList = genderValues,
            genderNameList = selectedGenderNames
        )
    }

    /**
     * Red when any selection exists and light gray otherwise, both with white text. Nothing
     * happens if the fragment has no context.
     */
    private fun setFinishButtonColors(isTrue: Boolean) {
        context?.let {
            if(isTrue) {
                view?.findViewById<TextView>(R.id.finish_button)?.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(it, R.color.red))
                view?.findViewById<TextView>(R.id.finish_button)?.setTextColor(ContextCompat.getColor(it, R.color.white))
            } else {
                view?.findViewById<TextView>(R.id.finish_button)?.backgroundTintList= ColorStateList.valueOf(ContextCompat.getColor(it, R.color.light_gray))
                view?.findViewById<TextView>(R.id.finish_button)?.setTextColor(ContextCompat.getColor(it, R.color.white))
            }
        }
    }

    /**
     * Selected buttons are black with white text; unselected ones are lighter gray with black
     * text.
     */
    private fun setButtonColors(v: TextView, isTrue : Boolean){
        context?.let {
            if(isTrue) {
                v.backgroundTintList= ColorStateList.valueOf(ContextCompat.getColor(it, R.color.black))
                v.setTextColor(ContextCompat.getColor(it, R.color.white))
            } else {
                v.backgroundTintList= ColorStateList.valueOf(ContextCompat.getColor(it, R.color.lighter_gray))
                v.setTextColor(ContextCompat.getColor(it, R.color.black))
            }
        }
    }

    override fun setDelegates(delegate: OnboardingShowNextFragmentDelegate) {
        onboardingShowNextFragmentDelegate = delegate
    }

    companion object {
        /**
         * Cached until onDestroy clears it, so newInstance keeps returning the same fragment
         * object while it lives.
         */
        private var instance : OnboardingFragmentDelegate? = null

        fun newInstance() : OnboardingFragmentDelegate{
            if(instance == null){
                instance  = OnboardingGetCategoriesFragment()
            }
            return instance!!
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets the next newInstance call build a fresh fragment.
        instance = null
    }
}
