// Stand-in for com.google.android.gms.common.api.GoogleApiClient (Google Play services base):
// Play services are not on this device; the stand-in client is connected as soon as it is built
// with enableAutoManage, and never reports a connection failure.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

public abstract class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
    }

    public abstract Context getContext();

    public abstract boolean isConnected();

    public abstract void disconnect();

    public abstract void stopAutoManage(FragmentActivity activity);

    public static final class Builder {

        private final Context context;
        private boolean autoManage;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The activity and listener are ignored, and the listener is never called. Play services
         * would call it on a failed connection.
         */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            autoManage = true;
            return this;
        }

        public Builder enableAutoManage(FragmentActivity activity, int clientId, OnConnectionFailedListener listener) {
            autoManage = true;
            return this;
        }

        /**
         * This ignores the API and its options, which Play services would register with the
         * client.
         */
        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            final boolean connectedAtStart = autoManage;
            return new GoogleApiClient() {
                private boolean connected = connectedAtStart;

                @Override
                public Context getContext() {
                    return context;
                }

                @Override
                public boolean isConnected() {
                    return connected;
                }

                @Override
                public void disconnect() {
                    connected = false;
                }

                // This does nothing here. In Play services it stops managing the client and
                // disconnects it.
                @Override
                public void stopAutoManage(FragmentActivity activity) {
                }
            };
        }
    }
}
