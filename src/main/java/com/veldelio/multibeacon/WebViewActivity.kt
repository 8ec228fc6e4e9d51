/*
 * Shows the privacy policy in a WebView, choosing a Chinese or English page through
 * LanguageUtil.isZh(). onCreate sets the layout and calls initToolbar. initToolbar sets a fixed
 * title and the bar styling, then calls initWebView, which assigns the lateinit webView that
 * onDestroy needs. The toolbar title never follows the page. Back is not routed through the page
 * history, so it leaves the screen.
 */
package com.veldelio.multibeacon

import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.veldelio.beaconset.R
import com.dorlarix.BeaconConf.tools.LanguageUtil

/**
 * Privacy policy WebView
 */
 class WebViewActivity : AppCompatActivity() {
    /**
     * Assigned in initWebView; onDestroy assumes onCreate has already run.
     */
    private lateinit var webView: WebView

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.detil_toolbar)
        // The title is fixed from resources. No WebChromeClient is set here, so page titles never
        // replace it.
        toolbar.title = resources.getText(R.string.privacy_policy)
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowTitleEnabled(false)
            toolbar.setNavigationOnClickListener { finish() }
        }
        // Transparent status bar, toolbar kept below it, navigation bar hidden; applied before the
        // page starts loading.
        ImmersionBar.with(this).titleBar(toolbar, true).transparentStatusBar().hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init()
        initWebView()
    }

    private fun initWebView() {
        webView = findViewById(R.id.wv_html)
        val ws = webView.settings
        ws.javaScriptEnabled = true
        ws.useWideViewPort = true
        ws.loadWithOverviewMode = true
        ws.setSupportZoom(true)
        ws.builtInZoomControls = true
        // A cached copy is used even when it is stale; the network is contacted only when nothing
        // is cached.
        ws.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK  //Cache.
        ws.allowFileAccess = true  //Settings allows access to files
        ws.javaScriptCanOpenWindowsAutomatically = true //Support by js opened window
        ws.loadsImagesAutomatically = true  //Support automatic load image
        ws.defaultTextEncodingName = "utf-8"  //Set code
        ws.domStorageEnabled =  true

        webView.webViewClient = UrlLoadingClient()
        // A Chinese locale gets the base path; every other language gets the en subpath.
        val url = if (LanguageUtil.isZh()) "https://docs.vendor.example/app-static/BeaconSET/"
        else "https://docs.vendor.example/app-static/BeaconSET/en/"
        webView.loadUrl(url)
    }

    /**
     * URL overwrite loading
     */
    private class UrlLoadingClient : WebViewClient() {
        /**
         * The nested class is not inner, so it holds no activity reference. Returning true after
         * loading in the same view keeps followed links inside this WebView.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            view?.loadUrl(url!!)
            return true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        initToolbar()
    }

    override fun onDestroy() {
        // Blanks the page and clears history, then detaches the view before destroy, as in
        // ICPWebViewActivity.
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        webView.clearHistory()
        (webView.getParent() as ViewGroup).removeView(webView)
        webView.destroy()
        super.onDestroy()
    }
}
