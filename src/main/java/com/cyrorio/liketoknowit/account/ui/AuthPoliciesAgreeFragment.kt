/*
 * Shows a full-screen dialog where the user must tick three policy checkboxes before the agree
 * button passes control to the policies delegate. Each checkbox's text comes from an HTML string
 * resource. Its URL spans are swapped for click handlers that log a web-page event and open the
 * link with a localized title. Each blurb of 100 or more characters is shortened, with a clickable
 * label that switches between the short and the full text. Every checkbox change recounts the
 * ticked boxes to restyle the agree button and update its "(n/3)" label. tookAction records
 * whether agree or disagree reached the delegate, so that dismiss can report it.
 */
package com.cyrorio.liketoknowit.account.ui

import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.Theme
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.databinding.AuthPoliciesAgreeLayoutBinding
import com.cyrorio.liketoknowit.utilities.AndroidUtilities
import com.cyrorio.liketoknowit.utilities.HtmlUtilities

class AuthPoliciesAgreeFragment : DialogFragment(), AuthFragmentDelegate, AuthPoliciesFragmentDelegate {

    val layoutResourceId = 0
    private lateinit var binding: AuthPoliciesAgreeLayoutBinding
    /**
     * Becomes true only when agree or disagree actually reaches the delegate. It is then passed to
     * the delegate's dismiss.
     */
    private var tookAction = false
    private var authShowNextDelegate: AuthShowNextDelegate? = null
    /**
     * May never be assigned. Every use is guarded by isInitialized, so clicks or a dismiss that
     * happen before setPoliciesDelegate are silently dropped.
     */
    private lateinit var authPoliciesDelegate: AuthPoliciesDelegate
    val trackingName = null

