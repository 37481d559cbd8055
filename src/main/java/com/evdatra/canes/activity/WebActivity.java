package com.evdatra.canes.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdatra.canes.R;
import com.evdatra.canes.util.TextUtility;

/**
 * Shows a web page inside the app, under the title bar.<br>
 * Extras: KEY_TITLE (the title) and KEY_URL (the page). Callers may pass a null URL (for example
 * before the home list has loaded); then the page stays empty.
 */
public class WebActivity extends BaseActivity {

	public static final String KEY_TITLE = "KEY_TITLE";
	public static final String KEY_URL = "KEY_URL";

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		setTitle(getIntent().getStringExtra(KEY_TITLE));
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Links open in this view, not in an outside browser.
		mWebView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra(KEY_URL);
		if (!TextUtility.isEmpty(url)) {
			mWebView.loadUrl(url);
		}
	}
}
