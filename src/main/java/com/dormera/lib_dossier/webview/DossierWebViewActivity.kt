/*
 * Shows a web page in a WebView, driven by two extras. The type decides how data is used: only
 * type 0, which is also the default, loads data as a URL, and any other type loads nothing.
 * JavaScript is enabled, and the back key walks the page history before it closes the screen.
 */
package com.dormera.lib_dossier.webview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dormera.lib_common_ui.widget.JHToolbarView
import com.dormera.lib_dossier.R
import com.dormera.lib_scoring_tool.base.BaseNoBindingActivity

/**
 * Shows a web page: type 0 loads [data] as a URL. The toolbar takes the page's own title.
 */
class DossierWebViewActivity : BaseNoBindingActivity() {

    companion object {
        private const val EXTRA_TYPE = "type"
        private const val EXTRA_DATA = "data"

        fun start(context: Context, type: Int, data: String) {
            context.startActivity(
                Intent(context, DossierWebViewActivity::class.java)
                    .putExtra(EXTRA_TYPE, type)
                    .putExtra(EXTRA_DATA, data)
            )
        }
    }

    private lateinit var webView: WebView

    override fun layoutId(): Int = R.layout.do_activity_dossier_web_view

    override fun initActivity(savedInstanceState: Bundle?) {
        val toolbar = findViewById<JHToolbarView>(R.id.jh_toolbar_view)
        toolbar.setOnBack { finish() }
        webView = findViewById(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        // With a WebViewClient set, followed links open inside this view rather than being handed
        // to another app.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                // Empty titles are skipped, so the toolbar keeps its previous title.
                if (!title.isNullOrEmpty()) toolbar.setTitle(title)
            }
        }
        val data = intent.getStringExtra(EXTRA_DATA) ?: ""
        if (intent.getIntExtra(EXTRA_TYPE, 0) == 0) {
            webView.loadUrl(data)
        }
    }

    /**
     * Steps back through the WebView's history. Only when no history is left does back close the
     * screen.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }
}
