// Stand-in for the Android push SDK's JPushInterface: keeps the device's tags and names the message broadcast.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
    // Broadcast a pushed custom message arrives in, with its text and extra data.
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static Set<String> tags = new HashSet<>();

    // Replaces the tags this device is pushed to.
    public static void setTags(Context context, int sequence, Set<String> tags) {
        JPushInterface.tags = new HashSet<>(tags);
    }

    public static Set<String> getTags() {
        return Collections.unmodifiableSet(tags);
    }
}
