/*
 * Shows one feed entry as an HTML page in a WebView and routes taps on its links. Media links in
 * the page open the audio bar, the video player or the map; any other link goes to an outside
 * viewer. onCreate reads the feed and entry URLs, looks the entry up in the feed store, wraps its
 * formatted body in the section's optional CSS and JavaScript, and loads the result with the
 * entry's link as base URL. The audio client is created on the first audio tap and shared by the
 * bar's controls, closeAudio and onDestroy. An ad view is added only once an ad update succeeds,
 * and onDestroy removes it.
 */
package com.cyvotia.app520845.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.cyvotia.app520845.R;
import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.ads.IAdUpdateCallback;
import com.cyvotia.app520845.config.Section;
import com.cyvotia.app520845.error.ErrorHandler;
import com.cyvotia.app520845.feed.FeedFormatter;
import com.cyvotia.app520845.feed.IFeedStore;
import com.cyvotia.app520845.feed.components.Entity;
import com.cyvotia.app520845.feed.components.Feed;
import com.cyvotia.app520845.media.audio.AudioService;
import com.cyvotia.app520845.media.audio.AudioServiceClient;
import com.cyvotia.app520845.media.audio.IAudioServiceClientCallback;
import com.cyvotia.app520845.socialize.SocializeUtils;
import com.cyvotia.app520845.systems.LogSystem;
import com.cyvotia.app520845.util.DialogUtils;
import com.cyvotia.app520845.util.StringUtils;

/**
 * Page of one feed entry; expects "url" (the feed) and "entry_url" extras, "caption" is optional.
 */
public class WebViewActivity extends BaseActivity {

	/**
	 * Keys the feed store and section lookups, and is passed to the audio client.
	 */
	private String feedUrl;
	private String entryUrl;
	private Entity entry;
	private View adView;
	/**
	 * Non-null from the first audio tap until closeAudio or onDestroy; playAudio uses it to ignore
	 * further taps.
	 */
	private AudioServiceClient audioClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// getExtras is null when the intent carries no extras. The resulting exception, like
			// any in this block, goes to ErrorHandler and leaves the page partly built.
			feedUrl = getIntent().getExtras().getString("url");
			entryUrl = getIntent().getExtras().getString("entry_url");
			String caption = getIntent().getExtras().getString("caption");

			SocializeUtils socialize = new SocializeUtils();
			setContentView(socialize.insertActionBar(this, R.layout.feed_web_view, feedUrl, entryUrl, caption));

			IFeedStore feedStore = SystemManager.getInstance().getFeedSystem().getFeedStore();
			entry = feedStore.getFeedEntry(feedUrl, entryUrl);

			StringBuilder html = new StringBuilder("<html><head>");
			// The section whose url is this feed's may add its own css and javascript.
			Section section = SystemManager.getInstance().getConfigSystem().getAppConfig().getSections().get(feedUrl);
			// Each snippet is added only when it is non-empty, the style before the script, both
			// inside head.
			if (section != null && !StringUtils.isEmpty(section.getCssSnippet())) {
				html.append("<style type='text/css'>").append(section.getCssSnippet()).append("</style>");
			}
			if (section != null && !StringUtils.isEmpty(section.getJsSnippet())) {
				html.append("<script type='text/javascript'>").append(section.getJsSnippet()).append("</script>");
			}
			html.append("</head><body>");
			html.append(new FeedFormatter().format(this, entry));
			html.append("</body></html>");

