package com.velrivel.android.consumer

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import java.net.URLEncoder

/**
 * A page in the app: a link (titled with its label), or a hosted payment page, opened with a GET or by posting the
 * form data. Reaching the return URL ends the screen with RESULT_OK (the page's "error" parameter as
 * webviewerrorerror, the caller's webviewacculynkintent echoed); reaching the cancel URL ends it with RESULT_CANCELED.
 */
class WebViewActivity : BaseActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        title = intent.getStringExtra("mobileurl.label") ?: ""
        val webView = findViewById<WebView>(R.id.web_view)!!
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            // Returning true stops the WebView from loading the return or cancel URL, since the
            // screen is already finishing; any other URL loads as usual.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest) = reached(request.url.toString())

            // Also checked here because shouldOverrideUrlLoading is not called for every load,
            // such as the first one started below with loadUrl or postUrl.
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                reached(url)
            }
        }
        // With no URL there is nothing to show, so the screen closes at once and the caller gets
        // the default RESULT_CANCELED.
        val url = intent.getStringExtra("webviewurl") ?: return finish()
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val form = intent.getSerializableExtra("webviewformdata") as? Map<String, Any?>
        if (form.isNullOrEmpty()) {
            webView.loadUrl(url)
        } else {
            // Form-encoded body, e.g. {amount=5, note=a b} gives "amount=5&note=a+b"; a null value
            // is sent as an empty string.
            val body = form.entries.joinToString("&") { URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value?.toString() ?: "", "UTF-8") }
            webView.postUrl(url, body.toByteArray())
        }
    }

    /** Ends the screen at the return or cancel URL; true when it did. */
    private fun reached(url: String): Boolean {
        val returnUrl = intent.getStringExtra("webviewreturnurl")
        val cancelUrl = intent.getStringExtra("webviewcancelurl")
        // This is a prefix match, so the return URL still counts when it carries a query string
        // such as "?error=...".
        if (!returnUrl.isNullOrEmpty() && url.startsWith(returnUrl)) {
            val data = Intent().putExtra("webviewacculynkintent", intent.getStringExtra("webviewacculynkintent"))
            Uri.parse(url).getQueryParameter("error")?.let { data.putExtra("webviewerrorerror", it) }
            setResult(RESULT_OK, data)
        } else if (!cancelUrl.isNullOrEmpty() && url.startsWith(cancelUrl)) {
            setResult(RESULT_CANCELED)
        } else {
            return false
        }
        finish()
        return true
    }
}
