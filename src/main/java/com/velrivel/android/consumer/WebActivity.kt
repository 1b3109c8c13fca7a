/*
 * Shows one web page inside the app, loaded either from a URL extra or from an HTML string extra,
 * under a toolbar whose title comes from another extra. onCreate inflates the view binding and
 * resolves the title. It then calls initToolbar, which styles the action bar and status bar with
 * Theme.navBarColor, and then prepareViewTheme, which configures the web view and starts the load.
 * All three steps share the binding field, which must be set before either helper runs. The up
 * arrow closes the screen with a cancelled result.
 */
package com.velrivel.android.consumer

import android.app.Activity
import android.app.ActivityManager
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.PersistableBundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.app.ActionBar
import androidx.core.content.res.ResourcesCompat

import com.velrivel.android.consumer.databinding.ActivityWebViewBinding
import com.velrivel.android.consumer.utils.AppWebViewClients
import com.velrivel.android.consumer.utils.Theme

/**
 * WebActivity shows the url or the html form data passed in the intent extras
 * in a web view, with the title passed in the extras.
 */
class WebActivity : BaseActivity() {
    /**
     * Text for toolbarTitle. It starts as the web_view string and is replaced by the "appbartitle"
     * extra when the intent carries extras.
     */
    private var actionBarTitle: String? = null
    /**
     * Assigned in onCreate before initToolbar and prepareViewTheme read it. Both helpers check it
     * for null before each use.
     */
    private var binding: ActivityWebViewBinding? = null
    /**
     * Adds nothing to the saved state. On recreation, onCreate rebuilds the title and the page
     * from the intent.
     */
    public override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before setContentView and before both helpers, which read its
        // toolbar and web view.
        binding = ActivityWebViewBinding.inflate(layoutInflater)
        setContentView(binding?.getRoot())
        actionBarTitle = getResources().getString(R.string.web_view)
        if (getIntent() != null && getIntent().getExtras() != null) {
            // The default argument covers extras that lack "appbartitle", so the title falls back
            // to the web_view string.
            actionBarTitle = getIntent().getExtras()!!
                    .getString("appbartitle", getResources().getString(R.string.web_view))
        }
        // The title must be resolved before this call, because initToolbar copies actionBarTitle
        // into toolbarTitle.
        initToolbar()
        prepareViewTheme()
    }

    // Configure the web view and load the url or html passed in the intent
    private fun prepareViewTheme() {
        if (binding != null && binding!!.contentWebView!=null && binding!!.contentWebView.webView != null) {
            // The web view client is given the lProgressBar view from the same binding.
            binding!!.contentWebView.webView.setWebViewClient(
                    AppWebViewClients(if (binding != null && binding!!.contentWebView != null) binding!!.contentWebView.lProgressBar else null)
            )
        }
        if (binding != null && binding!!.contentWebView  != null && binding!!.contentWebView.webView!= null && binding!!.contentWebView.webView.getSettings() != null) {
            // JavaScript and DOM storage are enabled for both the URL path and the HTML path,
            // before any load starts.
            binding!!.contentWebView.webView.getSettings().setJavaScriptEnabled(true)
        }
        if (binding != null && binding!!.contentWebView != null && binding!!.contentWebView.webView != null && binding!!.contentWebView.webView .getSettings() != null) {
            binding!!.contentWebView.webView.getSettings().setDomStorageEnabled(true)
        }
        // The URL extra takes priority: when both "webviewurl" and "webviewformdata" are present,
        // only the URL is loaded.
        if (getIntent() != null && getIntent()!!.hasExtra("webviewurl")) {
            val URL: String? = getIntent().getExtras()!!.getString("webviewurl")
            val uri: Uri.Builder = Uri.parse(URL).buildUpon().appendQueryParameter("intent", "in_app")
            val actualURL: Uri = uri.build()
            if (binding != null && binding!!.contentWebView != null && binding!!.contentWebView.webView != null) {
                binding!!.contentWebView.webView.loadUrl(actualURL.toString())
            }
        } else
            if (getIntent() != null && getIntent().hasExtra("webviewformdata")) {
                if (binding != null && binding!!.contentWebView != null && binding!!.contentWebView.webView != null && binding!!.contentWebView.webView .getSettings() != null) {
                    // These zoom and viewport settings apply only to the HTML path. They allow
                    // pinch zoom without on-screen buttons, use the page's own viewport width, and
                    // start zoomed out to fit the screen.
                    binding!!.contentWebView.webView.getSettings().setBuiltInZoomControls(true)
                }
                if (binding != null && binding!!.contentWebView != null && binding!!.contentWebView.webView != null && binding!!.contentWebView.webView .getSettings() != null) {
                    binding!!.contentWebView.webView.getSettings().setDisplayZoomControls(false)
                }
                if (binding != null && binding!!.contentWebView != null && binding!!.contentWebView.webView != null && binding!!.contentWebView.webView .getSettings() != null) {
                    binding!!.contentWebView.webView.getSettings().setUseWideViewPort(true)
                }
                if (binding != null && binding!!.contentWebView != null && binding!!.contentWebView.webView != null && binding!!.contentWebView.webView .getSettings() != null) {
                    binding!!.contentWebView.webView.getSettings().setLoadWithOverviewMode(true)
                }
                // The string is used as the page body with MIME type text/html and UTF-8. With a
                // null base URL, relative links resolve against about:blank. Nothing is loaded
                // when the extra is null.
                val encodedHtml: String? = getIntent().getExtras()!!.getString("webviewformdata")
                if (encodedHtml != null) {
                    if (binding != null && binding!!.contentWebView != null && binding!!.contentWebView.webView != null) {
                        binding!!.contentWebView.webView.loadDataWithBaseURL(
                                null,
                                encodedHtml,
                                "text/html", "UTF-8", null
                        )
                    }
                }
            }
    }

    //    Initialize toolbar
    private fun initToolbar() {
        // Makes the toolbar the support action bar, so getSupportActionBar below returns it.
        // Without a binding there is no action bar and the styling block is skipped.
        setSupportActionBar(binding?.toolbar)
        val actionBar: ActionBar? = getSupportActionBar()
        // The custom title view shows the text, and the built-in action bar title is hidden
        // further down, so the title does not appear twice.
        if (binding != null && binding!!.toolbarTitle != null) {
            binding!!.toolbarTitle.text = actionBarTitle
        }
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(ColorDrawable(Theme.navBarColor))
            // The arrow is tinted white with SRC_ATOP, so it keeps its shape and takes the color
            // on any bar background.
            val icon: BitmapDrawable? = ResourcesCompat.getDrawable(getResources(), R.mipmap.fp_icon_arrow_left, null) as BitmapDrawable?
            if (icon != null) {
                icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
            }
            actionBar.setHomeAsUpIndicator(icon)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowTitleEnabled(false)
        }
        // Set the status bar color
        setTaskDescription(ActivityManager.TaskDescription(null, null, -1))
        val windowContent: View? = findViewById(android.R.id.content)
        if (windowContent != null) {
            val window: Window = getWindow()
            // The translucent flag is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set,
            // because setStatusBarColor has effect only in that state.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.setStatusBarColor(Theme.navBarColor)
        }
    }

    // This method is used for creating menu items
    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflates menu_ph. Returning true makes the menu visible.
        getMenuInflater().inflate(R.menu.menu_ph, menu)
        return true
    }

    // this method is used for the clicks that are performed against menu options
    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val i = item.getItemId()
        // The home item is the up arrow. RESULT_CANCELED is set before finishing, so the caller's
        // onActivityResult sees a cancel. Other items go to the superclass.
        if (i == android.R.id.home) {
            setResult(Activity.RESULT_CANCELED)
            super@WebActivity.finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    public override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super@WebActivity.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
