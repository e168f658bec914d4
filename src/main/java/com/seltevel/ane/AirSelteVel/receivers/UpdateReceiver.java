/*
 * Broadcast receiver that only writes a debug log line for each broadcast it receives and takes no
 * other action.
 */
package com.seltevel.ane.AirSelteVel.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UpdateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.d ("AirSelteVel::UpdateReceiver", "onReceive");

	}

}
