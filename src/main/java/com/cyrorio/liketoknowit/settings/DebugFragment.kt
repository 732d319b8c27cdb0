/*
 * Builds a debug screen whose buttons run authentication actions, show all OpenFeature flag values
 * in a dialog, and probe GOFF relays over HTTP. onViewCreated wires every listener and fills the
 * status line once. Each click then launches a coroutine on the view lifecycle scope, so pending
 * work stops when the view is destroyed. The report dialog reads flags through the injected
 * repository. The relay probe posts every network-backed flag key to an evaluate endpoint and
 * condenses the JSON reply into a one-line toast.
 */
package com.cyrorio.liketoknowit.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.databinding.DebugLayoutBinding
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.featureflag.openfeature.NetworkBackedOpenFeatureFlagKeys
import com.cyrorio.liketoknowit.featureflag.openfeature.OpenFeatureEvaluationContextSync
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Because the only constructor parameter has a default, Kotlin also emits a no-argument
 * constructor, which the framework uses to re-create the fragment; a re-created instance always
 * gets a fresh default repository.
 */
class DebugFragment (
    private val oFeatureFlagsRepository: ProductionOFeatureFlagsRepository = ProductionOFeatureFlagsRepository(),
) : Fragment() {
    /**
     * Set in onCreateView; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: DebugLayoutBinding
    /**
     * Scoped to this fragment, so the same view model instance survives configuration changes.
     */
    private val viewModelDebugMenu: DebugMenuViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DebugLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The status line is filled once here and refreshed again by both OpenFeature read buttons.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setListeners()
        setOpenFeatureDebugListeners()
        updateOpenFeatureDebugStatusText()
    }

    /** The debug actions run with the app's default tab selected. */
    private fun setTabTo() {
        TabScreen.selectTab(TabScreen.defaultTab)
    }

    /**
     * Each authentication button first switches to the default tab and then runs its action inside
     * a view-lifecycle coroutine.
     */
    private fun setListeners() {
        binding.forceAuth0BrowserRefresh.setOnClickListener {
            fun auth0BrowserRefresh() {
                TODO()
            }
            viewLifecycleOwner.lifecycleScope.launch {
                setTabTo()
                auth0BrowserRefresh()
            }
        }
        binding.forceAuth0403Refresh.setOnClickListener {
            fun do403Refresh() {
                // The 403 refresh is delegated entirely to the view model.
                viewModelDebugMenu.do403refresh()
            }
            viewLifecycleOwner.lifecycleScope.launch {
                setTabTo()
                do403Refresh()
            }
        }
        binding.forceAuth0StuckCondition.setOnClickListener {
            fun setIsStuckCondition() {
                TODO()
            }
            viewLifecycleOwner.lifecycleScope.launch {
                setTabTo()
                setIsStuckCondition()
            }
        }
    }

    private fun updateOpenFeatureDebugStatusText() {
        binding.debugOpenfeatureStatus.text =
            com.cyrorio.liketoknowit.featureflag.openfeature.OpenFeatureFlagBackend.ofrepDebugStatusLine()
    }

    /**
     * Returns without a dialog if the fragment is no longer attached, because the builder needs a
     * context. The mode label in the title tells the two read buttons' dialogs apart.
     */
    private suspend fun showOpenFeatureReportDialog(modeLabel: String) {
        val viewCtx = context ?: return
        val body =
            OpenFeatureAllFlagsReport.buildText(
                oFeatureFlagsRepository.getAll(),
                flagsSourceLabel = com.cyrorio.liketoknowit.featureflag.openfeature.OpenFeatureFlagBackend.ofrepDebugLogTag(),
            )
        androidx.appcompat.app.AlertDialog.Builder(viewCtx)
            .setTitle(" 6.14.0 — $modeLabel")
            .setMessage(body)
            .setPositiveButton("OK", null)
            .show()
    }

    private fun setOpenFeatureDebugListeners() {
        // Shows the flags already held locally, without any network call.
        binding.debugOpenfeatureBulkRead.setOnClickListener {
            viewLifecycleOwner.lifecycleScope.launch {
                updateOpenFeatureDebugStatusText()
                showOpenFeatureReportDialog("Bulk read (snapshot)")
            }
        }
        binding.debugOpenfeatureReadNow.setOnClickListener {
            viewLifecycleOwner.lifecycleScope.launch {
                // Remote flags are refreshed first so that the status line and the dialog both
                // reflect the fetched values.
                OpenFeatureEvaluationContextSync.refreshRemoteFlagsFromDebugMenu()
                updateOpenFeatureDebugStatusText()
                showOpenFeatureReportDialog("Force bulk read (network)")
                // Context is checked again after the suspending calls, since the fragment may have
                // detached meanwhile.
                val ctx = context ?: return@launch
                Toast.makeText(
                    ctx,
                    "Remote verification = ${IsFeatureFlag.launchdarklyRemoteVerification()}",
                    Toast.LENGTH_SHORT,
                ).show()
            }
        }
        // Probes the QA GOFF relay and shows a summary of the evaluated flags.
        binding.debugOpenfeatureProbeQa.setOnClickListener {
            viewLifecycleOwner.lifecycleScope.launch {
                val result = probeGoffRelay(goffRelayApiBaseUrlQa)
                val ctx = context ?: return@launch
                Toast.makeText(ctx, "QA GOFF: $result", Toast.LENGTH_LONG).show()
            }
        }
        binding.debugOpenfeatureProbeProd.setOnClickListener {
            viewLifecycleOwner.lifecycleScope.launch {
                val result = probeGoffRelay(goffRelayApiBaseUrlProd)
                val ctx = context ?: return@launch
                Toast.makeText(ctx, "Prod GOFF: $result", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Runs on the IO dispatcher because execute() blocks. runCatching turns any network or JSON
     * failure into "error ClassName:message", with the message cut to 70 chars, so callers always
     * get a string.
     */
    private suspend fun probeGoffRelay(relayBaseUrl: String): String =
        withContext(Dispatchers.IO) {
            runCatching {
                // Quotes each key and joins them with ", ", so keys a and b give ["a", "b"].
                val flagsJson =
                    NetworkBackedOpenFeatureFlagKeys.ALL.joinToString(prefix = "[", postfix = "]") { key ->
                        "\"$key\""
                    }
                // A fixed targeting key plus platform and app version form the evaluation context
                // sent with the requested flags.
                val bodyJson = """
                {
                  "context": {
                    "targetingKey": "debug-fragment-goff-probe",
                    "platform": "Android",
                    "version": "$appVersionName"
                  },
                  "flags": $flagsJson
                }
            """.trimIndent()
                val req =
                    Request.Builder()
                        .url(relayBaseUrl.trimEnd('/') + "/ofrep/v1/evaluate/flags")
                        .post(bodyJson.toRequestBody("application/json".toMediaType()))
                        .header("Content-Type", "application/json")
                        .header("x-api-key", "YOUR_API_KEY")
                        .build()
                // use closes the response even when parsing throws.
                goffProbeClient.newCall(req).execute().use { resp ->
                    val body = resp.body?.string().orEmpty()
                    // For a non-2xx reply, the code and the first 90 chars of the body are
                    // returned, with newlines flattened so they fit one toast line.
                    if (!resp.isSuccessful) {
                        "http=${resp.code} body=${body.replace('\n', ' ').take(90)}"
                    } else {
                        val o = JSONObject(body)
                        // The flags field may be an array of objects carrying a "key" field, or an
                        // object keyed by flag name. Any other type, or a missing field, leaves
                        // every counter at zero.
                        val src = o.opt("flags")
                        var keys = 0
                        var android = 0
                        var androidTrue = 0
                        var sample = "n/a"
                        var reason = "n/a"
                        var variant = "n/a"
                        // Counts every flag, the android- prefixed ones, and those of them whose
                        // value reads as true; a missing value counts as disabled.
                        fun visit(key: String, v: JSONObject) {
                            val enabled = v.optBoolean("value") == true
                            keys += 1
                            if (key.startsWith("android-")) {
                                android += 1
                                if (enabled) androidTrue += 1
                            }
                            // If this key appears more than once, the last occurrence wins.
                            if (key == "android-1083-new-nav-bar-flag") {
                                sample = enabled.toString()
                                reason = v.optString("reason", "n/a")
                                variant = v.optString("variant", "n/a")
                            }
                        }
                        when (src) {
                            is JSONArray -> {
                                for (i in 0 until src.length()) {
                                    val x = src.optJSONObject(i) ?: continue
                                    visit(x.optString("key"), x)
                                }
                            }
                            is JSONObject -> {
                                val ks = src.keys()
                                while (ks.hasNext()) {
                                    val k = ks.next()
                                    val x = src.optJSONObject(k) ?: continue
                                    visit(k, x)
                                }
                            }
                        }
                        "keys=$keys android=$android/$androidTrue nav1083=$sample r=$reason v=$variant"
                    }
                }
            }.getOrElse { "error ${it.javaClass.simpleName}:${it.message.orEmpty().take(70)}" }
        }

    companion object {
        fun newInstance(): DebugFragment = DebugFragment()

        private const val appVersionName = "6.14.0.16452"
        private val goffRelayApiBaseUrlQa = "https://qa-api-gateway.example/api"
        private val goffRelayApiBaseUrlProd = "https://api-gateway.example/api"
        /**
         * One client is shared by both probes, so its connection pool and threads are reused
         * between clicks.
         */
        val goffProbeClient = OkHttpClient()
    }
}
