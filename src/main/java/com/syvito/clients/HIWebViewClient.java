/*
 * Decides where a link tapped in a web view goes: in-app listing or map links, audio files to the
 * shared player task, phone and mail links, local files left to the view, PDFs to an in-app
 * viewer, and everything else to an external browser. It also records the host of the first link
 * it could parse.
 */
package com.syvito.clients;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvito.android.DABWebViewHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HIWebViewClient extends WebViewClient {
	Activity activity;
	String stayon;
	URL lastURL;
	String title;

	public HIWebViewClient(Activity _activity) {
		activity = _activity;
	}

	public HIWebViewClient(Activity _activity, String _title) {
		activity = _activity;
		title = _title;
	}

	// Links of the form dam...://go/<mode>/<location_guid> open a listing or a map
	@Override
	public boolean shouldOverrideUrlLoading(WebView _webView, String _url) {
		URL url = null;
		try {
			try {
				// Custom schemes fail to parse here and leave url null, which only skips the PDF
				// check and the host record.
				url = new URL(_url);
			} catch (MalformedURLException e) {
			}

			Pattern damgo_rex = Pattern.compile("^dam[^:]*://go/([^/]*)/([^/]*)");
			Matcher damgo_match = damgo_rex.matcher(_url);
			// An unknown mode still returns true, so the link is consumed and nothing happens.
			if (damgo_match.find()) {
				String damgo_mode = damgo_match.group(1);
				String damgo_where = damgo_match.group(2);
				LogHelper.debug(true, this, "shouldOverrideUrlLoading", "damgo_mode=", damgo_mode, "damgo_where=",
						damgo_where);
				if (StringHelper.isSame(damgo_mode, "location")) {
					HIHelper.goListing(activity, HIHelper.getLocationByGUID(damgo_where), false);
					return (true);
				}
				if (StringHelper.isSame(damgo_mode, "map")) {
					HIHelper.goMap(activity, HIHelper.getLocationByGUID(damgo_where), false);
				}
				return (true);
			}

			// Matched against the whole URL, so a query string after the extension prevents the
			// match. Each tap starts or stops the shared player.
			if (_url.endsWith("mp3") || _url.endsWith("m4a")) {
				new HIMediaPlayerTask().execute(_url);
				return (true);
			}

			if (DABWebViewHelper.handleTel(activity, _webView, _url)) {
				return (true);
			}
			if (DABWebViewHelper.handleMailto(activity, _webView, _url)) {
				return (true);
			}

			if (DABWebViewHelper.isFile(activity, _webView, _url)) {
				return (false);
			}
			if (url != null) {
				String path = url.getPath().toLowerCase();
				if (StringHelper.endsWith(path, "pdf")) {
					// PDFs open inside the app through an online viewer, which receives the
					// original URL, encoded, as a parameter.
					String newURL = "http://docs.google.com/gview?embedded=true&url=" + Uri.encode(_url);
					HIHelper.goInternalWeb(activity, newURL, StringHelper
							.unnulled(title, path.replaceAll("^.*/", "")));
					return true;
				}
			}

			HIHelper.goExternalWeb(activity, _url);
			return (true);

		} finally {
			if (stayon == null && url != null) {
				stayon = url.getHost().replaceFirst("^(www|m)[.]", "");
				lastURL = url;
			}
		}
	}
}
