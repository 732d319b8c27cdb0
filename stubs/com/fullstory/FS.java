// Stand-in for the FullStory Android SDK's FS class (session recording service, not available
// here). It records and sends nothing. The hooks that stand for a plain Android call
// (Resources_*, bitmap_*, setWebViewClient, log_*, uncaught handler) make that plain call.
package com.fullstory;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import java.util.Map;

import okhttp3.OkHttpClient;

public final class FS {
    private FS() {
    }

    /** A page handed to FS.page; nothing is recorded when it starts. */
    public static final class Page {
        Page() {
        }

        public void start() {
        }
    }

    public static void init(Context application, Context base) {
    }

    public static void setReadyListener(FSOnReadyListener listener) {
        // No session is ever recorded here, so the listener is never called.
    }

    public static void identify(String uid, Map<String, ?> userVars) {
    }

    public static void setUserVars(Map<String, ?> userVars) {
    }

    public static void anonymize() {
    }

    public static Page page(String name, Map<String, ?> properties) {
        return new Page();
    }

    public static void event(String name, Map<String, ?> properties) {
    }

    public static void addClass(View view, String className) {
    }

    public static void mask(View view) {
    }

    public static void unmask(View view) {
    }

    public static void exclude(View view) {
    }

    public static void trackWebView(WebView webView) {
    }

    public static void okhttp_addInterceptors(OkHttpClient.Builder builder) {
    }

    public static void setWebViewClient(WebView webView, WebViewClient client) {
        webView.setWebViewClient(client);
    }

    public static void Resources_setImageResource(ImageView view, int resId) {
        view.setImageResource(resId);
    }

    public static Drawable Resources_getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }

    @SuppressWarnings("deprecation")
    public static Drawable Resources_getDrawable(Resources resources, int resId) {
        return resources.getDrawable(resId);
    }

    public static void bitmap_recycle(Bitmap bitmap) {
        bitmap.recycle();
    }

    public static boolean bitmap_isRecycled(Bitmap bitmap) {
        return bitmap.isRecycled();
    }

    public static boolean isRecordingDraw(Drawable drawable, Canvas canvas) {
        return false;
    }

    public static Thread.UncaughtExceptionHandler getDefaultUncaughtExceptionHandler() {
        return Thread.getDefaultUncaughtExceptionHandler();
    }

    public static void setDefaultUncaughtExceptionHandler(Thread.UncaughtExceptionHandler handler) {
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    public static int log_d(String tag, String message) {
        return Log.d(tag, message);
    }

    public static int log_e(String tag, String message) {
        return Log.e(tag, message);
    }

    public static int log_e(String tag, String message, Throwable t) {
        return Log.e(tag, message, t);
    }
}
