/*
 * Sends each broadcast on to GcmIntentService by retargeting the received intent itself, so its
 * extras reach the service unchanged.
 */
package com.obnotia.PRACTICE_NAME;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Hands each GCM message to GcmIntentService and reports RESULT_OK.
 */
public class PushBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("PushBroadcastReceiver", "PushBroadcastReceiver OnReceive");
		// setClass changes the received intent in place and returns it, so the action and extras
		// stay as received.
		context.startService(intent.setClass(context, GcmIntentService.class));
	    setResultCode(Activity.RESULT_OK);
	}

}
