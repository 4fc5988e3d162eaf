/*
 * Returns a WebView with JavaScript enabled that loads the address from the serializable "Uri"
 * argument. A plain WebViewClient makes followed links load inside this view rather than in a
 * browser.
 */
package dk.velberel.bnet.fragments.nemplads;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/**
 * Shows the web page whose address is the "Uri" argument.
 */
public class WebContentFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // The argument is read as a Serializable and cast, so it must be stored as a String.
        webView.loadUrl((String) getArguments().getSerializable("Uri"));
        return webView;
    }
}
