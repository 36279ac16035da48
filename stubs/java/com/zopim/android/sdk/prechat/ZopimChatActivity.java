// Stand-in for com.zopim.android.sdk.prechat.ZopimChatActivity (Zopim chat SDK, not served; the
// chat service is not reachable here): a plain screen saying that live chat is not available.
// Must be declared in the manifest.
package com.zopim.android.sdk.prechat;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.zopim.android.sdk.api.ZopimChat;

public class ZopimChatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("Live chat (account " + ZopimChat.getAccountKey() + ") is not available here.");
        setContentView(text);
    }
}
