// Stand-in for com.facebook.CallbackManager (Facebook Android SDK, facebook-core). The login
// stand-in delivers its result straight to the registered callback, so onActivityResult has
// nothing to route.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
