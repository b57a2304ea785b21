/*
 * Shows one fixed web page full screen with no title bar and JavaScript on, all set up in
 * onCreate. LOTTERY_URL is package-private, so the tests can compare the loaded page against it.
 */
package com.android.apkmanager;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The lottery tab: shows the lottery web page, with its links opening inside the same WebView.
 */
public class AiLeTouActivity extends Activity {
	static final String LOTTERY_URL = "http://caipiao.example/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because the platform rejects window features
		// requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alt);
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(LOTTERY_URL);
	}
}
