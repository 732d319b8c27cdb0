/*
 * Hosts a WebView on a retailer's site and talks to the page both ways. evaluateJavascript runs
 * scripts that read the whole DOM, list the page's large images, or install a capturing click
 * handler; the Bridge object receives tapped elements as JSON. ninjaCurrentPage passes the URL and
 * DOM through three chained LinkNinjaViewModel calls before opening a product sheet. While
 * trainingTarget is set, the click handler is reinstalled after each page load; stopTraining
 * clears the target and the callback together.
 */
package com.cyrorio.liketoknowit.publisher_flow.linkninja

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.Fragment

import com.google.gson.reflect.TypeToken
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.BaseFragment
import com.cyrorio.liketoknowit.databinding.PubFragmentLinkNinjaBinding
import com.cyrorio.liketoknowit.publisher_flow.addproducts.productsearch.filters.delegates.DialogDismissedDelegate
import com.cyrorio.liketoknowit.publisher_flow.api.response.Advertiser
import com.cyrorio.liketoknowit.publisher_flow.linkninja.delegates.LinkNinjaDelegate
import com.cyrorio.liketoknowit.publisher_flow.linkninja.delegates.TrainingTarget
import com.cyrorio.liketoknowit.publisher_flow.linkninja.model.Data
import com.cyrorio.liketoknowit.utilities.GsonRs
import com.cyrorio.liketoknowit.utilities.ToastFactory

import java.util.Locale

import org.json.JSONTokener
import org.koin.android.ext.android.inject

import timber.log.Timber

/**
 * Link Ninja: the creator browses a retailer's site ([ARG_RETAILER]) and, on a product page, taps
 * the ninja button to get the product (name, price, image) the service reads from the page. When
 * the service reads it wrong, the creator points out the right elements of the page (training),
 * which also teaches the service the retailer's page rules.
 */
class LinkNinjaFragment : BaseFragment(), LinkNinjaDelegate, DialogDismissedDelegate {

    /** A currency a price can be entered in, with the locale its amounts are written in. */
    data class CurrencyInfo(val code: String, val locale: Locale)

