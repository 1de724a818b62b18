package com.syvito.android;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvito.common.Location;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.io.IOException;

/**
 * The "About" tab of a location: its content page (the content url, else its content). Audio
 * links in the page play in a player that lasts until clearMediaPlayer, so the audio goes on
 * while the user looks at the other tabs.
 */
public class ActivityLocationDetail extends Activity {

	private static MediaPlayer mediaPlayer = null;

	/**
	 * Stops and releases the player, if one is playing.
	 */
	public static void clearMediaPlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DAB.createIfNeeded(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_detail);

		Location location = AbstractTab.getCurrentTab().getLocation();
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView _webView, String _url) {
				if (DABWebViewHelper.handleTel(ActivityLocationDetail.this, _webView, _url)) {
					return true;
				}
				if (DABWebViewHelper.handleMailto(ActivityLocationDetail.this, _webView, _url)) {
					return true;
				}
				if (StringHelper.endsWith(_url, ".mp3") || StringHelper.endsWith(_url, ".m4a")) {
					playAudio(_url);
					return true;
				}
				return false;
			}
		});

		String url = location.getContentURL();
		if (url != null) {
			webView.loadUrl(url);
		} else {
			webView.loadDataWithBaseURL(null, location.getContent(), "text/html", "utf-8", null);
		}
	}

	/**
	 * Replaces what is playing with the audio at _url, which starts once it is prepared.
	 */
	private void playAudio(String _url) {
		clearMediaPlayer();
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(this, Uri.parse(_url));
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer _mediaPlayer) {
					_mediaPlayer.start();
				}
			});
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			LogHelper.error(true, this, "playAudio", "cannot play", "url=", _url, e);
			clearMediaPlayer();
		}
	}
}
