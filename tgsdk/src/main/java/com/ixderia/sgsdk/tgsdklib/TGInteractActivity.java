/*
 * Shows an ad page full screen in a WebView; start() stores the listener in a static field and
 * passes the url, name and replay flag as intent extras. onCreate stacks the WebView, a centred
 * logo that is hidden once the page finishes, an optional replay button at the top left and a
 * close button at the top right, then reports onShowSuccess, or reports onShowFailed and finishes
 * when the url is empty. Three flags are shared by the WebView subclass, the WebViewClient and the
 * close/back handlers. A short tap after the page has finished sets userClicked, and a navigation
 * or download after that sets adCompleted. Closing then reports onADClick, onADComplete only when
 * both flags are set, and always onADClose.
 */
package com.ixderia.sgsdk.tgsdklib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

/**
 * Activity that shows an interactive ad page in a WebView.
 * */
public class TGInteractActivity extends Activity {

	/**
	 * Static so that start() can hand the listener to the instance the system creates; each start
	 * call replaces it for every later instance.
	 */
	private static ITGADListener adListener = null;
	private Button closeButton = null;
	private Button replayButton = null;
	/**
	 * Filled from the "name" extra and passed unchanged to every callback; it is null when the
	 * extra is absent.
	 */
	private String adName = "";

	public static void start(Context context, String url, String name, boolean showReplayButton, ITGADListener listener) {
		adListener = listener;
		Intent intent = new Intent(context, TGInteractActivity.class);
		intent.putExtra("name", name);
		intent.putExtra("url", url);
		intent.putExtra("showRefresh", showReplayButton);
		context.startActivity(intent);
	}
	
	private String url;
	private ImageView logoView;

	@SuppressLint("SetJavaScriptEnabled") @Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These keys must match the ones written in start().
		url = getIntent().getStringExtra("url");
		boolean showReplayButton = getIntent().getBooleanExtra("showRefresh", false);
		adName = getIntent().getStringExtra("name");
		AssetManager assetManager = this.getAssets();

		FrameLayout layout = new FrameLayout(this);
		logoView = new ImageView(this);
		// If the asset is missing, the logo stays empty and is still added, so the show does not
		// fail.
		try {
			InputStream logoImageStream;
			logoImageStream = assetManager.open("logo-yomob.png");
			Bitmap bitmap = BitmapFactory.decodeStream(logoImageStream);
			logoImageStream.close();
			logoView.setImageBitmap(bitmap);
		} catch (IOException ignored) {
		}
		FrameLayout.LayoutParams logoParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		logoParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

		webView = new ClickTrackingWebView(this);

		// The try keeps onCreate going if a setting throws on some device; the app cache is capped
		// at 1024*1024*20 = 20,971,520 bytes, and LOAD_CACHE_ELSE_NETWORK serves a cached copy
		// before going to the network.
		try {
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 20);
			webView.getSettings().setAppCacheEnabled(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			webView.getSettings().setAllowFileAccess(true);
			webView.getSettings().setDomStorageEnabled(true);
		} catch (Exception e) {
		}

