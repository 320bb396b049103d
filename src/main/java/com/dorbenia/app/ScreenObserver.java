/*
 * Reports screen on/off to one ScreenStateListener. requestScreenStateUpdate stores the listener,
 * registers the inner receiver for the two screen broadcasts, and posts a one-time report of the
 * current state to the main looper; after that, the receiver forwards each broadcast. mRegistered
 * is shared by all three paths, so registration happens at most once and stopScreenStateUpdate can
 * be called whether or not it was registered. After a stop, a report that is still pending is
 * skipped and no more broadcasts arrive.
 */
package com.dorbenia.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

/**
 * 监听屏幕亮/灭（锁屏）。requestScreenStateUpdate开始监听并先报告一次当前状态，
 * stopScreenStateUpdate停止监听（页面销毁时调用）。
 */
public class ScreenObserver {

	private Context mContext;
	private ScreenBroadcastReceiver mScreenReceiver;
	private ScreenStateListener mScreenStateListener;
	private boolean mRegistered = false;

	public ScreenObserver(Context context) {
		mContext = context;
		mScreenReceiver = new ScreenBroadcastReceiver();
	}

	/** 屏幕状态广播 */
	private class ScreenBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts that arrive before a listener is set are dropped.
			if (mScreenStateListener == null) {
				return;
			}
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				mScreenStateListener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				mScreenStateListener.onScreenOff();
			}
		}
	}

	/**
	 * 开始监听屏幕状态。当前状态稍后（主线程下一轮）报告一次，
	 * 这样在onCreate里调用时，页面的控件已经初始化完。
	 */
	public void requestScreenStateUpdate(ScreenStateListener listener) {
		// Calling this again replaces the listener, while startScreenBroadcastReceiver keeps the
		// receiver registered only once.
		mScreenStateListener = listener;
		startScreenBroadcastReceiver();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				firstGetScreenState();
			}
		});
	}

	/** 报告一次当前屏幕状态 */
	@SuppressWarnings("deprecation")
	private void firstGetScreenState() {
		// mRegistered is checked because stopScreenStateUpdate can run between the post and this
		// call, for example when the page is destroyed right after onCreate.
		if (!mRegistered || mScreenStateListener == null) {
			return;
		}
		PowerManager manager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		boolean on;
		// isInteractive exists from API 20; older devices fall back to the deprecated isScreenOn,
		// which is why the warning is suppressed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			on = manager.isInteractive();
		} else {
			on = manager.isScreenOn();
		}
		if (on) {
			mScreenStateListener.onScreenOn();
		} else {
			mScreenStateListener.onScreenOff();
		}
	}

	/** 停止监听 */
	public void stopScreenStateUpdate() {
		if (mRegistered) {
			mContext.unregisterReceiver(mScreenReceiver);
			mRegistered = false;
		}
	}

	private void startScreenBroadcastReceiver() {
		if (mRegistered) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		mContext.registerReceiver(mScreenReceiver, filter);
		mRegistered = true;
	}

	/** 屏幕状态回调 */
	public interface ScreenStateListener {
		public void onScreenOn();

		public void onScreenOff();
	}
}
