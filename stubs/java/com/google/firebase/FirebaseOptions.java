// Stand-in for com.google.firebase.FirebaseOptions (firebase-common): only androidx-era
// firebase-common is served, and the Firebase services are not reachable here.
package com.google.firebase;

public final class FirebaseOptions {

    private final String apiKey;
    private final String applicationId;

    private FirebaseOptions(String apiKey, String applicationId) {
        this.apiKey = apiKey;
        this.applicationId = applicationId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public static final class Builder {

        private String apiKey;
        private String applicationId;

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        /**
         * Builds even with no application id set, unlike Firebase, whose build() throws when it is
         * empty.
         */
        public FirebaseOptions build() {
            return new FirebaseOptions(apiKey, applicationId);
        }
    }
}
