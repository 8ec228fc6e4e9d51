/*
 * Shows a fixed registration page in a full-screen WebView under a toolbar that takes each page's
 * title. onCreate sets the layout and calls initToolbar, which sets up the toolbar and then calls
 * initWebView, so both lateinit fields are assigned before any later callback reads them. Link
 * clicks load inside the same WebView. Back steps through the WebView history first. onDestroy
 * detaches and destroys the WebView.
 */
package com.veldelio.multibeacon

import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.veldelio.beaconset.R

/**
 * ICP webview entrance
 */
class ICPWebViewActivity : AppCompatActivity() {

    /**
     * Assigned in initWebView; onBackPressed and onDestroy read it, so they depend on onCreate
     * having run.
     */
    private lateinit var webView : WebView
    /**
     * Kept as a field because TitleWebChromeClient writes page titles into it after loads finish.
     */
    private lateinit var toolbar : Toolbar

    private val icpUrl = "http://beian.miit.gov.cn/"

    private fun initToolbar() {
        toolbar = findViewById(R.id.detil_toolbar)
        // Starts blank until onReceivedTitle supplies the loaded page's title.
        toolbar.title = ""
        toolbar.setTitleTextColor(resources.getColor(R.color.white))
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowTitleEnabled(false)
            // The navigation icon closes the screen outright, unlike Back, which walks the page
            // history first.
            toolbar.setNavigationOnClickListener { finish() }
        }
        // Runs after the toolbar is assigned, so title callbacks from the load always find it set.
        initWebView()

        // Makes the status bar transparent, keeps the toolbar clear of it, and hides the
        // navigation bar.
        ImmersionBar.with(this).titleBar(toolbar, true).transparentStatusBar().hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init()
    }

    private fun initWebView() {
        webView = findViewById(R.id.wv_html)
        val webSetting = webView.settings
        webSetting.useWideViewPort = true // Use wide viewport
        webSetting.javaScriptEnabled = true //Open javascript
        webSetting.domStorageEnabled = true //open DOM storage API
        webSetting.allowFileAccess = false //Do not allow file access
        webSetting.allowContentAccess = true
        webSetting.javaScriptCanOpenWindowsAutomatically = true
        webSetting.mediaPlaybackRequiresUserGesture = false //Enable automatic video playback
        webSetting.loadWithOverviewMode = true  //Zoom out if the content width is greater than the width of WebView
        webSetting.builtInZoomControls = true
        webSetting.displayZoomControls = false //Do not display zoom controls

        WebView.setWebContentsDebuggingEnabled(true)
        webSetting.allowFileAccessFromFileURLs = false
        webSetting.allowUniversalAccessFromFileURLs = false
        webView.loadUrl(icpUrl)
        webView.isDrawingCacheEnabled = true
        webView.webViewClient = UrlRedirectClient()
        webView.webChromeClient = TitleWebChromeClient()
    }

    private inner class UrlRedirectClient: WebViewClient() {

        /**
         * Loading the URL here and returning true keeps every followed link in this WebView rather
         * than passing it to another app.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            view?.loadUrl(url!!)
            return true
        }
    }

    private inner class TitleWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
        }

        /**
         * Replaces the toolbar title with each page's title, so the title follows navigation.
         */
        override fun onReceivedTitle(view: WebView?, title: String?) {
            toolbar.title = title
        }
    }


    /**
     * Goes back one page while history exists; only at the first page does Back close the
     * activity.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        initToolbar()
    }


    override fun onDestroy() {
        // Loads a blank page and clears history, then removes the view from its parent before
        // destroy. The cast assumes the WebView is still attached to a ViewGroup.
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        webView.clearHistory()
        (webView.getParent() as ViewGroup).removeView(webView)
        webView.destroy()

        super.onDestroy()
    }
}