			WebView webView = (WebView) findViewById(R.id.feed_entry_webview);
			// JavaScript is enabled so the section's script can run in the page.
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					onLink(url);
					// Returning true stops the WebView from loading any link itself, so every
					// tapped link goes through onLink.
					return true;
				}
			});
			// With the entry's link as base URL, relative links and images in the body resolve
			// against the entry's own page.
			webView.loadDataWithBaseURL(entry.getLink(), html.toString(), "text/html", "utf-8", null);

			createAd();
		} catch (Exception ex) {
			ErrorHandler.handleException(ex);
		}
	}

	/**
	 * Routes a tapped link: the media links FeedFormatter writes, or any other link to a viewer.
	 */
	private void onLink(String url) {
		// Only the scheme prefix is checked; the media URL and coordinates come from the entry,
		// not from the link.
		if (url.startsWith("playaudio://")) {
			playAudio();
		} else if (url.startsWith("playvideo://")) {
			Intent intent = new Intent(this, VideoViewActivityNew.class);
			intent.putExtra("url", entry.getPlayableVideoUrl());
			startActivity(intent);
		} else if (url.startsWith("showmap://")) {
			Intent intent = new Intent(this, MapViewActivity.class);
			intent.putExtra("lat", entry.getGeoPointLat());
			intent.putExtra("long", entry.getGeoPointLong());
			intent.putExtra("caption", entry.getTitle());
			startActivity(intent);
		} else {
			view(url);
		}
	}

	private void view(String url) {
		try {
			// Any URL goes to whatever app can view it. If none can, an error dialog is shown
			// instead.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException ex) {
			DialogUtils.errorDialog(this, getText(R.string.url_link_error_message));
		}
	}

	private void createAd() {
		if (SystemManager.getInstance().getAdSystem().isEnabled()) {
			final LinearLayout marker = (LinearLayout) findViewById(R.id.web_ad_marker);
			adView = SystemManager.getInstance().getAdSystem().createAdView(this, marker);

			SystemManager.getInstance().getAdSystem().triggerAdUpdate(adView, new IAdUpdateCallback() {
				public void onAdUpdateSucceeded() {
					// The ad view is attached only once an ad arrives, so a failed update hides
					// the marker rather than showing an empty slot.
					marker.addView(adView);
					marker.setVisibility(View.VISIBLE);
				}

				public void onAdUpdateFailed(int resultCode, String resultMessage) {
					marker.setVisibility(View.GONE);
					LogSystem.getLogger().warn("Failed to retrieve ad.  Code [" + resultCode + "], Msg [" + resultMessage + "]");
				}
			});
		}
	}

	/**
	 * Shows the audio bar and binds to the audio service; the bar's own buttons drive it from then
	 * on, so a second tap while it is open does nothing.
	 */
	private void playAudio() {
		if (audioClient != null) {
			return;
		}

		final View bar = findViewById(R.id.audio_player);
		final View spinner = findViewById(R.id.audiobar_spinner);
		final View play = findViewById(R.id.audiobar_play);
		final View pause = findViewById(R.id.audiobar_pause);
		final SeekBar progress = (SeekBar) findViewById(R.id.audiobar_progress);

		// The bar opens in its loading state: only the spinner shows and both progress tracks are
		// at 0 until the client reports a start.
		bar.setVisibility(View.VISIBLE);
		spinner.setVisibility(View.VISIBLE);
		play.setVisibility(View.GONE);
		pause.setVisibility(View.GONE);
		progress.setProgress(0);
		progress.setSecondaryProgress(0);

		play.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				audioClient.resume();
			}
		});
		pause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				audioClient.pause();
			}
		});
		findViewById(R.id.audiobar_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeAudio();
			}
		});
		progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				// Maps the bar position to a time: progress 250 of 1000 on a 200000 ms track seeks
				// to 50000 ms. The long cast matters for long tracks: 3600000 ms times 1000 would
				// overflow an int.
				audioClient.seekTo((int) ((long) audioClient.getDuration() * seekBar.getProgress() / seekBar.getMax()));
			}
		});

		Feed feed = SystemManager.getInstance().getFeedSystem().getFeedStore().getFeedShallow(feedUrl);
		// The title is null when the feed is not in the store.
		String feedTitle = feed != null ? feed.getTitle() : null;

		audioClient = new AudioServiceClient();
		// The service may call back from its watcher thread, so views change on the UI thread.
		audioClient.init(this, feedUrl, feedTitle, entryUrl, entry.getPlayableAudioUrl(), new IAudioServiceClientCallback() {
			public void onReady() {
				// The callbacks chain: ready leads to an asynchronous prepare, and prepared leads
				// to play. Start, resume, pause and complete then switch the buttons.
				audioClient.prepareAsync();
			}

			public void onPrepared() {
				audioClient.play();
			}

			public void onStart() {
				showPlaying(true);
			}

			public void onResume() {
				showPlaying(true);
			}

			public void onPause() {
				showPlaying(false);
			}

			public void onComplete() {
				showPlaying(false);
			}

			public void onProgressUpdate(final float percent) {
				runOnUiThread(new Runnable() {
					public void run() {
						// percent is treated as a fraction: 0.25 on a bar with max 100 sets 25.
						progress.setProgress((int) (percent * progress.getMax()));
					}
				});
			}

			public void onBufferUpdate(final float percent) {
				runOnUiThread(new Runnable() {
					public void run() {
						// The secondary track shows how much has been buffered.
						progress.setSecondaryProgress((int) (percent * progress.getMax()));
					}
				});
			}

			public void onError(String message) {
				LogSystem.getLogger().warn("Audio error [" + message + "]");
				runOnUiThread(new Runnable() {
					public void run() {
						// The spinner goes away but the bar stays open, so the user can still
						// close it.
						spinner.setVisibility(View.GONE);
						DialogUtils.errorDialog(WebViewActivity.this, getText(R.string.audio_error_message));
					}
				});
			}

			public void onSeekComplete() {
			}

			public void onRelease() {
			}

			private void showPlaying(final boolean playing) {
				runOnUiThread(new Runnable() {
					public void run() {
						spinner.setVisibility(View.GONE);
						// Exactly one of the play and pause buttons is visible.
						pause.setVisibility(playing ? View.VISIBLE : View.GONE);
						play.setVisibility(playing ? View.GONE : View.VISIBLE);
					}
				});
			}
		});
	}

	/**
	 * Stops the audio, hides the bar and lets go of the service.
	 */
	private void closeAudio() {
		if (audioClient != null) {
			// The client is released, unbound, and then the service is stopped. Setting the field
			// to null lets the next audio tap build a new client.
			audioClient.release();
			audioClient.unbind();
			stopService(new Intent(this, AudioService.class));
			audioClient = null;
		}
		// The bar is hidden even when no client exists.
		findViewById(R.id.audio_player).setVisibility(View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.entry_context_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
			case R.id.mnu_share:
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_title));
				// The shared text is the share_content string, a space, and the entry's link.
				share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_content) + " " + entry.getLink());
				startActivity(share);
				break;
			case R.id.mnu_link:
				view(entry.getLink());
				break;
			default:
				// Unknown items return false so other handlers can take them.
				handled = false;
		}

		return handled;
	}

	@Override
	protected void onDestroy() {
		try {
			// Audio that is still playing goes on in the service; otherwise the service stops.
			if (audioClient != null) {
				audioClient.onStop();
				audioClient = null;
			}

			if (adView != null) {
				// The ad view is removed from its parent. A WebView ad is also destroyed, but only
				// when it had a parent.
				ViewGroup vG = (ViewGroup) adView.getParent();
				if (vG != null) {
					vG.removeView(adView);
					if (adView instanceof WebView) {
						((WebView) adView).destroy();
					}
				}
				adView = null;
			}
		} catch (Exception ex) {
			ErrorHandler.handleException(ex);
		}

		// super.onDestroy runs even when the cleanup above threw.
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean handled = false;

		// When this page is the only activity in the task, back opens MainActivity instead of
		// leaving the app.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (isTaskRoot())) {
			startActivity(new Intent(WebViewActivity.this, MainActivity.class));
			WebViewActivity.this.finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}
}
