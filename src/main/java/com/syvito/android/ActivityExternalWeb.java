package com.syvito.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The in-app web screen: shows the page at the url it is started with and follows the page's
 * links in place; phone and e-mail links go to the dialler and the mail app.
 */
public class ActivityExternalWeb extends Activity {

	static final String IKEY_URL = "ActivityExternalWeb.url";

	public static void startActivityExternalWeb(Activity _current, String _url) {
		Intent intent = new Intent();
		intent.setClass(_current, ActivityExternalWeb.class);
		intent.putExtra(IKEY_URL, _url);
		_current.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DAB.createIfNeeded(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.external_web);

		WebView webView = (WebView) findViewById(R.id.webview);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView _webView, String _url) {
				return DABWebViewHelper.handleTel(ActivityExternalWeb.this, _webView, _url)
						|| DABWebViewHelper.handleMailto(ActivityExternalWeb.this, _webView, _url);
			}
		});
		webView.loadUrl(getIntent().getStringExtra(IKEY_URL));
	}
}
