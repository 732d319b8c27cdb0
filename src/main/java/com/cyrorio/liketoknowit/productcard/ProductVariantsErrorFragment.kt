/*
 * Shows a checkout page for a product variant inside a WebView, under a header built from an error
 * code, with a back button. newInstance puts the code and the URL into the arguments bundle.
 * onViewCreated reads them through handleArguments before it sets the header text and loads the
 * URL. A WebViewClient shows the loading indicator when a page starts and hides it when the page
 * finishes. It also takes over every link: web links are reloaded in the same view over https, and
 * app-scheme links are posted on the main bus for routing.
 */
package com.cyrorio.liketoknowit.productcard

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.fullstory.FS
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.BaseFragment
import com.cyrorio.liketoknowit.app.appurlrouter.AppUrlRouter
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.databinding.ProductCardErrorFragmentBinding
import com.cyrorio.liketoknowit.promotion.UrlRouter
import com.cyrorio.liketoknowit.utilities.MainBus

class ProductVariantsErrorFragment : BaseFragment() {
    companion object {
        private const val ERROR_CODE = "errorCode"
        private const val URL = "url"
        const val TRACKING_NAME = "product-variants-error-checkout"

        fun newInstance(errorCode: String, url: String): ProductVariantsErrorFragment {
            val fragment = ProductVariantsErrorFragment()
            val args = Bundle()
            args.putString(ERROR_CODE, errorCode)
            args.putString(URL, url)
            fragment.arguments = args
            return fragment
        }
    }

    private val mTrackingName = TRACKING_NAME
    /**
     * Never set past 0 in this class; the view comes from the binding inflated in onCreateView.
     */
    private var mLayoutResourceId: Int = 0
    /**
     * Fallback header value used when the arguments carry no code; handleArguments applies the
     * same fallback.
     */
    private var errorCode: String = "5"
    private var url: String = ""

    override val trackingName: String?
        get() {
        return mTrackingName
    }

    override val layoutResourceId: Int?
        get() {
        return mLayoutResourceId
    }

    private lateinit var binding: ProductCardErrorFragmentBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned root view
        // itself.
        binding = ProductCardErrorFragmentBinding.inflate(inflater, container, false)
        Eventing.trackNavigation(javaClass, "pushed-to", properties = emptyMap())
        // The loader is visible before any page starts; onPageFinished or leave hides it.
        showLoading()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before the header text and loadUrl below, or they would use the defaults "5"
        // and an empty URL.
        handleArguments()
        setClickListener()
        binding.shopifyBrand.text = resources.getString(R.string.checkout_on, errorCode)
        val webSettings = binding.webView.settings
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.javaScriptEnabled = true
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.domStorageEnabled = true
        webSettings.setGeolocationEnabled(false)
        webSettings.allowContentAccess = true
        webSettings.allowFileAccess = true
        binding.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // Registers the WebView with FullStory before the first load; the same call is repeated
        // before each intercepted reload.
        FS.trackWebView(binding.webView)
        binding.webView.loadUrl(url)
        FS.setWebViewClient(binding.webView, object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                hideLoading()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                showLoading()
            }

            // Both overrides, one taking a request and one taking a string, send the URL to the
            // same private helper, so links are handled the same way on older and newer WebView
            // APIs.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return shouldOverrideUrlLoading(request.url.toString())
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return shouldOverrideUrlLoading(url)
            }

            // Web links are reloaded over https; other links go to the app router if it knows the scheme.
            private fun shouldOverrideUrlLoading(url: String): Boolean {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // Stops the navigation the WebView had begun before the rewritten URL is
                    // loaded in its place.
                    binding.webView.stopLoading()
                    FS.trackWebView(binding.webView)
                    binding.webView.loadUrl(url.replace("http://", "https://"))
                    return true
                } else {
                    // Other schemes are passed on only if AppUrlRouter recognises them; the bus
                    // subscriber for UrlRouter does the routing.
                    if (AppUrlRouter.hasScheme(url)) {
                        MainBus.sBus.post(UrlRouter(url))
                        return true
                    }
                }
                // Reached for schemes the router does not know. Returning true here means the
                // WebView drops them, so every path returns true and this client decides all
                // navigation.
                return true
            }
        })
    }

    private fun handleArguments() {
        // arguments is null when the fragment is created without newInstance; the field defaults
        // then stay in place.
        arguments?.apply {
            errorCode = getString(ERROR_CODE) ?: "5"
            url = getString(URL) ?: ""
        }
    }

    private fun setClickListener() {
        binding.navigationIcon.setOnClickListener {
            leave()
        }
    }

    /**
     * Hides the loader first so it does not stay on screen after the backstack pops this screen.
     */
    private fun leave() {
        hideLoading()
        Backstack.onAppBack()
    }
}
