// Stand-in for the OpenFeature Kotlin SDK's OpenFeatureAPI and Client (dev.openfeature.kotlin.sdk):
// holds the provider the app registers and the evaluation context, routes each evaluation to that
// provider with the registered hooks, falls back to the caller's default on error or before a
// provider is set, and re-emits the provider's events.
package dev.openfeature.kotlin.sdk

import dev.openfeature.kotlin.sdk.events.OpenFeatureProviderEvents
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps no provider status and has no shutdown or clear, which the SDK's OpenFeatureAPI offers;
 * readiness shows only through the events flow.
 */
object OpenFeatureAPI {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val events = MutableSharedFlow<OpenFeatureProviderEvents>(extraBufferCapacity = 16)
    private val hooks = CopyOnWriteArrayList<Hook<*>>()
    private var eventsJob: Job? = null

    @Volatile
    private var provider: FeatureProvider? = null

    @Volatile
    private var context: EvaluationContext? = null

    suspend fun setProviderAndWait(
        provider: FeatureProvider,
        initialContext: EvaluationContext? = null,
        dispatcher: CoroutineDispatcher = Dispatchers.IO,
    ) {
        this.provider?.takeIf { it !== provider }?.shutdown()
        if (initialContext != null) context = initialContext
        this.provider = provider
        eventsJob?.cancel()
        eventsJob = scope.launch { provider.observe().collect { events.emit(it) } }
        withContext(dispatcher) {
            try {
                provider.initialize(context)
                events.emit(OpenFeatureProviderEvents.ProviderReady)
            } catch (e: Exception) {
                events.emit(OpenFeatureProviderEvents.ProviderError(e))
            }
        }
    }

    fun getProvider(): FeatureProvider? = provider

    fun getEvaluationContext(): EvaluationContext? = context

    /** Sets the context and lets the provider take it up in the background. */
    fun setEvaluationContext(evaluationContext: EvaluationContext) {
        val old = context
        context = evaluationContext
        val current = provider ?: return
        scope.launch { notifyContext(current, old, evaluationContext) }
    }

    /** Sets the context and returns once the provider has taken it up. */
    suspend fun setEvaluationContextAndWait(evaluationContext: EvaluationContext) {
        val old = context
        context = evaluationContext
        val current = provider ?: return
        notifyContext(current, old, evaluationContext)
    }

    private suspend fun notifyContext(provider: FeatureProvider, old: EvaluationContext?, new: EvaluationContext) {
        try {
            provider.onContextSet(old, new)
            events.emit(OpenFeatureProviderEvents.ProviderConfigurationChanged)
        } catch (e: Exception) {
            events.emit(OpenFeatureProviderEvents.ProviderError(e))
        }
    }

    fun addHooks(hooks: List<Hook<*>>) {
        this.hooks.addAll(hooks)
    }

    internal fun getHooks(): List<Hook<*>> = hooks.toList()

    fun observe(): Flow<OpenFeatureProviderEvents> = events.asSharedFlow()

    fun getClient(): Client = Client(this)
}

/**
 * Offers no object or details evaluation and no per-call hooks or options, which the SDK's Client
 * has.
 */
class Client internal constructor(private val api: OpenFeatureAPI) {
    fun getBooleanValue(key: String, defaultValue: Boolean): Boolean =
        evaluate(key, defaultValue, FlagValueType.BOOLEAN) { p, c -> p.getBooleanEvaluation(key, defaultValue, c) }

    fun getStringValue(key: String, defaultValue: String): String =
        evaluate(key, defaultValue, FlagValueType.STRING) { p, c -> p.getStringEvaluation(key, defaultValue, c) }

    fun getIntegerValue(key: String, defaultValue: Int): Int =
        evaluate(key, defaultValue, FlagValueType.INTEGER) { p, c -> p.getIntegerEvaluation(key, defaultValue, c) }

    fun getDoubleValue(key: String, defaultValue: Double): Double =
        evaluate(key, defaultValue, FlagValueType.DOUBLE) { p, c -> p.getDoubleEvaluation(key, defaultValue, c) }

    /**
     * Runs only after hooks, API hooks before the provider's, and only when resolution succeeds;
     * the SDK also runs before, error and finally hooks, in the spec's stack order.
     */
    private fun <T> evaluate(
        key: String,
        defaultValue: T,
        type: FlagValueType,
        resolve: (FeatureProvider, EvaluationContext?) -> ProviderEvaluation<T>,
    ): T {
        val provider = api.getProvider() ?: return defaultValue
        val context = api.getEvaluationContext()
        val evaluation = try {
            resolve(provider, context)
        } catch (e: Exception) {
            return defaultValue
        }
        val hookContext = HookContext(key, type, defaultValue, context, provider.metadata)
        val details = FlagEvaluationDetails(key, evaluation.value, evaluation.variant, evaluation.reason)
        (api.getHooks() + provider.hooks).filter { it.supportsFlagValueType(type) }.forEach { hook ->
            @Suppress("UNCHECKED_CAST")
            runCatching { (hook as Hook<T>).after(hookContext, details, emptyMap()) }
        }
        return evaluation.value
    }
}
