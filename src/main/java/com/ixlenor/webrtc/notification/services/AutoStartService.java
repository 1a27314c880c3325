/*
 * Starts RecentAppService whenever this receiver gets any broadcast; the intent's action is not
 * checked.
 */
package com.ixlenor.webrtc.notification.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AutoStartService extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, RecentAppService.class));
    }
}
