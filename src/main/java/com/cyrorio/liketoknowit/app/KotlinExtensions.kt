/*
 * Helper extensions for the app's Android code: finding the activity behind a context and
 * launching intents, fragment transactions, Compose modifier and grid helpers, unit conversion,
 * spannable text, and null-mapping helpers, several of which only hand on to CommonExtensions.
 * Many extension members have a twin with an "Of" JvmName taking the receiver as the first
 * argument, giving Java callers the same behaviour. showComposableFragment bridges to the compose
 * navigation: it wraps a fragment class in a GenericFragmentNavKey and pushes it on a TabScreen
 * back stack, at once or after a delay on the main looper.
 */
package com.cyrorio.liketoknowit.app

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.graphics.Rect
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.navigation3.ui.NavDisplay
import com.cyrorio.liketoknowit.compose.navigation.entryproviders.fadeInFadeOutSpringy
import com.cyrorio.liketoknowit.compose.navigation.navkeys.base.LtkNavKey
import com.cyrorio.liketoknowit.compose.navigation.navkeys.fragments.FragmentEmbedHost
import com.cyrorio.liketoknowit.compose.navigation.navkeys.fragments.GenericFragmentNavKey
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import java.util.Locale
import timber.log.Timber
import common.extensions.KotlinExtensions as CommonExtensions

/**
 * The Android-side extensions of the app. The platform-neutral ones live in
 * [common.extensions.KotlinExtensions]; the members here with the same names hand on to those, so
 * both objects can be used for them.
 */
object KotlinExtensions {

    /** Equality of two ids or names, ignoring case unless [ignoreCase] is false; null equals nothing. */
    fun String?.eq(other: String?, ignoreCase: Boolean = true): Boolean =
        this != null && other != null && this.equals(other, ignoreCase)

    /**
     * The JvmName avoids a JVM signature clash with the extension, which compiles to the same two
     * strings plus flag; eq("Abc", "abc") is true and eq(null, null) is false.
     */
    @JvmName("eqOf")
    fun eq(first: String?, second: String?, ignoreCase: Boolean = true): Boolean = first.eq(second, ignoreCase)

    /** The Activity this context belongs to, unwrapping context wrappers; null if none. */
    private fun Context?.findActivity(): Activity? {
        // Walks wrapper layers, such as a theme wrapper around the Activity, until an Activity is
        // found; an application context unwraps to a base context that is no wrapper, so the
        // result is null.
        var current: Context? = this
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        return null
    }

    /** The FragmentActivity (every screen of the app is one) this context belongs to; null if none. */
    fun Context?.getActivity(): FragmentActivity? = findActivity() as? FragmentActivity

    @JvmName("getActivityOf")
    fun getActivity(context: Context?): FragmentActivity? = context.getActivity()

    /** Starts this intent from [context]; a context that is not an Activity starts a new task. */
    fun Intent.startActivity(context: Context?) {
        context ?: return
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity; the flag is
        // added to this intent object, so the caller's intent keeps it.
        if (context.findActivity() == null) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Any exception, such as no matching activity, is logged and not rethrown.
        try {
            context.startActivity(this)
        } catch (e: Exception) {
            Timber.e(e, "Unable to start %s", this)
        }
    }

    @JvmName("startActivityOf")
    fun startActivity(intent: Intent, context: Context?) = intent.startActivity(context)

    /** Starts this intent for a result from [context]'s Activity. */
    @Suppress("DEPRECATION")
    fun Intent.startActivityForResult(context: Context?, requestCode: Int) {
        val activity = context.findActivity()
        // With no Activity to take a result, the intent is started plainly (with a new task) and
        // requestCode is dropped.
        if (activity == null) {
            startActivity(context)
            return
        }
        activity.startActivityForResult(this, requestCode)
    }

    /** Starts this intent for a result that is delivered to [fragment]. */
    @Suppress("DEPRECATION")
    fun Intent.startActivityForResult(fragment: Fragment, requestCode: Int) {
        fragment.startActivityForResult(this, requestCode)
    }

    @JvmName("startActivityForResultOf")
    fun startActivityForResult(intent: Intent, context: Context?, requestCode: Int) =
        intent.startActivityForResult(context, requestCode)