    companion object {
        /**
         * Argument key; its value is read as a Serializable Advertiser in onViewCreated.
         */
        const val ARG_RETAILER = "RETAILER"
        const val TRACKING_NAME = "/page/publish/link-ninja"
        /**
         * Used both as the addJavascriptInterface name and as the object the training script
         * calls, so the two always match.
         */
        private const val BRIDGE_NAME = "LinkNinjaAndroid"

        /** The currencies a price can be entered in, first the default. */
        val currencies: List<CurrencyInfo> = listOf(
            CurrencyInfo("USD", Locale.US),
            CurrencyInfo("CAD", Locale.CANADA),
            CurrencyInfo("GBP", Locale.UK),
            CurrencyInfo("EUR", Locale.GERMANY),
            CurrencyInfo("AUD", Locale("en", "AU")),
            CurrencyInfo("NZD", Locale("en", "NZ")),
            CurrencyInfo("BRL", Locale("pt", "BR")),
            CurrencyInfo("MXN", Locale("es", "MX")),
            CurrencyInfo("JPY", Locale.JAPAN),
            CurrencyInfo("SEK", Locale("sv", "SE")),
            CurrencyInfo("DKK", Locale("da", "DK")),
            CurrencyInfo("NOK", Locale("nb", "NO")),
            CurrencyInfo("CHF", Locale("de", "CH")),
        )

        /** The currency of [code] (case ignored); an unknown code is written the US way. */
        fun getCurrencyInfo(code: String?): CurrencyInfo =
            currencies.firstOrNull { it.code.equals(code?.trim(), ignoreCase = true) }
                ?: CurrencyInfo(code?.trim()?.uppercase(Locale.US) ?: "USD", Locale.US)

        /** The CSS selector of an element: its id, else the tag/class/position path from the nearest id. */
        private const val SELECTOR_JS = """
            function lnSelector(el) {
              var parts = [];
              while (el && el.nodeType === 1 && el !== document.body && el !== document.documentElement) {
                if (el.id) { parts.unshift('#' + CSS.escape(el.id)); break; }
                var part = el.tagName.toLowerCase();
                for (var i = 0; i < el.classList.length && i < 2; i++) part += '.' + CSS.escape(el.classList[i]);
                var parent = el.parentElement;
                if (parent) {
                  var same = Array.prototype.filter.call(parent.children, function(c) { return c.tagName === el.tagName; });
                  if (same.length > 1) part += ':nth-of-type(' + (same.indexOf(el) + 1) + ')';
                }
                parts.unshift(part);
                el = parent;
              }
              return parts.join(' > ');
            }
        """

        /** Starts training: the next taps on the page report their element instead of acting. */
        private fun startTrainingJs(target: TrainingTarget): String = """
            (function() {
              $SELECTOR_JS
              if (window.__lnStop) window.__lnStop();
              var target = '${target.name}';
              var handler = function(e) {
                e.preventDefault();
                e.stopPropagation();
                var el = e.target;
                var value;
                if (target === 'IMAGE') {
                  var img = el.tagName === 'IMG' ? el : el.querySelector('img');
                  if (!img) return;
                  el = img;
                  value = img.currentSrc || img.src;
                } else {
                  value = (el.innerText || el.textContent || '').trim();
                }
                if (!value) return;
                $BRIDGE_NAME.onPicked(JSON.stringify({ value: value, selector: lnSelector(el) }));
              };
              document.addEventListener('click', handler, true);
              window.__lnStop = function() {
                document.removeEventListener('click', handler, true);
                window.__lnStop = null;
              };
            })();
        """

        /**
         * Calls the stop function left by the training script, which removes the click listener;
         * on a page without one it does nothing.
         */
        private const val STOP_TRAINING_JS = "(function() { if (window.__lnStop) window.__lnStop(); })();"

        /**
         * Lists each distinct image source once, skipping data: URIs and images under 100 px in
         * either dimension (natural size, else displayed size), so a 120x80 image is skipped. Each
         * entry pairs the source with its selector. For example, the second of two span.a.b.c
         * siblings under div#main gives "#main > span.a.b:nth-of-type(2)", because only two
         * classes are kept and the path stops at the first id.
         */
        private val PAGE_IMAGES_JS = """
            (function() {
              $SELECTOR_JS
              var seen = {};
              var result = [];
              Array.prototype.forEach.call(document.images, function(img) {
                var src = img.currentSrc || img.src;
                if (!src || seen[src] || src.indexOf('data:') === 0) return;
                if ((img.naturalWidth || img.width) < 100 || (img.naturalHeight || img.height) < 100) return;
                seen[src] = true;
                result.push({ value: src, selector: lnSelector(img) });
              });
              return JSON.stringify(result);
            })();
        """

        /**
         * The whole document as HTML; it goes to every view model call along with the URL.
         */
        private const val DOM_JS = "(function() { return document.documentElement.outerHTML; })();"
    }

    override val trackingName: String = TRACKING_NAME

    private lateinit var binding: PubFragmentLinkNinjaBinding
    private val linkNinjaViewModel: LinkNinjaViewModel by inject()
    private val toastFactory: ToastFactory by inject()
    /**
     * Bridge calls arrive on a WebView background thread; this handler moves them to the main
     * thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private var retailer: Advertiser? = null
    /**
     * Non-null while training; onPageFinished reads it to reinstall the click handler on each new
     * page.
     */
    private var trainingTarget: TrainingTarget? = null
    /**
     * Callback for the current training, cleared together with trainingTarget.
     */
    private var onPicked: ((Data) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PubFragmentLinkNinjaBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing or non-Advertiser argument gives null; then the title is blank and no page
        // loads.
        retailer = arguments?.getSerializable(ARG_RETAILER) as? Advertiser
        // A blank display name falls back to name, and a null retailer gives an empty title.
        binding.retailerName.text = retailer?.displayName?.ifBlank { null } ?: retailer?.name ?: ""
        linkNinjaViewModel.initializeLinkNinja()
        setWebView()
        setListeners()
        // Loads the preferred address only when it is non-blank.
        retailer?.preferredUrl()?.takeIf { it.isNotBlank() }?.let { binding.lnWebView.loadUrl(withScheme(it)) }
    }

