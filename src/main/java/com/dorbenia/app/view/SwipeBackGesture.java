/*
 * Watches raw touch events for a rightward swipe that starts at the left edge. onTouch tracks
 * state across one gesture and returns a cancel event when the swipe qualifies; the activity then
 * calls swipeBack to send a back key.
 */
package com.dorbenia.app.view;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * 右滑返回手势：从屏幕左边缘向右滑动，等同于按一次返回键
 * （子类自己处理的返回逻辑，如back(null)和退出动画，照常执行）。
 */
class SwipeBackGesture {

	/** 左边缘多宽内按下才算右滑返回(dp) */
	private static final int EDGE_SIZE = 24;
	/** 至少滑动多远才返回(dp) */
	private static final int MIN_DISTANCE = 100;

	private final Activity activity;
	private final int mEdgeSize;
	private final int mMinDistance;
	private float mDownX, mDownY;
	private boolean mTracking = false;

	SwipeBackGesture(Activity activity) {
		this.activity = activity;
		float density = activity.getResources().getDisplayMetrics().density;
		// Converts dp to px with rounding: at density 2.75, 24 dp gives 66 + 0.5 = 66.5, which
		// truncates to 66.
		mEdgeSize = (int) (EDGE_SIZE * density + 0.5f);
		mMinDistance = (int) (MIN_DISTANCE * density + 0.5f);
	}

	/** 是右滑返回时返回一个取消事件（交给界面，避免松手时触发点击）并模拟返回键，否则返回 null */
	MotionEvent onTouch(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mTracking = mDownX <= mEdgeSize;
			break;
		// A second finger or a cancel ends tracking, so a multi-touch gesture never triggers a
		// back.
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_CANCEL:
			mTracking = false;
			break;
		case MotionEvent.ACTION_UP:
			if (mTracking) {
				mTracking = false;
				float dx = ev.getX() - mDownX;
				float dy = Math.abs(ev.getY() - mDownY);
				// The swipe must move right by more than the minimum and by more than twice the
				// vertical drift. Example at density 2: dx 300 and dy 100 pass, since 300 > 200 px
				// and 300 > 200.
				if (dx > mMinDistance && dx > dy * 2) {
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					return cancel;
				}
			}
			break;
		}
		return null;
	}

	/** 模拟返回键，走子类自己的返回处理 */
	void swipeBack() {
		// Down and up together make one full back press for the activity's own key handling.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
