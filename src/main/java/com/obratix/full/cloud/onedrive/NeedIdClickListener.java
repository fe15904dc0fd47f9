package com.obratix.full.cloud.onedrive;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the page where a OneDrive client ID is registered, for a build that still has the
 * placeholder id.
 */
class NeedIdClickListener implements View.OnClickListener {

    final SignInActivity activity;

    NeedIdClickListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.dev.microsoft.com/")));
    }
}