    /**
     * Sharing the JvmName of the Context overload is allowed because the parameter types differ.
     */
    @JvmName("startActivityForResultOf")
    fun startActivityForResult(intent: Intent, fragment: Fragment, requestCode: Int) =
        intent.startActivityForResult(fragment, requestCode)

    /**
     * Runs [transactionStart], then one transaction built by [transaction] (with the transaction as
     * receiver and argument), committed allowing state loss when [allowStateLoss] is true; then
     * [runIfOnline], only when the device is online (else the no-network toast shows).
     */
    fun FragmentManager.startTransaction(
        allowStateLoss: Boolean = false,
        transactionStart: () -> Unit = {},
        runIfOnline: (() -> Unit)? = null,
        transaction: FragmentTransaction.(FragmentTransaction) -> Unit,
    ) {
        // Order is transactionStart, then build and commit, then the online check; commit only
        // schedules the transaction, so runIfOnline may run before the fragments change.
        transactionStart()
        val fragmentTransaction = beginTransaction()
        fragmentTransaction.transaction(fragmentTransaction)
        // commit throws once the manager has saved its state; commitAllowingStateLoss does not,
        // and the change is lost if that saved state is restored.
        if (allowStateLoss) fragmentTransaction.commitAllowingStateLoss() else fragmentTransaction.commit()
        // isOnlineOrToast both decides and shows the toast; with runIfOnline null no check is made
        // and no toast shows.
        runIfOnline?.let { if (NetworkUtilities.isOnlineOrToast()) it() }
    }

    /** This modifier followed by [modifier] when [condition] holds, else this modifier alone. */
    fun Modifier.ifTrue(condition: Boolean, modifier: Modifier): Modifier = if (condition) then(modifier) else this

    /** This modifier followed by [ifTrue] or by [ifFalse]. */
    fun Modifier.ifThenElse(condition: Boolean, ifTrue: Modifier, ifFalse: Modifier): Modifier =
        then(if (condition) ifTrue else ifFalse)

    @JvmName("ifThenElseOf")
    fun ifThenElse(modifier: Modifier, condition: Boolean, ifTrue: Modifier, ifFalse: Modifier): Modifier =
        modifier.ifThenElse(condition, ifTrue, ifFalse)

    /** The result of [block], or of [onError] when [block] throws. */
    inline fun <T> tryCatch(onError: (Exception) -> T, block: () -> T): T = try {
        // Only Exception is caught, so Errors pass through; being inline, a return inside block
        // leaves the calling function.
        block()
    } catch (e: Exception) {
        onError(e)
    }

    /** The URL with an https scheme: "http://" becomes "https://"; with [force] a URL without scheme gets one. */
    fun String.toHttps(force: Boolean = false): String = when {
        startsWith("http://", ignoreCase = true) -> "https://" + substring("http://".length)
        force && startsWith("//") -> "https:$this"
        force && isNotBlank() && !contains("://") -> "https://$this"
        else -> this
    }

    /** The first letter in upper case, the rest in lower case. */
    fun String.initCap(): String =
        lowercase(Locale.getDefault()).replaceFirstChar { it.titlecase(Locale.getDefault()) }

    /**
     * Only the first character is upper-cased: "hELLO wORLD" becomes "Hello world", both steps in
     * the default locale.
     */
    @JvmName("initCapOf")
    fun initCap(text: String): String = text.initCap()

