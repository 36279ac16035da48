// Stand-in for com.zopim.android.sdk.api.ZopimChat (Zopim chat SDK, not served; the chat
// service is not reachable here): remembers the account key the app set up.
package com.zopim.android.sdk.api;

public class ZopimChat {

    private static String accountKey;

    public static void init(String accountKey) {
        ZopimChat.accountKey = accountKey;
    }

    public static String getAccountKey() {
        return accountKey;
    }
}
