/*
 * Initializes the push manager with the application context whenever this receiver gets any
 * broadcast, whatever its action.
 */
package com.dorbenia.app.getui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.PushManager;

public class StartUpReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		PushManager.getInstance().initialize(context.getApplicationContext());
	}
}