    private fun withScheme(url: String): String =
        if (url.startsWith("http://", true) || url.startsWith("https://", true)) url else "https://$url"

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    private fun setWebView() {
        binding.lnWebView.apply {
            // JavaScript is needed for evaluateJavascript and for the page to reach Bridge; DOM
            // storage lets pages use localStorage.
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            // Exposes Bridge to every page this WebView loads, under BRIDGE_NAME.
            addJavascriptInterface(Bridge(), BRIDGE_NAME)
            webViewClient = object : WebViewClient() {
                // Navigation buttons are refreshed at both the start and the end of a load, since
                // history changes as navigation proceeds.
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    binding.lnProgressBar.visibility = View.VISIBLE
                    updateNavigationButtons()
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    binding.lnProgressBar.visibility = View.GONE
                    updateNavigationButtons()
                    // A new page loses the page script, so training goes on where it was.
                    trainingTarget?.let { evaluateJavascript(startTrainingJs(it), null) }
                }
            }
            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    // newProgress runs from 0 to 100.
                    binding.lnProgressBar.progress = newProgress
                }
            }
        }
    }

    /**
     * Disabled buttons are also dimmed to 40% opacity.
     */
    private fun updateNavigationButtons() {
        binding.webViewBackButton.isEnabled = binding.lnWebView.canGoBack()
        binding.webViewBackButton.alpha = if (binding.lnWebView.canGoBack()) 1f else 0.4f
        binding.webViewForwardButton.isEnabled = binding.lnWebView.canGoForward()
        binding.webViewForwardButton.alpha = if (binding.lnWebView.canGoForward()) 1f else 0.4f
    }

    private fun setListeners() {
        // Back leaves through the activity's back dispatcher, not WebView history; the arrow
        // buttons move through history.
        binding.backButton.setOnClickListener { requireActivity().onBackPressedDispatcher.onBackPressed() }
        binding.webViewBackButton.setOnClickListener { if (binding.lnWebView.canGoBack()) binding.lnWebView.goBack() }
        binding.webViewForwardButton.setOnClickListener { if (binding.lnWebView.canGoForward()) binding.lnWebView.goForward() }
        binding.refreshButton.setOnClickListener { binding.lnWebView.reload() }
        // The ninja button reads whatever page is currently shown.
        binding.linkninjaButton.setOnClickListener { ninjaCurrentPage() }
    }

    /**
     * Reads the page shown: its retail link context (is the site and page eligible, which rule the
     * retailer has), the product the rules find on it, then the rule itself; then shows the
     * product (or, for a page that is not a product's, the landing sheet).
     */
    private fun ninjaCurrentPage() {
        // With no URL loaded, the ninja button does nothing and no loading state is shown.
        val url = binding.lnWebView.url?.takeIf { it.isNotBlank() } ?: return
        showLoading()
        // The DOM is read first because the first two view model calls take it with the URL; the
        // callback value arrives JSON-quoted and is decoded before use.
        binding.lnWebView.evaluateJavascript(DOM_JS) { result ->
            val dom = decodeJsString(result)
            linkNinjaViewModel.initializeLinkNinja()
            linkNinjaViewModel.getRetailLinkContexts(url, dom, runOnSuccess = { context ->
                if (!context.retailLinkContext.siteEligible) {
                    // An ineligible site ends here with a message; no product or rule call is
                    // made.
                    hideLoading()
                    toastFactory.showMessage(getString(R.string.pub_link_ninja_site_not_eligible))
                    return@getRetailLinkContexts
                }
                linkNinjaViewModel.getRetailerRulesProduct(url, dom, runOnSuccess = { rulesProduct ->
                    linkNinjaViewModel.product = rulesProduct.product
                    val ruleId = context.retailLinkContext.ruleId
                    if (ruleId.isBlank()) {
                        // With no rule id, the product is shown without fetching a rule.
                        showProduct()
                    } else {
                        // A failed rule fetch is only logged; the product is still shown, without
                        // the rule update.
                        linkNinjaViewModel.getRetailerRulesRule(ruleId, runOnSuccess = { rule ->
                            linkNinjaViewModel.updateRulesRules(rule.rule)
                            showProduct()
                        }, runOnError = {
                            Timber.e(it, "retailer rule $ruleId")
                            showProduct()
                        })
                    }
                }, runOnError = { onNinjaError(it) })
            }, runOnError = { onNinjaError(it) })
        }
    }

    /**
     * Handles failures of the first two calls: the loading state is cleared and a generic error is
     * shown.
     */
    private fun onNinjaError(throwable: Throwable) {
        Timber.e(throwable, "link ninja")
        hideLoading()
        toastFactory.showMessage(getString(R.string.error))
    }

    private fun showProduct() {
        hideLoading()
        // hideLoading runs before this check, so a fragment detached during the calls still clears
        // its loading state but opens no sheet.
        if (!isAdded) return
        val isLandingPage = linkNinjaViewModel.product.isLandingPage
        // isLandingPage chooses both the view model's update mode and the sheet; the landing sheet
        // is for a page that is not a single product's.
        linkNinjaViewModel.startUpdate(isLandingPage)
        val sheet = if (isLandingPage) {
            // This fragment is passed for both arguments, since it implements both
            // LinkNinjaDelegate and DialogDismissedDelegate.
            LinkNinjaProductViewLandingBottomSheet.newInstance(this, this)
        } else {
            LinkNinjaProductViewBottomSheet.newInstance(this, this)
        }
        // Shown on the activity's fragment manager, not this fragment's child manager.
        sheet.show(requireActivity().supportFragmentManager, getString(R.string.link_ninja_fragment_tag))
    }

    /** A string result of evaluateJavascript comes JSON-quoted. */
    private fun decodeJsString(result: String?): String =
        try {
            (JSONTokener(result ?: "").nextValue() as? String) ?: ""
        } catch (e: Exception) {
            ""
        }

    override fun startTraining(target: TrainingTarget, onPicked: (Data) -> Unit) {
        // The target is stored before the script runs, so onPageFinished reinstalls the handler if
        // the page changes mid-training.
        trainingTarget = target
        this.onPicked = onPicked
        // The script first removes any earlier listener through window.__lnStop, so calls don't
        // stack. It then adds a capture-phase click listener that blocks the page's own handling.
        // For IMAGE it takes the tapped img or the first img inside the tapped element, and
        // otherwise the trimmed text; an empty value is ignored.
        binding.lnWebView.evaluateJavascript(startTrainingJs(target), null)
    }

    override fun stopTraining() {
        trainingTarget = null
        onPicked = null
        // Binding may not be set yet when this runs from a dismissal; the state is cleared either
        // way.
        if (::binding.isInitialized) binding.lnWebView.evaluateJavascript(STOP_TRAINING_JS, null)
    }

    override fun pageImages(onResult: (List<Data>) -> Unit) {
        // decodeJsString turns a null, malformed or non-string result into "", which Gson reads as
        // null, hence the fallback to an empty list; any parse error also gives an empty list
        // rather than an exception.
        binding.lnWebView.evaluateJavascript(PAGE_IMAGES_JS) { result ->
            val images: List<Data> = try {
                GsonRs.gsonRs.fromJson(decodeJsString(result), object : TypeToken<List<Data>>() {}.type) ?: listOf()
            } catch (e: Exception) {
                Timber.e(e, "page images")
                listOf()
            }
            onResult(images)
        }
    }

    override fun dialogDismissed(fragment: Fragment?, finishActivity: Boolean) {
        stopTraining()
        // True, as sent by Save on the name or price screen, also presses back and leaves Link
        // Ninja; false only stops training.
        if (finishActivity) requireActivity().onBackPressedDispatcher.onBackPressed()
    }

    override fun onDestroyView() {
        // Stops training first, so the page listener and callback don't outlive the view, then
        // tears down the view model.
        stopTraining()
        linkNinjaViewModel.tearDown()
        super.onDestroyView()
    }

    /** Taps on the page while training. */
    private inner class Bridge {
        @JavascriptInterface
        fun onPicked(json: String) {
            val data = try {
                GsonRs.gsonRs.fromJson(json, Data::class.java)
            } catch (e: Exception) {
                null
            } ?: return
            // onPicked is read on the main thread when the post runs, so a tap arriving after
            // stopTraining is dropped.
            mainHandler.post { onPicked?.invoke(data) }
        }
    }
}
