/*
 * Runs a third-party sign-in for the provider named by the "sns" extra. For "qq" and "sina", a
 * WebView loads the provider's authorize page, and a matching WebViewClient checks each page start
 * for the callback address. When it appears, the client stops loading and hands the URL, with
 * content and imgUrl, to the provider helper. For "wechat" no page is loaded;
 * WeixinHelper.startLogin is called with the code, state and url extras. handleResult acts on a
 * result code according to the "from" extra.
 */
package com.nortaren.android.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.nortaren.android.R;
import com.nortaren.android.image.LogUtil;
import com.nortaren.android.image.UiUtils;
import com.nortaren.android.widget.share.QQZoneHelper;
import com.nortaren.android.widget.share.SinaWeiboHelper;
import com.nortaren.android.widget.share.WeixinHelper;

public class LoginWebviewActivity extends BaseActivity {
	
	private View progressLayout;
	private TextView stepView;

	private WebView webView;
	
	private String from = "", sns = "";
	
	/**
	 * Optional content and image URL taken from the intent and passed unchanged to the QQ and Sina
	 * callback handlers.
	 */
	private String content, imgUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_webview);
		
		initViews();
	}
	
	private void initViews() {
		from = getIntent().getStringExtra("from");
		
		sns = getIntent().getStringExtra("sns");
		
		content = getIntent().getStringExtra("content");
		imgUrl = getIntent().getStringExtra("img_url");
		
		progressLayout = findViewById(R.id.needRemoveProgressBarParentLayout);
		// The progress layout is shown at once; page loads, load errors, a detected callback, or a
		// handled result hide it.
		progressLayout.setVisibility(View.VISIBLE);
		
		stepView = findViewById(R.id.step2);
		
		webView = findViewById(R.id.login_web);
		
		setupWebView();
	}
	
	private void setupWebView() {
		// The cache is cleared here, again at every page start in both clients, and once more in
		// onDestroy.
		webView.clearCache(true);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setSavePassword(false);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDatabaseEnabled(false);
		webSettings.setJavaScriptEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		// sns comes straight from the intent; any value other than the three handled ones leaves
		// the WebView blank, with only focus requested.
		if(sns.equals("qq")) {
			stepView.setText("QQ账号登录");
			
			webView.setWebViewClient(new QqWebViewClient());
			
			webView.loadUrl(QQZoneHelper.getAuthorizeUrl());
		}else if(sns.equals("sina")) {
			stepView.setText("微博账号登录");
			
			webView.setWebViewClient(new SinaWebViewClient());
			
			webView.loadUrl(SinaWeiboHelper.getAuthorizeUrl());
		}else if(sns.equals("wechat")){
			stepView.setText("微信账号登录");			
			
			String code = getIntent().getStringExtra("code");
			String state = getIntent().getStringExtra("state");
			String url = getIntent().getStringExtra("url");
			
			// WeChat skips the WebView entirely: the empty string fills one argument and
			// LoginWebCallback carries the result back.
			WeixinHelper.startLogin(activity, userInfo, code, state, url, "", new LoginWebCallback(this));
		}
		
		webView.requestFocus();
	}
	
	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.clearCache(true);
			webView.clearHistory();
			webView.destroy();
			// The field is set to null after destroy, so a repeated call skips this block.
			webView = null;
		}
		super.onDestroy();
	}
	
	public void refresh(View v) {
		webView.setVisibility(View.VISIBLE);
		
		webView.reload();
	}
	
	public void BackGuide(View v) {
		finish();
	}
	
	class QqWebViewClient extends WebViewClient {
		final LoginWebviewActivity owner = LoginWebviewActivity.this;
		
		/**
		 * Counts finished page loads so that only the first one hides the progress layout.
		 */
		int pageLoadCount = 0;
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			LogUtil.log(getClass(), "onPageFinished enter");

			if(pageLoadCount == 0) {//第一次加载
				progressLayout.setVisibility(View.GONE);
			}
			pageLoadCount++;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
			view.clearCache(true);
	        
			LogUtil.log(getClass(), "onPageStarted enter");
			if(pageLoadCount == 0) {
			}
			
			// 授权完成后跳转到回调地址，地址中带有access_token
			if (url.contains("http://callback.example") && url.contains("access_token")) {
				webView.stopLoading();

				QQZoneHelper.handleAuthCallback(activity, userInfo, url, content, imgUrl, new LoginWebInnerCallback(this));
				
				progressLayout.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			progressLayout.setVisibility(View.GONE);
		}
		
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
	
	class SinaWebViewClient extends WebViewClient {
		final LoginWebviewActivity activity = LoginWebviewActivity.this;
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			LogUtil.log(getClass(), "onPageFinished enter");

			// Unlike the QQ client, this hides the progress layout on every finished page, not
			// just the first.
			progressLayout.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
			view.clearCache(true);
	        
			LogUtil.log(getClass(), "onPageStarted enter");
			
			// 授权完成后跳转到回调地址，地址中带有code参数
			if (url.contains("http://callback.example") && url.contains("?code=")) {
				webView.stopLoading();
				
				SinaWeiboHelper.handleAuthCallback(activity, userInfo, url, content, imgUrl, new WebLoginCallback(this));
				
				progressLayout.setVisibility(View.GONE);
			}

		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			progressLayout.setVisibility(View.GONE);
		}
		
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
	}//end of SinaWebViewClient
	
	/**
	 * With from set to "login", codes 2, 5 and 8 go to the main screen. With "shanshan", codes 3,
	 * 10, 6 and 40 are returned to the caller as the activity result code, with msg as an extra,
	 * and the screen closes. Any other code leaves the screen open.
	 */
	final void handleResult(int code, String msg) {
		if(from.equals("login")) {
			if(code == 2 || code == 5 || code == 8) {
				UiUtils.gotoMain(activity);
				progressLayout.setVisibility(View.GONE);
			}
		}else if(from.equals("shanshan")) {
			if(code == 3 || code == 10 || code == 6 || code == 40) {
				Intent data = new Intent();
				data.putExtra("msg", msg);
				setResult(code, data);
				progressLayout.setVisibility(View.GONE);
				finish();
			}
		}
		
	}
	

}
