// Stand-in for com.facebook.login.LoginManager (Facebook Android SDK, facebook-login): the
// Facebook app and login dialog are not here, so a login succeeds at once for the user named in
// stubs/standins.properties (facebook.id), delivered asynchronously on the main thread to the
// callback registered by then.
package com.facebook.login;

import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;
import java.util.HashSet;

import standins.StandInSettings;

public class LoginManager {

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Fragment fragment, final Collection<String> permissions) {
        StandInSettings.post(new Runnable() {
            @Override
            public void run() {
                String id = StandInSettings.get("facebook.id");
                Profile.setCurrentProfile(new Profile(id, StandInSettings.get("facebook.name")));
                LoginResult result = new LoginResult(new AccessToken("standin-token-" + id, id), new HashSet<String>(permissions));
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    public void logOut() {
        Profile.setCurrentProfile(null);
    }
}
