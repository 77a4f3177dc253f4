/*
 * Receives the alarm broadcast and starts PlayAppKingService, which checks and posts the daily
 * reward.
 */
package com.welsanex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartPlayAppKingService extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, PlayAppKingService.class));
	}

}
