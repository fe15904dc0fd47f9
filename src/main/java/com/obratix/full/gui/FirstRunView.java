/*
 * Shows one portrait-locked web page picked by boolean intent extras: help, about, privacy policy,
 * or the first-run text by default. Long-pressing the page closes the screen.
 */
package com.obratix.full.gui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.obratix.full.R;

public class FirstRunView extends Activity {
	private WebView myWebView;  
	boolean isHelp;
	boolean isAbout;
	boolean isPp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firstrunweb);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// With no extras all three flags stay false, so the first-run page is shown.
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			isHelp = extras.getBoolean("help");
			isAbout = extras.getBoolean("about");
			isPp = extras.getBoolean("pp");
		}
		
		try {
			myWebView = findViewById(R.id.webview);

			// Flags are checked in the order help, about, pp, and the first true one wins; for
			// example, help and pp both true shows help.
			if (isHelp)
			{
				this.setTitle(R.string.HelpLbl);
				myWebView.loadUrl(getResources().getString(R.string.helpMsg));
			}
			else if (isAbout) {
				this.setTitle(R.string.about);
				myWebView.loadUrl("file:///android_asset/about_en.html");
			} else if (isPp) {
				this.setTitle(R.string.privacyPolicy);
				myWebView.loadUrl(getResources().getString(R.string.ppMsg));
			}
			else {
				myWebView.loadUrl(getResources().getString(R.string.firstRunMsg));
			}

			setListeners();
		} catch (NullPointerException e) {
			finish();
		}
	}

	private void setListeners()
	{
		// Returning true consumes the long press once the screen is closed.
		myWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				finish();

				return true;
			}
		});
	}
}
