/*
 * Adds a horizontal ProgressBar as a child of the WebView and drives it from WebChromeClient
 * progress reports, which run from 0 to 100, the same range as the bar's max. loadUrl shows the
 * bar at zero, and the report of 100 hides it.
 */
package com.zendevo.foscamnvr.userwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.zendevo.foscamnvr.common.Logs;

/**
 * WebView with a thin progress bar along its top edge that fills while a page loads and hides
 * when the page is done. Links open in this view, not in a browser.
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {
	private static final String TAG = "ProgressWebView";
	/** Height of the bar, in dp. */
	private static final int BAR_HEIGHT_DP = 3;
	private ProgressBar progressbar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressbar.setMax(100);
		progressbar.setVisibility(GONE);
		// 3 dp converted to pixels and rounded. At density 2 this is 6 + 0.5 = 6.5, cast down to
		// 6.
		int barHeight = (int) (BAR_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
		// WebView lays out its children as an AbsoluteLayout, so x 0 and y 0 pin the full-width
		// bar to the top edge.
		addView(progressbar, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT,
				barHeight, 0, 0));
		// With a client set, the WebView loads links itself instead of starting a browser.
		setWebViewClient(new WebViewClient());
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// A report of 100 means the page has finished, so the bar hides and keeps its last
				// value.
				if (newProgress >= 100) {
					progressbar.setVisibility(GONE);
				} else {
					if (progressbar.getVisibility() != VISIBLE) {
						progressbar.setVisibility(VISIBLE);
					}
					progressbar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	@Override
	public void loadUrl(String url) {
		Logs.i(TAG, "loadUrl " + url);
		// Shown at once, so the bar is there before the first progress report arrives.
		progressbar.setProgress(0);
		progressbar.setVisibility(VISIBLE);
		super.loadUrl(url);
	}
}
