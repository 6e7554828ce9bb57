package com.belberen.videovaiokplayer.popupmanger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Gets the "PopupNotifyAction" broadcast of PlayerPopupService_16's notification and starts that
 * service with EXTRA_BB "note", which brings back the popup hidden last.
 */
public class NotifyServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, PlayerPopupService_16.class).putExtra("EXTRA_BB", "note"));
    }
}