		webView.setWebViewClient(webViewClient);
		// Downloads are handed to an outside app through ACTION_VIEW; a download after a counted
		// tap marks the ad completed.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				if (userClicked) {
					adCompleted = true;
				}
				Uri uri = Uri.parse(url);
				Intent dlIntent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(dlIntent);
				} catch (ActivityNotFoundException e) {
					TGSDKUtil.warning("No app to open " + url);
				}
			}
		});
		// TextUtils.isEmpty covers both a null and an empty url, and only that case takes the
		// failure path.
		if (!TextUtils.isEmpty(url) && webView != null) {
			webView.loadUrl(url);
			// The order of addView sets the z-order: the WebView at the bottom, the logo above it,
			// and the buttons on top so they get touches first.
			layout.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			layout.addView(logoView, logoParam);
			if (showReplayButton) {
				// If the asset fails before addView, replayButton is left null and no replay
				// button appears.
				try {
					replayButton = new Button(this);
					InputStream replayImageStream = assetManager.open("tg_play_again.png");
					Bitmap replayImage = BitmapFactory.decodeStream(replayImageStream);
					replayImageStream.close();
					BitmapDrawable replayButtonDrawable = new BitmapDrawable(getResources(), replayImage);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						replayButton.setBackground(replayButtonDrawable);
					}
					// A 31dp square placed 10dp from the top-left corner; at density 2.0 that is
					// 62 px with a 20 px margin.
					FrameLayout.LayoutParams replayButtonLayoutParams = new FrameLayout.LayoutParams(TGSDKUtil.dp2px(this, 31), TGSDKUtil.dp2px(this, 31));
					replayButtonLayoutParams.leftMargin = TGSDKUtil.dp2px(this, 10);
					replayButtonLayoutParams.topMargin = TGSDKUtil.dp2px(this, 10);

					layout.addView(replayButton, replayButtonLayoutParams);
					replayButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Reloads the url from the intent rather than the current page; the
							// flags are not reset, so a tap from an earlier view still counts.
							webView.loadUrl(url);
						}
					});

				} catch (IOException e) {
					replayButton = null;
				} catch (Exception e) {
					replayButton = null;
				}
			}
			try {
				closeButton = new Button(this);
				InputStream closeImageStream = assetManager.open("tg_close.png");
				Bitmap closeImage = BitmapFactory.decodeStream(closeImageStream);
				closeImageStream.close();
				BitmapDrawable closeButtonDrawable = new BitmapDrawable(getResources(), closeImage);
				// Below API 16 setBackground is not called, so the button keeps its default look.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					closeButton.setBackground(closeButtonDrawable);
				}
				FrameLayout.LayoutParams closeButtonLayoutParams = new FrameLayout.LayoutParams(TGSDKUtil.dp2px(this, 31), TGSDKUtil.dp2px(this, 31));
				closeButtonLayoutParams.rightMargin = TGSDKUtil.dp2px(this, 10);
				closeButtonLayoutParams.topMargin = TGSDKUtil.dp2px(this, 10);
				// Gravity.RIGHT together with rightMargin pins the button 10dp in from the
				// top-right corner.
				closeButtonLayoutParams.gravity = Gravity.RIGHT;
				layout.addView(closeButton, closeButtonLayoutParams);
			} catch (IOException e) {
				closeButton = null;
			} catch (Exception e){
				closeButton = null;
			}
			setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			// Success is reported as soon as the layout is set, before the page loads, so a later
			// main-frame error can still call onShowFailed.
			if (adListener != null) {
				adListener.onShowSuccess(adName);
			}

			// Without a close image there is no close button, and only the back key closes the ad.
			if (closeButton != null) {
				closeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// onADComplete is nested inside the click check; adCompleted is only ever
						// set while userClicked is true, so completion is never reported without a
						// click.
						if (adListener != null) {
							if (userClicked) {
								adListener.onADClick(adName);
								if (adCompleted) {
									adListener.onADComplete(adName);
								}
							}
							adListener.onADClose(adName);
						}
						TGInteractActivity.this.finish();
					}
				});
			}
		} else {
			if (adListener != null) {
				adListener.onShowFailed(adName, "Ad not ready");
			}
			this.finish();
		}
	}

	/**
	 * None of these three flags is ever reset while the activity lives. pageFinished gates
	 * userClicked, and userClicked gates adCompleted.
	 */
	private boolean userClicked = false;
	private boolean adCompleted = false;
	private boolean pageFinished = false;
	/**
	 * An inner class, so it reads and writes the outer activity's flags through the activity
	 * field.
	 */
	final class ClickTrackingWebView extends WebView{

		private long lastTouchTime;
		private TGInteractActivity activity;

		public ClickTrackingWebView(Context context) {
			super(context);
			activity = TGInteractActivity.this;
		}

		@Override
		public final boolean performClick() {
			return super.performClick();
		}

		@Override
		public final boolean onTouchEvent(MotionEvent event) {
			// super runs first so the page still receives every touch, and its result is returned
			// unchanged.
			boolean res = super.onTouchEvent(event);

			// getAction is compared unmasked, so secondary-pointer events fall through to default
			// and are ignored.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					this.lastTouchTime = Calendar.getInstance().getTimeInMillis();
					break;
				case MotionEvent.ACTION_UP:
					// Example: a touch down at 1000 ms and up at 1150 ms is held for 150 ms, which
					// is under 200 and counts as a tap; an up at 1250 ms gives 250 ms and is
					// ignored as a press or drag.
					long holdTime = Calendar.getInstance().getTimeInMillis() - lastTouchTime;
					if (holdTime < 200) { //成立一个Click事件
						super.performClick();
						// Taps made while the page is still loading never count as clicks.
						if (activity.pageFinished) {
							activity.userClicked = true;
						}
					}
					break;
				default:
					break;
			}

			return res;
		}
	}

	private ClickTrackingWebView webView;

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back first walks the WebView history; only when there is no history does it report the
		// same callback sequence as the close button and finish.
		if (null != webView && webView.canGoBack()) {
			webView.goBack();
		} else {
			if (adListener != null) {
				if (userClicked) {
					adListener.onADClick(adName);
					if (adCompleted) {
						adListener.onADComplete(adName);
					}
				}
				adListener.onADClose(adName);
			}
			this.finish();
		}
	}

	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The WebView calls the string overload before API 24 and the request overload from
			// API 24 on; each one checks the SDK level, so a navigation is counted once. Returning
			// super's result leaves loading to the WebView.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && userClicked) {
				adCompleted = true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public final boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && userClicked) {
				adCompleted = true;
			}
			return super.shouldOverrideUrlLoading(view, request);
		}

		@Override
		public final void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Tap counting is enabled from here on, and the loading logo is removed.
			pageFinished = true;
			if (logoView != null) {
				logoView.setVisibility(View.GONE);
			}
		}

		@Override
		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// This older overload reports only below API 23, and the request overload covers API
			// 23 and later, so an error is reported once. The activity stays open after the
			// report.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if (adListener != null) {
					adListener.onShowFailed(adName, description);
				}
			}
		}

		@Override
		public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			// Only the page itself failing fails the show; a failed image or script inside it does not.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame()) {
				super.onReceivedError(view, request, error);
				if (adListener != null) {
					adListener.onShowFailed(adName, error.getDescription().toString());
				}
			}
		}
	};
}
