package com.obratix.full.gui;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.obratix.full.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaqViewTest {

    @Test
    public void showsTheAnswersWithFaq6BeforeFaq4() {
        FaqView view = Robolectric.buildActivity(FaqView.class).setup().get();
        String text = ((TextView) view.findViewById(R.id.faqText)).getText().toString();
        assertTrue(text.startsWith(view.getString(R.string.faq1)));
        assertTrue(text.indexOf(view.getString(R.string.faq6)) < text.indexOf(view.getString(R.string.faq4)));
    }
}
