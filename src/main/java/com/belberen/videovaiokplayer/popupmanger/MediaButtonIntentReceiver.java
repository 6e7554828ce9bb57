package com.belberen.videovaiokplayer.popupmanger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.belberen.videovaiokplayer.util.Utils;

/**
 * Gets the notification buttons' ACTION_MEDIA_BUTTON broadcasts and passes each key on as the
 * "command" (with its "buttonId") to the popup service that PlayerPopupLauncher would start.
 * KEYCODE_0 is the repeat button.
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        String command;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: command = "togglepause"; break;
            case KeyEvent.KEYCODE_MEDIA_NEXT: command = "next"; break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS: command = "previous"; break;
            case KeyEvent.KEYCODE_0: command = "cyclerepeat"; break;
            case KeyEvent.KEYCODE_MEDIA_STOP: command = "stop"; break;
            default: return;
        }
        Intent service = new Intent(context, Utils.useLegacyPopupService(context)
                ? PlayerPopupService_16.class : PlayerPopupService.class);
        service.putExtra("command", command);
        service.putExtra("buttonId", intent.getIntExtra("buttonId", 0));
        context.startService(service);
    }
}
