package com.Jalvotec.Playersuper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaybackReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.getIntExtra("RQS", 0);

		// Every broadcast starts the app's PlayerPopupService with EXTRA_BB set to "note".
		Intent intentService = new Intent().setClassName(context, "com.belberen.videovaiokplayer.popupmanger.PlayerPopupService");
		intentService.putExtra("EXTRA_BB", "note");
		context.startService(intentService);
	}
}
