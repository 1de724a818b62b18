/*
 * Loads the photos url of the location the current tab has reached into a web view, whose followed
 * links stay in that view.
 */
package com.syvito.android;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The "Photos" tab of a location: its photos page.
 */
public class ActivityLocationPhotos extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DAB.createIfNeeded(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_photos);

		WebView webView = (WebView) findViewById(R.id.webview);
		webView.setWebViewClient(new WebViewClient());
		// The current tab must already have a location set before this screen opens.
		webView.loadUrl(AbstractTab.getCurrentTab().getLocation().getPhotosURL());
	}
}
