package com.obratix.full.gui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.obratix.full.R;

/**
 * Shows the HTML preview whose file:// URL WebViewProgress passes as the extra "web_preview".
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firstrunweb);
		((WebView) findViewById(R.id.webview)).loadUrl(getIntent().getStringExtra("web_preview"));
	}
}
