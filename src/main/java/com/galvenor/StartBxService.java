package com.galvenor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Alarm target that starts the game notifications service.
 */
public class StartBxService extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Each alarm delivery sends BxService one more start command, whether or not it is already
		// running.
		context.startService(new Intent(context, BxService.class));
	}

}
