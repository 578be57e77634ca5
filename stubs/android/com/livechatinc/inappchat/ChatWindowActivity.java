/* Stand-in for LiveChat's in-app chat window (chat-window-android): the chat service can't be had
 * here, so this is a plain screen saying so. */
package com.livechatinc.inappchat;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ChatWindowActivity extends Activity {

    public static final String KEY_GROUP_ID = "KEY_GROUP_ID";
    public static final String KEY_LICENCE_NUMBER = "KEY_LICENCE_NUMBER";
    public static final String KEY_VISITOR_EMAIL = "KEY_VISITOR_EMAIL";
    public static final String KEY_VISITOR_NAME = "KEY_VISITOR_NAME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Live chat is not available here.");
        setContentView(text);
    }
}
