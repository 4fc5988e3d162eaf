/*
 * Shows the configured help center web page inside a fragment, with a progress bar while it loads.
 * onCreateView inflates the layout, then initViews looks up the web view and progress bar and
 * turns on DOM storage and JavaScript. After that, setupViews builds the language-specific URL,
 * starts loading it and shows the progress bar. A WebViewClient hides the bar when a page
 * finishes, so initViews must run before setupViews for either view to be set.
 */
package dk.velberel.bnet.menu.helpcenter

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceFragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import dk.velberel.bnet.R
import dk.velberel.bnet.api.ApplicationContext
import dk.velberel.bnet.api.Config
import dk.velberel.bnet.utils.LocaleUtils

class HelpCenterFragment : PreferenceFragment() {
    var mMainView: View? = null
    var mWebView: WebView? = null
    var mProgressBar: ProgressBar? = null

    companion object {
        fun newInstance(): HelpCenterFragment {
            return HelpCenterFragment()
        }
    }

    private fun initViews() {
        mWebView = mMainView?.findViewById(R.id.help_center_webview)
        mProgressBar = mMainView?.findViewById(R.id.help_center_progressbar)
        val webSettings = mWebView?.settings
        if (webSettings != null) {
            webSettings.domStorageEnabled = true
            webSettings.javaScriptEnabled = true
            webSettings.javaScriptCanOpenWindowsAutomatically = true
        }
    }

    private fun setProgressVisibility(visible: Boolean) {
       // Throws if the progress bar was not found in the inflated layout, so this needs initViews
       // to have run first.
       mProgressBar!!.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun setupViews() {
        val helpCenterUrl = Config.client_help_center_url
        // With an empty URL nothing is loaded and no client is set, so only the progress bar is
        // shown.
        if(!TextUtils.isEmpty(helpCenterUrl)) {
            val appLanguage: String = LocaleUtils.getAppLanguage(ApplicationContext.getAppContext())
            // The configured URL contains a placeholder for the app language
            val webUrl = helpCenterUrl.replace("[LANGUAGECODE]", appLanguage)
            mWebView?.settings?.javaScriptEnabled = true
            mWebView?.loadUrl(webUrl)
            mWebView?.setWebViewClient(object: WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    setProgressVisibility(false)
                }
            })
        }
        // Runs after loadUrl has started; the bar stays visible until onPageFinished hides it.
        setProgressVisibility(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mMainView = inflater.inflate(R.layout.fragment_help_center, container, false)
        initViews()
        setupViews()
        return mMainView
    }


}
