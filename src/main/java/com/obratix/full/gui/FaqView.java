package com.obratix.full.gui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.obratix.full.R;

public class FaqView extends Activity {

	private TextView text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq);
		text = findViewById(R.id.faqText);
		// The strings are fetched here and shown in this order: 1, 2, 3, 6, 4, 5. Faq6 appears
		// before faq4.
		// Blank lines separate the entries; there is no trailing newline.
		text.setText(getString(R.string.faq1) + "\n" + "\n" + getString(R.string.faq2) + "\n" + "\n" + getString(R.string.faq3) + "\n" + "\n"
				+ getString(R.string.faq6) + "\n" + "\n" + getString(R.string.faq4) + "\n" + "\n" + getString(R.string.faq5));
	}

}
