/*
 * Shows the activity_kit_kat_sms layout and nothing more; it keeps no state and reads no intent
 * data.
 */
package com.obratix.full.kitkat;

import android.app.Activity;
import android.os.Bundle;

import com.obratix.full.R;

public class KitKatSmsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kit_kat_sms);
    }

}
