/*
 * Hosts a WebView that loads the login page and hands the session token back to the activity that
 * started it. The client watches loaded resources; once a URL containing the auth2 marker loads,
 * it shows the page, sets hasLoaded and arms shouldDoubleFetch. While armed, each navigation is
 * also sent as a SessionTokenRequest through the shared Volley queue. A 204 reply returns its
 * X-SessionToken header under the "token" extra with RESULT_OK. A failed request shows a toast and
 * finishes without a result. initViews must run before handleWebLoading, because the loader and
 * its client use the view fields.
 */
package dk.velberel.bnet.activities.login;

import common.util.debug.log.DebugLogger;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.api.requests.SessionTokenRequest;

import java.io.UnsupportedEncodingException;

public class NemIdActivity extends AppCompatActivity
{
	/**
	 * Per-attempt timeout in milliseconds for session-token requests. It is used with
	 * RETRY_AMOUNT, and the backoff multiplier is 1.0, so every retry waits the same 50 s.
	 */
	public static final int TIMEOUT_MS = 50000;
	public static final int RETRY_AMOUNT = 5;
	public static final int GET_TIMEOUT_MS = 50000;
	public static final int GET_RETRY_AMOUNT = 5;
	public final String url = "https://api.municipality.example/auth/nemlogon";

	public final String userAgent = "NemDialogApp/0.4 (Foobar)";
	public static final String TAG = "nem_id";

	public WebView webView;
	public WebViewClient webViewClient;
	public boolean shouldDoubleFetch = false;
	public AsyncTask<Void, Void, Void> task;
	public boolean hasLoaded = false;
	public ProgressBar spinner;
	public TextView text;
	public CookieManager cookieManager;

	/**
	 * Runs from onDestroy to wipe form data, history, cache and all cookies. The next login
	 * therefore starts with no session left over. This depends on handleWebLoading having set
	 * cookieManager, which onCreate ensures.
	 */
	private void clearWeb()
	{
		webView.stopLoading();
		webView.clearFormData();
		webView.clearHistory();
		webView.clearCache(true);
		cookieManager.removeAllCookie();
	}

	/**
	 * Resets the armed flag and starts the load. The cookie setup that follows runs in the same
	 * call, before the page can request anything.
	 */
	private void handleWebLoading()
	{
		webView.setWebViewClient(getWebViewClient());

		shouldDoubleFetch = false;
		webView.clearCache(true);
		webView.loadUrl(url);
		CookieSyncManager.createInstance(NemIdActivity.this);
		cookieManager = CookieManager.getInstance();
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		cookieManager.setAcceptCookie(true);

		// setAcceptThirdPartyCookies exists only from API 21, so older devices skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			cookieManager.setAcceptThirdPartyCookies(webView, true);
	}

	private void hideSpinnerAndShowWebView()
	{
		webView.setVisibility(View.VISIBLE);
		spinner.setVisibility(View.GONE);
		text.setVisibility(View.GONE);
	}

	private void initViews()
	{
		webView = findViewById(R.id.activity_nem_id_webview);
		spinner = findViewById(R.id.activity_nem_id_spinner);
		text = findViewById(R.id.activity_nem_id_text);
	}

	/**
	 * Builds the client lazily and reuses the same instance on every reload, so hasLoaded and
	 * shouldDoubleFetch keep their state across reloads.
	 */
	public WebViewClient getWebViewClient()
	{
		if (webViewClient == null)
		{
			webViewClient = new WebViewClient()
			{
				@Override
				public void onLoadResource(WebView view, String url)
				{
					String message = "Resource url: " + url;
					if (url.contains("https://applet.danid.dk/auth2"))
					{
						hideSpinnerAndShowWebView();
						hasLoaded = true;
						shouldDoubleFetch = true;
					}

					super.onLoadResource(view, url);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String strCurrentPage)
				{
					DebugLogger.log("NIA url: ", strCurrentPage);
					if (!shouldDoubleFetch)
						return false;

					Request<SessionTokenRequest.SessionTokenObject> request = new SessionTokenRequest(strCurrentPage,
						new Response.ErrorListener()
						{
							@Override
							public void onErrorResponse(VolleyError error)
							{
								// The body is decoded only for logging. It exists only when the
								// server answered; timeouts have no networkResponse.
								String body = null;
								final NetworkResponse response = error.networkResponse;
								if (response != null && response.data != null)
								{
									try
									{
										body = new String(response.data, "UTF-8");
									}
									catch (UnsupportedEncodingException e)
									{
										e.printStackTrace();
									}
								}

								DebugLogger.log("Error: ", body);
								Toast.makeText(NemIdActivity.this, getString(R.string.general_error), Toast.LENGTH_SHORT).show();
								finish();
							}
						}, new Response.Listener<SessionTokenRequest.SessionTokenObject>()
						{
							@Override
							public void onResponse(SessionTokenRequest.SessionTokenObject response)
							{
								// Only a 204 finishes the activity; any other success status is
								// ignored and the page stays open.
								if (response.statusCode == 204)
								{
									String token = response.headers.get("X-SessionToken");
									Intent i = new Intent();
									i.putExtra("token", token);
									setResult(Activity.RESULT_OK, i);
									finish();
								}
							}
						});

					request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, RETRY_AMOUNT, 1.0f));
					VolleySingleton.getInstance().getRequestQueue().add(request);

					// Lower-cases both sides, so the match on "unattendedtoken" and "logonid"
					// ignores case. Returning true on a match stops the WebView from loading that
					// URL while the request runs.
					boolean urlIsLoginRelatedButNotAuthToken = strCurrentPage.toLowerCase().contains("UnattendedToken".toLowerCase()) && strCurrentPage.toLowerCase().contains("logonid");

					// Hide the web view when it is parsing tokens
					if (urlIsLoginRelatedButNotAuthToken)
					{
						webView.setVisibility(View.GONE);
						return true;
					}

					//else -> let the web view handle loading the url
					return false;
				}
			};
		}

		return webViewClient;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nem_id);
		initViews();

		handleWebLoading();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		clearWeb();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Stops the page while the activity is hidden. task is cancelled only if it was ever set
		// and is not already cancelled.
		webView.stopLoading();
		if (task != null && !task.isCancelled())
			task.cancel(true);
	}

	@Override
	public void onResume()
	{
		// Reloads on every resume until the marker resource has been seen, including the first
		// resume right after onCreate.
		if (!hasLoaded)
			handleWebLoading();

		super.onResume();
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}
}
