/*
 * Sign-in screen for OneDrive. onCreate builds the auth client and shows an initializing spinner,
 * and onStart asks the client to initialize with a SignInResultListener. That listener closes the
 * spinner. It then either calls onSessionReady, when a session is already connected, or reveals
 * the sign-in button, whose click starts an interactive login. onSessionReady saves the session
 * and a CloudClient on the application object and opens OneDriveActivity.
 */
package com.obratix.full.cloud.onedrive;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obratix.full.R;
import com.obratix.full.gui.BYMApplication;

import java.util.Arrays;

import unnamed.AuthSession;
import unnamed.CloudClient;
import unnamed.OneDriveAuthClient;

public class SignInActivity extends Activity  {

    private Button signInButton;
    private TextView beginText;
    private Button needIdButton;
    private TextView beginTextNeedId;	    

    private BYMApplication app;
    OneDriveAuthClient authClient;
	ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onedrive_signin);
        
        this.app = (BYMApplication) getApplication();
    	 authClient = new OneDriveAuthClient(app, "YOUR_ONEDRIVE_CLIENT_ID");
    	 app.setAuthClient(authClient);

        // The spinner stays up until SignInResultListener dismisses it when the initialize result
        // arrives.
        progressDialog = ProgressDialog.show(this, "", "Initializing. Please wait...", true);
        
        beginText = findViewById(R.id.beginTextView);
		signInButton = findViewById(R.id.signInButton);
	 	
	    beginTextNeedId = findViewById(R.id.beginTextViewNeedId);
	 	needIdButton = findViewById(R.id.needIdButton);	 	
	 	
	 	// the client id is compared with the default one
	 	if ("YOUR_ONEDRIVE_CLIENT_ID".equals("YOUR_ONEDRIVE_CLIENT_ID")) {
	 		// When this branch runs, the need-id text and button become visible and clickable.
	 		needIdButton.setVisibility(View.VISIBLE);
	 		beginTextNeedId.setVisibility(View.VISIBLE);
	 		needIdButton.setOnClickListener(new NeedIdClickListener(this));
	 	}	 			
	 	// showSignInButton makes this button and its text visible when no connected session is
	 	// found.
	 	signInButton.setOnClickListener(new SignInButtonListener(this));
    }
    
	@SuppressWarnings("unchecked")
	@Override
	protected void onStart() {
	    super.onStart();
	    this.authClient.initialize(Arrays.asList(OneDriveScopes.SCOPES), new SignInResultListener(this));	    
	}

    void onSessionReady(AuthSession authSession) {

        assert authSession != null;

        // The session and client are stored on the application object before the next screen
        // starts.
        app.setSession(authSession);

        app.setConnectClient(new CloudClient(authSession));                                 

        Intent startIntent = new Intent(getApplicationContext(), OneDriveActivity.class);
        startActivity(startIntent);
    }

    void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

	final void showSignInButton() {
		signInButton.setVisibility(View.VISIBLE);
		beginText.setVisibility(View.VISIBLE);
	
	}

	
	
}
