/*
 * Hosts a WebView that loads the URL from its navigation arguments, saves each visited page to
 * private preferences, sends back presses through WebView history and answers page file-upload
 * requests. MyWebChromeClient stores the page's file callback in mUploadMessage and opens a
 * chooser, and onActivityResult passes the parsed result to that callback and clears it, so at
 * most one request waits at a time.
 */
package com.altarel.marriage.wedding.app.ui.fragment

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController

import com.altarel.marriage.wedding.app.R

class BrowserFragment : Fragment(R.layout.fragment_browser) {

    companion object {

        private const val URL = "url"

        /**
         * Requires a view inside a NavHost; the URL travels under the URL key that onViewCreated
         * reads.
         */
        fun start(view: View, urlToOpen: String) {
            val bundle = bundleOf(URL to urlToOpen)
            view.findNavController().navigate(
                R.id.actionToBrowser,
                bundle
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initWebView()

        // Without arguments nothing is loaded; initWebView runs first so the clients and settings
        // apply to this load.
        arguments?.let {
            val url = it.getString(URL)
            view.findViewById<WebView>(R.id.web_view).loadUrl(url)
        }
    }

    /**
     * Back presses arrive as message 1 from the key listener and run goBack on a later pass of the
     * looper.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                webViewGoBack()
            }
        }
    }

    private fun webViewGoBack() {
        requireView().findViewById<WebView>(R.id.web_view).goBack()
    }

    private fun initWebView() {
        val webView = requireView().findViewById<WebView>(R.id.web_view)

        webView.webViewClient = object : WebViewClient() {
            // Each link saves the URL and loads it explicitly in the same WebView.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                saveUrl(url)
                view.loadUrl(url)
                return false
            }

            override fun onPageFinished(view: WebView, url: String) {
                saveUrl(url)
            }

            // Saving here and in onPageFinished keeps SAVED_URL at the latest entry.
            override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                super.doUpdateVisitedHistory(view, url, isReload)
                saveUrl(url)
            }
        }

        webView.settings?.apply {
            @SuppressLint("SetJavaScriptEnabled")
            javaScriptEnabled = true

            domStorageEnabled = true
            allowUniversalAccessFromFileURLs = false
            allowFileAccessFromFileURLs = false

            allowFileAccess = true
            setAppCacheEnabled(true)
            setAppCachePath(context?.cacheDir?.path)
            cacheMode =
                WebSettings.LOAD_DEFAULT
        }

        webView.webChromeClient = MyWebChromeClient(this)
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        // Only a key release with history to go back to is consumed; otherwise false lets the host
        // handle the back key, for example by leaving the screen.
        webView.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && webView.canGoBack()) {
                handler.sendEmptyMessage(1)
                true
            } else {
                false
            }
        }
    }

    /**
     * Writes to the same preference file as MainActivity; a detached fragment has no context, so
     * the write is skipped.
     */
    fun saveUrl(url: String?) {
        val sharedPref: SharedPreferences? = context?.getSharedPreferences("SP_WEBVIEW_PREFS", Context.MODE_PRIVATE)
        val editor = sharedPref?.edit()
        editor?.putString(
            "SAVED_URL",
            url
        )
        editor?.apply()
        editor?.commit()
    }

    val REQUEST_SELECT_FILE = 42
    private var mUploadMessage: ValueCallback<Array<Uri>>? = null
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_SELECT_FILE) {
            // A result with no pending callback is ignored.
            if (mUploadMessage == null) return
            mUploadMessage?.onReceiveValue(
                WebChromeClient.FileChooserParams.parseResult(
                    resultCode,
                    data
                )
            )
            // Cleared so a later chooser does not answer a callback twice.
            mUploadMessage = null
        }
    }

    class MyWebChromeClient(val browserFragment: BrowserFragment) : WebChromeClient() {
        override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: WebChromeClient.FileChooserParams
        ): Boolean {
            // A still-pending callback is answered with null first, so the earlier page request is
            // cancelled rather than left waiting.
            if (browserFragment.mUploadMessage != null) {
                browserFragment.mUploadMessage?.onReceiveValue(null)
                browserFragment.mUploadMessage = null
            }
            browserFragment.mUploadMessage = filePathCallback
            val intent: Intent? = fileChooserParams.createIntent()
            try {
                browserFragment.startActivityForResult(intent, browserFragment.REQUEST_SELECT_FILE)
            } catch (e: ActivityNotFoundException) {
                // With no app to pick files the callback is dropped and false tells the WebView no
                // chooser was shown.
                browserFragment.mUploadMessage = null
                Toast.makeText(browserFragment.context, "Cannot open file chooser", Toast.LENGTH_LONG)
                    .show()
                return false
            }
            return true
        }
    }
}