    companion object {
        fun newInstance(): AuthPoliciesAgreeFragment {
            return AuthPoliciesAgreeFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Logs a "pushed-to" navigation event with no properties. onCreate runs again after
        // recreation, so a recreated fragment logs again.
        Eventing.trackNavigation(this.javaClass, "pushed-to", properties = emptyMap())
        ViewTracking.setCurrentView(trackingName)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Passing false for attachToParent leaves attaching the returned root to the fragment
        // framework.
        binding = AuthPoliciesAgreeLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reset here so that a rebuilt view does not report an action taken by an earlier view.
        tookAction = false
        setTextViews()

        // All three boxes share one handler. It ignores the listener arguments and rereads every
        // box's state.
        binding.policyTosCheckBox.setOnCheckedChangeListener { _, _ -> onCheckedChanged() }
        binding.policyPrivacyCheckBox.setOnCheckedChangeListener { _, _ -> onCheckedChanged() }
        binding.policyCookieCheckBox.setOnCheckedChangeListener { _, _ -> onCheckedChanged() }

        binding.agreeButton.setOnClickListener { go() }
        binding.disagreeButton.setOnClickListener { processDisagree() }
        // Sets the label before any box has changed. The 0 shortcut does not read the boxes, so it
        // assumes they start unchecked.
        setAgreeButtonText(0)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // As in processDisagree and go, the delegate is called only once setPoliciesDelegate
        // has run.
        if (::authPoliciesDelegate.isInitialized) {
            authPoliciesDelegate.dismiss(tookAction)
        }
    }


    private fun processDisagree() {
        if (::authPoliciesDelegate.isInitialized) {
            tookAction = true
            authPoliciesDelegate.disagree(this)
        }
    }

    override fun onStart() {
        super.onStart()
        // The window is resized only when the fragment is shown as a dialog. The safe calls skip
        // it if the dialog or window is absent.
        if (showsDialog) {
            dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }


    private fun go() {
        // The click is ignored unless all three boxes are ticked, whatever style the button
        // currently shows.
        if (allChecked()) {
            if (::authPoliciesDelegate.isInitialized) {
                tookAction = true
                authPoliciesDelegate.agree()
            }
        }
    }

    private fun allChecked(): Boolean {
        return (binding.policyTosCheckBox.isChecked &&
                binding.policyPrivacyCheckBox.isChecked &&
                binding.policyCookieCheckBox.isChecked)
    }

    private fun noneChecked(): Boolean {
        return (!binding.policyTosCheckBox.isChecked &&
                !binding.policyPrivacyCheckBox.isChecked &&
                !binding.policyCookieCheckBox.isChecked)
    }

    /**
     * Example: with terms and cookie ticked but privacy not, neither branch above matches. The
     * button gets BRIGHT_GRAYED, and the recount produces the agree string followed by "(2/3)".
     */
    private fun onCheckedChanged() {
        if (allChecked()) {
            Theme.setButton(Theme.ButtonState.BRIGHT, binding.agreeButton, binding.agreeButton)
            setAgreeButtonText(3)
        } else if (noneChecked()) {
            Theme.setButton(Theme.ButtonState.DISABLED, binding.agreeButton, binding.agreeButton)
            setAgreeButtonText(0)
        } else  {
            Theme.setButton(Theme.ButtonState.BRIGHT_GRAYED, binding.agreeButton, binding.agreeButton)
            setAgreeButtonText(-1)
        }
    }

    private fun setAgreeButtonText(num: Int) {
        val s = requireContext().getString(R.string.agree)
        // 0 and 3 are shortcuts. Any other value, such as the -1 passed for a partial selection,
        // triggers a recount from the boxes, so that number itself is never shown.
        val txt = when (num) {
            0 -> "$s (0/3)"
            3 -> "$s (3/3)"
            else -> {
                var cnt = 0
                if (binding.policyTosCheckBox.isChecked)
                    cnt++
                if (binding.policyPrivacyCheckBox.isChecked)
                    cnt++
                if (binding.policyCookieCheckBox.isChecked)
                    cnt++
                "$s ($cnt/3)"
            }
        }
        binding.agreeButton.text = txt
    }

    private fun setTextViews() {
        setTextViewHTML(binding.policyTosCheckText, R.string.policy_tos_check_text)
        setTextViewHTML(binding.policyPrivacyCheckText, R.string.policy_privacy_check_text)
        setTextViewHTML(binding.policyCookieCheckText, R.string.policy_cookie_check_text)

        var text: String = this.resources.getString(R.string.policy_tos_blurb)
        addReadMore(text, binding.policyTosBlurb)

        text = this.resources.getString(R.string.policy_privacy_blurb)
        addReadMore(text, binding.policyPrivacyBlurb)

        text = this.resources.getString(R.string.policy_cookie_blurb)
        addReadMore(text, binding.policyCookieBlurb)
    }

    private fun setTextViewHTML(text: TextView, checkText: Int) {
        // Copying the parsed HTML into a SpannableStringBuilder makes it mutable, so its URL spans
        // can be replaced.
        val sequence: CharSequence = HtmlUtilities.fromHtml(getString(checkText))
        val strBuilder = SpannableStringBuilder(sequence)
        val urls: Array<URLSpan> =
            strBuilder.getSpans(0, sequence.length, URLSpan::class.java)
        for (span in urls) {
            makeLinkClickable(strBuilder, span)
        }
        text.text = strBuilder
        // Without LinkMovementMethod the TextView would not route touches to the ClickableSpans,
        // and the links would do nothing.
        text.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun makeLinkClickable(strBuilder: SpannableStringBuilder, span: URLSpan) {
        val start = strBuilder.getSpanStart(span)
        val end = strBuilder.getSpanEnd(span)
        // The span's start, end and flags are reused, so the replacement covers exactly the same
        // text and behaves the same when text is edited around it.
        val flags = strBuilder.getSpanFlags(span)
        val clickable: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                // Only three exact URLs get a tracking event and a localized title. Any other URL
                // still opens, with an empty title.
                val title = when (span.url) {
                    "https://company.example/terms-of-service/?inapp=true" -> {
                        EventTrackingManager.showWebPage("tos")
                        resources.getString(R.string.terms_of_service)
                    }
                    "https://company.example/privacy-policy/?inapp=true" -> {
                        EventTrackingManager.showWebPage("privacy-policy")
                        resources.getString(R.string.privacy_policy)
                    }
                    "https://company.example/cookie-policy/?inapp=true" -> {
                        EventTrackingManager.showWebPage("cookie-policy")
                        resources.getString(R.string.cookie_policy)
                    }
                    else -> ""
                }
                // If the fragment is no longer attached to an activity when the link is tapped,
                // nothing opens.
                activity?.let { AndroidUtilities.launchUrl(span.url, title, it) }
            }
        }
        strBuilder.setSpan(clickable, start, end, flags)
        // Removing the URLSpan leaves only the new span under the touch, so the default URL
        // handling does not also run.
        strBuilder.removeSpan(span)
    }

    private fun addReadMore(text: String, textView: TextView) {
        // Text shorter than 100 characters returns without touching the TextView, which keeps the
        // text it already has.
        if (text.length < 100)
            return
        val readMore = resources.getString(R.string.read_more)
        // Example: a 150-character blurb becomes its first 100 characters, then "....", then the
        // read_more label. The span below covers only that trailing label.
        val more = text.substring(0, 100) + "...." + readMore
        val ss = SpannableString(more)
        ss.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The full text is captured here, so the two functions can swap the view's text
                // back and forth on each click without reloading the resource.
                addReadLess(text, textView)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Drops the default link underline and uses the stronger text colour, so the label
                // stands out without looking like a web link.
                ds.isUnderlineText = false
                ds.color = ContextCompat.getColor(requireContext(), R.color.runway_text_color_text_stronger)
            }
        }, ss.length - readMore.length, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = ss
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun addReadLess(text: String, textView: TextView) {
        val readMore = resources.getString(R.string.read_less)
        // The untruncated text, a space and the read_less label. As in addReadMore, only the
        // trailing label is clickable.
        val theWholeEnchilada = "$text $readMore"
        val ss = SpannableString(theWholeEnchilada)
        ss.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                addReadMore(text, textView)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = ContextCompat.getColor(requireContext(), R.color.runway_text_color_text_stronger)
            }
        }, ss.length - readMore.length, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = ss
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun setAuthDelegate(delegate: AuthShowNextDelegate) {
        authShowNextDelegate = delegate
    }

    override fun setPoliciesDelegate(delegate: AuthPoliciesDelegate) {
        // Calling this again replaces the delegate. Until it is called once, agree, disagree and
        // dismiss reach no one.
        authPoliciesDelegate = delegate
    }

}
