/*
 * Receives push SDK broadcasts and re-sends the custom-message payload as an app-local broadcast.
 * Other actions, and messages that arrive while the foreground flag is false, are dropped with no
 * queueing.
 */
package com.garneno.tng.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garneno.tng.ui.DiskActivity;

import cn.jpush.android.api.JPushInterface;

/**
 * Passes a pushed custom message on to DiskActivity while it is in front.
 **/
public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()) && DiskActivity.isForeground) {
            Intent msgIntent = new Intent(DiskActivity.MESSAGE_RECEIVED_ACTION);
            msgIntent.putExtra(DiskActivity.KEY_MESSAGE, intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
            msgIntent.putExtra(DiskActivity.KEY_EXTRAS, intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
            // LocalBroadcastManager keeps this inside the process; either extra may be null if the
            // push carried none.
            LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);
        }
    }
}
