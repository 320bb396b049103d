/*
 * Started service that polls market index data on one background thread. onStartCommand creates
 * the thread only while running is false, so repeated starts keep the existing thread. Each round
 * fetches data through Tools.doHttpGet, broadcasts a non-null result, then sleeps PERIOD ms.
 * onDestroy clears running and interrupts the sleep so the loop ends.
 */
package com.dorbenia.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dorbenia.app.util.Tools;

/**
 * 行情服务：每 10 秒取一次大盘指数，取到后以广播 "com.dorbenia.myService"（extra "data"）发给首页。
 */
public class myService extends Service {

	private static final long PERIOD = 10000;
	private Thread thread;
	private volatile boolean running = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!running) {
			running = true;
			thread = new Thread() {
				@Override
				public void run() {
					while (running) {
						String data = Tools.doHttpGet(myService.this);
						// running is checked again because the service can be destroyed during the
						// blocking fetch; once it is, no broadcast is sent.
						if (data != null && running) {
							Intent broadcast = new Intent("com.dorbenia.myService");
							broadcast.putExtra("data", data);
							sendBroadcast(broadcast);
						}
						try {
							sleep(PERIOD);
						} catch (InterruptedException e) {
							// The interrupt from onDestroy wakes the sleep and ends the thread at
							// once.
							return;
						}
					}
				}
			};
			thread.start();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		running = false;
		if (thread != null) {
			thread.interrupt();
		}
		super.onDestroy();
	}
}
