/*
 * Tests BrowserFragment inside the launched activity. Every test begins with the fragment already
 * loading a URL. It then makes the calls a device's WebView would make into the fragment's client,
 * key listener and chrome client. It checks the loads, the saved URLs, back handling and the
 * answers to file-chooser requests. ShadowFileChooserParams supplies parseResult, so the fragment
 * can turn an activity result into Uris under Robolectric.
 */
package com.altarel.marriage.wedding.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.altarel.marriage.wedding.app.ui.fragment.BrowserFragment

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/** Stand-in for the device's WebView provider, which Robolectric lacks: the picked file, or null. */
@Implements(WebChromeClient.FileChooserParams::class)
class ShadowFileChooserParams {
    companion object {
        /**
         * Returns a one-element array only for RESULT_OK with a data Uri. RESULT_CANCELED gives
         * null even when data carries a Uri, and so does a missing Uri.
         */
        @JvmStatic @Implementation
        fun parseResult(resultCode: Int, data: Intent?) = data?.data?.takeIf { resultCode == Activity.RESULT_OK }?.let { arrayOf(it) }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowFileChooserParams::class])
class BrowserFragmentTest {

    /**
     * JUnit builds a new test instance for each method, so every test gets its own activity,
     * already on BrowserFragment after init.
     */
    private val activity = launch()
    private val webView: WebView

    init {
        BrowserFragment.start(activity.findViewById(R.id.btn_sign_in), "https://example.org/")
        idle()
        // The WebView can be looked up only after idle, because the navigation transaction has to
        // run first.
        webView = activity.findViewById(R.id.web_view)
    }

    @Test
    fun startLoadsUrlWithSettings() {
        assertTrue(screen(activity) is BrowserFragment)
        assertEquals("https://example.org/", shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled && webView.settings.domStorageEnabled)
    }

    @Test
    fun followedAndFinishedPagesAreSaved() {
        // Calls the client the way a followed link would. The fragment loads the URL itself and
        // stores it under SAVED_URL.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "https://example.org/next")
        assertEquals("https://example.org/next", shadowOf(webView).lastLoadedUrl)
        val prefs = activity.getSharedPreferences("SP_WEBVIEW_PREFS", Context.MODE_PRIVATE)
        assertEquals("https://example.org/next", prefs.getString("SAVED_URL", null))
        // A finished page overwrites the URL that was saved when the link was followed.
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://example.org/last")
        assertEquals("https://example.org/last", prefs.getString("SAVED_URL", null))
    }

    @Test
    fun backKeyGoesBackOnlyWithHistory() {
        // Robolectric's WebView has no provider to hand keys on to the view's listener as a device's does.
        val onKey = ReflectionHelpers.getField<View.OnKeyListener>(ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener")
        // Each call sends a real back KeyEvent of the given action; the Boolean tells whether the
        // listener consumed it.
        val back = { action: Int -> onKey.onKey(webView, KeyEvent.KEYCODE_BACK, KeyEvent(action, KeyEvent.KEYCODE_BACK)) }
        // With no history, back is not consumed, so the activity would handle it.
        assertFalse(back(KeyEvent.ACTION_UP))
        shadowOf(webView).setCanGoBack(true)
        // Key-down is not consumed even with history; only the key-up goes back, so one press
        // means one goBack.
        assertFalse(back(KeyEvent.ACTION_DOWN))
        assertTrue(back(KeyEvent.ACTION_UP))
        idle()
        assertEquals(1, shadowOf(webView).goBackInvocations)
    }

    /**
     * Records each callback answer in order, as a list of Uris or null.
     */
    private val answers = mutableListOf<List<Uri>?>()

    /**
     * Returns true when the fragment launched a picker for the request. The params' createIntent
     * gives a GET_CONTENT intent for any type.
     */
    private fun showFileChooser() = shadowOf(webView).webChromeClient.onShowFileChooser(
        webView,
        { answers.add(it?.toList()) },
        object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("*/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
        }
    )

    /**
     * nextStartedActivityForResult removes the launch it returns, so each call answers the oldest
     * launch not yet answered.
     */
    private fun deliverFile(resultCode: Int, data: Intent?) =
        shadowOf(activity).run { receiveResult(nextStartedActivityForResult.intent, resultCode, data) }

    @Test
    fun fileChooserAnswersEachRequestOnce() {
        val picked = Uri.parse("content://files/1")
        assertTrue(showFileChooser())
        deliverFile(Activity.RESULT_OK, Intent().setData(picked))
        assertTrue(showFileChooser())
        assertTrue(showFileChooser())
        // Results pair with launches in order. This cancel reuses the second launch's intent, yet
        // the still-pending third request is what receives null.
        deliverFile(Activity.RESULT_CANCELED, null)
        deliverFile(Activity.RESULT_OK, Intent().setData(picked))
        // The pending request is answered null before it is replaced; a late result is dropped.
        assertEquals(listOf(listOf(picked), null, null), answers)

        // With checkActivities on, starting an intent that no activity resolves throws. The
        // fragment then declines the request, shows a toast and returns false.
        shadowOf(activity.application).checkActivities(true)
        assertFalse(showFileChooser())
        assertEquals("Cannot open file chooser", ShadowToast.getTextOfLatestToast())
    }
}
