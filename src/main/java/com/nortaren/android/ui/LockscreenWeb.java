/*
 * Displays the page whose address arrives in the intent's "url" extra, in a WebView with
 * JavaScript enabled. A progress bar covers the view until PageClient reports that a page has
 * finished loading.
 */
package com.nortaren.android.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nortaren.android.R;
import com.nortaren.android.account.TaskInfo;

public class LockscreenWeb extends BaseActivity {
	
	private TaskInfo appInfo = null;
	
	private View progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lock_screen_web);
		
		setupViews();
	}
	
	public void returnBack(View v) {
		finish();
	}
	
	private void setupViews() {
		progressBar = findViewById(R.id.left_pbar);
		
		WebView webView = findViewById(R.id.left_web);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new PageClient());
		// 锁屏广告的链接
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
	
	/** Keeps links inside the page view and hides the progress bar once a page has loaded. */
	class PageClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// This runs on every finished load, and once the bar is GONE nothing in this class
			// shows it again.
			progressBar.setVisibility(View.GONE);
		}
	}

}
