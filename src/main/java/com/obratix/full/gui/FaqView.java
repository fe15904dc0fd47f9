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
		String f1 = getString(R.string.faq1);
		String f2 = getString(R.string.faq2);
		String f3 = getString(R.string.faq3);
		String f6 = getString(R.string.faq6);
		String f4 = getString(R.string.faq4);
		String f5 = getString(R.string.faq5);

		// Blank lines separate the entries; there is no trailing newline.
		text.setText(f1 + "\n" + "\n" + f2 + "\n" + "\n" + f3 + "\n" + "\n" + f6 + "\n" + "\n" + f4 + "\n"
				+ "\n" + f5);
	}

}
