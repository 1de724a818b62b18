/*
 * Plays or stops one audio stream from a URL on a background thread, toggling on each run. The
 * player and its state are static fields, so each new task sees the player started by earlier
 * ones. A run while idle builds and prepares a player, a run while starting only asks the user to
 * wait, and a run while playing stops it. Playlist URLs are first resolved to the stream they
 * name. Status text reaches the user as a short toast through progress updates.
 */
package com.syvito.clients;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.syvito.android.DAB;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HIMediaPlayerTask extends AsyncTask<String, String, Void> implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	/**
	 * Static so that a later task can stop the player an earlier task started; null whenever
	 * nothing is playing.
	 */
	private static MediaPlayer mediaPlayer = null;
	private static PlayerState playerState = PlayerState.NotRunning;
	private Toast toast;

	enum PlayerState {
		NotRunning, Starting, Running
	}

	public HIMediaPlayerTask() {
		toast = Toast.makeText(DAB.context, "", Toast.LENGTH_SHORT);
	}

	/**
	 * Only the first URL is used, and an empty argument list does nothing. A URL containing .pls
	 * or .m3u is resolved first, and a null result puts the state back to NotRunning.
	 */
	@Override
	protected synchronized Void doInBackground(String... _urls) {
		if (_urls.length != 0) {
			String url = _urls[0];
			switch (playerState) {
			case NotRunning:
				publishProgress("Starting audio");
				playerState = PlayerState.Starting;
				if (url != null && (url.indexOf(".pls") > -1 || url.indexOf(".m3u") > -1)) {
					publishProgress("Finding stream");
					url = parseWrapper(url);
				}
				if (url == null) {
					publishProgress("Sorry, cannot find audio");
					playerState = PlayerState.NotRunning;
					break;
				}
				try {
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setDataSource(DAB.context, Uri.parse(url));
					mediaPlayer.setOnPreparedListener(this);
					mediaPlayer.setOnCompletionListener(this);
					mediaPlayer.setOnErrorListener(this);
					// prepare() blocks this background thread until the source is ready; if it
					// throws, onCompletion tears down the half-built player and resets the state.
					mediaPlayer.prepare();
				} catch (IOException e) {
					publishProgress("An unexpected error happened");
					onCompletion(mediaPlayer);
				}
				break;
			case Starting:
				publishProgress("Please wait a second");
				break;
			case Running:
				// A run while playing acts as a stop.
				onCompletion(mediaPlayer);
				break;
			}
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(String... messages) {
		for (String message : messages) {
			toast.setText(message);
			toast.show();
			// only the first message is shown
			break;
		}
	}

	@Override
	protected void onPostExecute(Void result) {
	}

	@Override
	public void onPrepared(MediaPlayer _mediaPlayer) {
		if (mediaPlayer == null) {
			playerState = PlayerState.NotRunning;
		}
		else {
			publishProgress("Starting stream");
			mediaPlayer.start();
			playerState = PlayerState.Running;
		}
	}

	/**
	 * Also called directly for the stop and failure paths. Errors from stop and release are
	 * swallowed so that the fields are always reset afterwards.
	 */
	@Override
	public void onCompletion(MediaPlayer _mediaPlayer) {
		if (mediaPlayer != null) {
			publishProgress("Stopping stream");
			try {
				mediaPlayer.stop();
			} catch (Exception e) {
			}
			try {
				mediaPlayer.release();
			} catch (Exception e) {
			}
		}
		publishProgress("Stopped audio");
		mediaPlayer = null;
		playerState = PlayerState.NotRunning;
	}

	@Override
	public boolean onError(MediaPlayer _mediaPlayer, int _what, int _extra) {
		if (_what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
			publishProgress("The media player died - try again");
		}
		else {
			publishProgress("The media player died with an unknown error");
		}
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (Exception e) {
			}
			try {
				mediaPlayer.release();
			} catch (Exception e) {
			}
		}
		mediaPlayer = null;
		playerState = PlayerState.NotRunning;
		return false;
	}

	// Reads a .pls/.m3u playlist and returns the first stream URL found in it
	private String parseWrapper(String _playlistURL) {

		String url = null;
		HttpURLConnection con = null;
		InputStream is = null;
		BufferedReader br = null;

		try {
			URL urlPage = new URL(_playlistURL);
			con = (HttpURLConnection) urlPage.openConnection();
			is = con.getInputStream();
			br = new BufferedReader(new InputStreamReader(is));

			String s;
			int pos;
			while ((s = br.readLine()) != null) {
				if ((pos = s.indexOf("http")) != -1) {
					url = s.substring(pos).replaceAll("\\s*$", "");
					break;
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (con != null) {
				try {
					con.disconnect();
				} catch (Exception e) {
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
		return url;
	}

}
