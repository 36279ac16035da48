// Stand-in for com.google.android.gms.auth.api.Auth (Google Play services auth): Google sign-in
// is not reachable here. The sign-in Intent opens the stand-in SignInHubActivity, which finishes
// with the account named in stubs/standins.properties; a silent sign-in answers with that same
// account and a sign-out succeeds, both later on the main thread.
package com.google.android.gms.auth.api;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import standins.StandInSettings;

public final class Auth {

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<GoogleSignInOptions>("Auth.GOOGLE_SIGN_IN_API");

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {

        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(client.getContext(), SignInHubActivity.class);
        }

        @Override
        public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
            return new Later<GoogleSignInResult>(new GoogleSignInResult(new GoogleSignInAccount(
                    StandInSettings.get("google.email"), StandInSettings.get("google.name"),
                    toUri(StandInSettings.get("google.photo"))), new Status(Status.SUCCESS)));
        }

        @Override
        public PendingResult<Status> signOut(GoogleApiClient client) {
            return new Later<Status>(new Status(Status.SUCCESS));
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null || !data.hasExtra(SignInHubActivity.EXTRA_EMAIL)) {
                return new GoogleSignInResult(null, new Status(Status.CANCELED));
            }
            return new GoogleSignInResult(new GoogleSignInAccount(
                    data.getStringExtra(SignInHubActivity.EXTRA_EMAIL),
                    data.getStringExtra(SignInHubActivity.EXTRA_DISPLAY_NAME),
                    toUri(data.getStringExtra(SignInHubActivity.EXTRA_PHOTO_URL))), new Status(Status.SUCCESS));
        }
    };

    private Auth() {
    }

    private static Uri toUri(String url) {
        return url == null || url.isEmpty() ? null : Uri.parse(url);
    }

    /** A result that is not done at once and reaches its callback later on the main thread. */
    private static final class Later<R extends Result> extends OptionalPendingResult<R> {

        private final R result;

        Later(R result) {
            this.result = result;
        }

        @Override
        public boolean isDone() {
            // This is always false, so callers must wait for the callback. Play services reports
            // true when a cached sign-in can answer at once.
            return false;
        }

        @Override
        public R get() {
            return result;
        }

        @Override
        public void setResultCallback(final ResultCallback<? super R> callback) {
            StandInSettings.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(result);
                }
            });
        }
    }
}
