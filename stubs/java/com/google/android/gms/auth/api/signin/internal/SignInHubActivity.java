// Stand-in for com.google.android.gms.auth.api.signin.internal.SignInHubActivity (Google Play
// services auth), the activity the sign-in Intent opens: Google's account chooser is not here,
// so it finishes at once with RESULT_OK and the account named in stubs/standins.properties
// (google.email, google.name, google.photo) in its result extras, which
// Auth.GoogleSignInApi.getSignInResultFromIntent reads back. Must be declared in the manifest.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import standins.StandInSettings;

public class SignInHubActivity extends Activity {

    public static final String EXTRA_EMAIL = "standin.googleSignIn.email";
    public static final String EXTRA_DISPLAY_NAME = "standin.googleSignIn.displayName";
    public static final String EXTRA_PHOTO_URL = "standin.googleSignIn.photoUrl";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra(EXTRA_EMAIL, StandInSettings.get("google.email"));
        result.putExtra(EXTRA_DISPLAY_NAME, StandInSettings.get("google.name"));
        result.putExtra(EXTRA_PHOTO_URL, StandInSettings.get("google.photo"));
        setResult(RESULT_OK, result);
        finish();
    }
}
