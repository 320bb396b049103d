/*
 * Routes every touch through SwipeBackGesture first and turns a finished edge swipe into a back
 * key press.
 */
package com.dorbenia.app.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

/**
 * 可右滑返回的Activity：从屏幕左边缘向右滑动，等同于按一次返回键。
 */
public class SwipeBackActivity extends Activity {

	private SwipeBackGesture gesture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gesture = new SwipeBackGesture(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		MotionEvent cancel = gesture.onTouch(ev);
		if (cancel == null)
			return super.dispatchTouchEvent(ev);
		// The cancel event replaces the ACTION_UP, so views under the finger abort their press; it
		// came from MotionEvent.obtain, hence the recycle.
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
		gesture.swipeBack();
		return true;
	}
}
