// Stand-in for com.facebook.GraphRequest (Facebook Android SDK, facebook-core): the Graph API is
// not reachable here, so the "me" request answers, asynchronously on the main thread, with the
// user named in stubs/standins.properties (facebook.id, facebook.email, facebook.name,
// facebook.photo). An empty e-mail or photo leaves that field out, as Graph does.
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import standins.StandInSettings;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /**
     * The parameters are stored but never read: me() always builds the same fields, while Graph
     * returns only those asked for in "fields".
     */
    public final void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        StandInSettings.post(new Runnable() {
            @Override
            public void run() {
                JSONObject user = me();
                if (callback != null) {
                    callback.onCompleted(user, new GraphResponse(user));
                }
            }
        });
    }

    private JSONObject me() {
        JSONObject user = new JSONObject();
        try {
            String name = StandInSettings.get("facebook.name");
            // The first and last name are split at the first space of facebook.name, not taken
            // from a profile as Graph does.
            int space = name.indexOf(' ');
            user.put("id", accessToken != null ? accessToken.getUserId() : StandInSettings.get("facebook.id"));
            user.put("name", name);
            user.put("first_name", space < 0 ? name : name.substring(0, space));
            if (space >= 0) {
                user.put("last_name", name.substring(space + 1));
            }
            String email = StandInSettings.get("facebook.email");
            if (!email.isEmpty()) {
                user.put("email", email);
            }
            String photo = StandInSettings.get("facebook.photo");
            if (!photo.isEmpty()) {
                user.put("picture", new JSONObject().put("data", new JSONObject().put("url", photo)));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return user;
    }
}
