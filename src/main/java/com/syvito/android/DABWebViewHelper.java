package com.syvito.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.syvito.helper.StringHelper;

/**
 * Link handling for the app's web views: phone and e-mail links go to the dialler and the mail
 * app, local files stay in the web view.
 */
public class DABWebViewHelper {

	/**
	 * A "tel:" link opens the dialler with the number; true when the link was handled.
	 */
	public static boolean handleTel(Activity _activity, WebView _webView, String _url) {
		if (StringHelper.startsWith(_url, "tel:")) {
			_activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(_url)));
			return true;
		}
		return false;
	}

	/**
	 * A "mailto:" link opens the mail app; true when the link was handled.
	 */
	public static boolean handleMailto(Activity _activity, WebView _webView, String _url) {
		if (StringHelper.startsWith(_url, "mailto:")) {
			_activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(_url)));
			return true;
		}
		return false;
	}

	/**
	 * Whether the url is a local file ("file:" url or a plain path).
	 */
	public static boolean isFile(Activity _activity, WebView _webView, String _url) {
		return StringHelper.startsWith(_url, "file:") || StringHelper.startsWith(_url, "/");
	}
}