    /** [this] dp in pixels. */
    fun Int.dpToPx(context: Context): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), context.resources.displayMetrics).toInt()

    /**
     * The result is truncated: at density 2.625, 10 dp is 26.25 and gives 26 px.
     */
    @JvmName("dpToPxOf")
    fun dpToPx(dp: Int, context: Context): Int = dp.dpToPx(context)

    /** [dp] in pixels of this device's screen. */
    fun dpToPx(dp: Dp): Float = dp.value * Resources.getSystem().displayMetrics.density

    /** [sp] in pixels. */
    fun spToPx(sp: Int, context: Context): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), context.resources.displayMetrics).toInt()

    /** The path of the app's cache directory. */
    fun getCacheDirectory(context: Context): String = context.cacheDir.absolutePath

    /** Adds [from] to this list; null when there was nothing to add. */
    fun <T> MutableList<T>.addList(from: List<T>?): MutableList<T>? = from?.let { addAll(it); this }

    /** The elements of [list] that are a [T]. */
    inline fun <reified T> checkListIs(list: List<*>?): List<T> = list?.filterIsInstance<T>() ?: emptyList()

    /**
     * Sets this view's text from [resIds]: each string resource is added as text and each drawable
     * as an image of [bounds], joined by [separator].
     */
    fun TextView.stringsAndImagesToSpannable(separator: String, bounds: Rect, vararg resIds: Int) {
        val builder = SpannableStringBuilder()
        // The separator goes before every element but the first, so ids (title, icon) with " · "
        // give the title, " · ", then one image.
        resIds.forEachIndexed { index, resId ->
            if (index > 0) builder.append(separator)
            // The resource type decides: drawables become images and every other id is read with
            // getString.
            if (resources.getResourceTypeName(resId) == "drawable") {
                // Every drawable gets the same bounds, and ImageSpan draws at those bounds, so
                // they fix the image size.
                val drawable = ContextCompat.getDrawable(context, resId)?.apply { this.bounds = bounds }
                if (drawable != null) {
                    val start = builder.length
                    // An ImageSpan replaces the characters it covers, so one space is appended for
                    // the image to draw over; SPAN_EXCLUSIVE_EXCLUSIVE keeps text added at either
                    // edge out of the span.
                    builder.append(" ")
                    builder.setSpan(ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            } else {
                builder.append(context.getString(resId))
            }
        }
        text = builder
    }

    /**
     * Inside with(CommonExtensions) the call resolves to that object's member extension, the
     * innermost implicit receiver, instead of this function; this@nullIfFalse names the value
     * being tested.
     */
    fun Boolean?.nullIfFalse(): Boolean? = with(CommonExtensions) { this@nullIfFalse.nullIfFalse() }

    @JvmName("nullIfFalseOf")
    fun nullIfFalse(value: Boolean?): Boolean? = value.nullIfFalse()

    fun <T> List<T>?.nullIfEmpty(): List<T>? = with(CommonExtensions) { this@nullIfEmpty.nullIfEmpty() }

    /** Null for a null or empty string. */
    fun String?.nullIfEmpty(): String? = if (isNullOrEmpty()) null else this

    fun String?.nullIfBlank(): String? = with(CommonExtensions) { this@nullIfBlank.nullIfBlank() }

    fun String?.nullIfNullInQuotes(): String? = with(CommonExtensions) { this@nullIfNullInQuotes.nullIfNullInQuotes() }

    /** Null for a null or zero value (0, 0L, 0.0, "0"), else the value. */
    inline fun <reified T> T.nullIf0(): T? = with(CommonExtensions) { this@nullIf0.nullIf0() }

    @JvmName("nullIf0Of")
    inline fun <reified T> nullIf0(value: T): T? = value.nullIf0()

    /** Null when [predicate] holds for the value, else the value. */
    inline fun <T> T?.nullIf(predicate: (T?) -> Boolean): T? = if (predicate(this)) null else this

    /** The fragment a nav key hosts (null for a screen key, or once the fragment is gone). */
    fun LtkNavKey.fragment(): Fragment? = (this as? FragmentEmbedHost)?.fragmentEmbedNavState?.value?.fragment?.get()

    /** The fragment manager of the fragment a nav key hosts. */
    fun LtkNavKey.fragmentManager(): FragmentManager? =
        (this as? FragmentEmbedHost)?.fragmentEmbedNavState?.value?.fragmentManager?.get()

    /**
     * Shows a fragment of [clazz] inside the compose navigation: a [GenericFragmentNavKey] for it
     * goes on top of [tabScreen]'s back stack (the app's selected tab when null; the stack is
     * cleared first when [clearBackstack]; without [addToBackStack] it takes the place of the key
     * on top), and that tab is selected, after [delayMillis] when that is above 0. Without
     * [animate] the key comes and goes with no transition. [onFragmentCreated] runs once the
     * fragment is made, [fragmentFactory] once its view is made, [onBack] first gets the back press
     * while the key is on top. Not [isFullscreen]: the key is only made, for the caller to show in
     * place (its content, laid out with [modifier]). [setFrameLayoutClickable] makes the fragment's
     * container take the touches. Returns the key.
     */
    fun <T : Fragment> showComposableFragment(
        clazz: Class<T>,
        args: Bundle? = null,
        tabScreen: TabScreen? = null,
        delayMillis: Long = 0L,
        clearBackstack: Boolean = false,
        animate: Boolean = true,
        setFrameLayoutClickable: Boolean = false,
        addToBackStack: Boolean = true,
        onFragmentCreated: (Fragment, LtkNavKey) -> Unit = { _, _ -> },
        onBack: (() -> Boolean)? = null,
        fragmentFactory: ((Fragment, LtkNavKey) -> Unit)? = null,
        modifier: Modifier? = null,
        isFullscreen: Boolean = true,
    ): LtkNavKey {
        // The selected tab is read now, not when a delayed show runs, so a tab switch during the
        // delay does not change where the key goes.
        val tab = tabScreen ?: TabScreen.appTabSelected
        // setFrameLayoutClickable acts before fragmentFactory runs, making the fragment view's
        // parent clickable so it consumes touches.
        val navKey = GenericFragmentNavKey(
            name = clazz.simpleName,
            onBack = onBack ?: { false },
            metadata = if (animate) fadeInFadeOutSpringy()
                else NavDisplay.transitionSpec { EnterTransition.None togetherWith ExitTransition.None },
            tabScreen = tab,
            clazz = clazz,
            arguments = args,
            onFragmentCreated = onFragmentCreated,
            onFragmentViewCreated = { fragment, key ->
                if (setFrameLayoutClickable) (fragment.view?.parent as? ViewGroup)?.isClickable = true
                fragmentFactory?.invoke(fragment, key)
            },
            modifier = modifier ?: Modifier.fillMaxSize(),
        )
        // A non-fullscreen key is returned untouched: no back stack change and no tab switch,
        // whatever clearBackstack, delayMillis or addToBackStack say.
        if (!isFullscreen) return navKey
        // Steps run in order: optional clear, optional removal of the current top key (tos), push,
        // then a tab switch only when the tab is not already selected.
        val show = {
            if (clearBackstack) TabScreen.clearTabBackstack(tab)
            if (!addToBackStack) tab.backstack.tos?.let { tab.backstack.remove(it.internalId) }
            tab.backstack.add(navKey)
            if (TabScreen.appTabSelected != tab) TabScreen.selectTab(tab)
        }
        // A delayed show is posted to the main looper, so the key is returned before it is on any
        // back stack; with delayMillis 0 or below the push happens at once on the calling thread.
        if (delayMillis > 0) Handler(Looper.getMainLooper()).postDelayed(show, delayMillis) else show()
        return navKey
    }

    /** [showComposableFragment] called on the fragment class. */
    fun <T : Fragment> Class<T>.showComposableFragment(
        args: Bundle? = null,
        tabScreen: TabScreen? = null,
    ): LtkNavKey = showComposableFragment(this, args, tabScreen)

    /** [showComposableFragment] for the fragment class given as the type argument. */
    inline fun <reified T : Fragment> showComposableFragment(
        args: Bundle? = null,
        noinline onFragmentCreated: (T, LtkNavKey) -> Unit = { _, _ -> },
    ): LtkNavKey = showComposableFragment(T::class.java, args, onFragmentCreated = { fragment, navKey ->
        onFragmentCreated(fragment as T, navKey)
    })

    /**
     * Calls [loadMore] each time the last item of the grid comes into view. An empty grid counts
     * as reaching the bottom.
     */
    @Composable
    fun LazyStaggeredGridState.OnBottomReached(loadMore: () -> Unit) {
        val gridState = this
        // Keyed on the state object; derivedStateOf re-reads layoutInfo on each layout but
        // notifies readers only when the Boolean flips.
        val reached by remember(gridState) {
            derivedStateOf {
                // No visible items yields true, so an empty grid asks for more at once.
                val last = gridState.layoutInfo.visibleItemsInfo.lastOrNull() ?: return@derivedStateOf true
                // With 20 items, item 19 last visible gives 19 >= 19, reached; with item 18 last
                // it is false.
                last.index >= gridState.layoutInfo.totalItemsCount - 1
            }
        }
        // rememberUpdatedState lets the effect call the newest loadMore without restarting when
        // only the lambda changes.
        val currentLoadMore by rememberUpdatedState(loadMore)
        // Keyed on reached, the effect reruns only when the value changes, so loadMore fires once
        // per arrival at the bottom; once new items load, reached turns false and the next arrival
        // fires again.
        LaunchedEffect(reached) {
            if (reached) currentLoadMore()
        }
    }
}
