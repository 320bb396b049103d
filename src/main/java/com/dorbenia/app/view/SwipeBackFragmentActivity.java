package com.dorbenia.app.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * 可右滑返回的FragmentActivity：从屏幕左边缘向右滑动，等同于按一次返回键
 * （子类自己处理的返回逻辑，如back(null)和退出动画，照常执行）。
 */
public class SwipeBackFragmentActivity extends FragmentActivity {

	/** 左边缘多宽内按下才算右滑返回(dp) */
	private static final int EDGE_SIZE = 24;
	/** 至少滑动多远才返回(dp) */
	private static final int MIN_DISTANCE = 100;

	private int mEdgeSize;
	private int mMinDistance;
	private float mDownX, mDownY;
	private boolean mTracking = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		float density = getResources().getDisplayMetrics().density;
		mEdgeSize = (int) (EDGE_SIZE * density + 0.5f);
		mMinDistance = (int) (MIN_DISTANCE * density + 0.5f);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mTracking = mDownX <= mEdgeSize;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_CANCEL:
			mTracking = false;
			break;
		case MotionEvent.ACTION_UP:
			if (mTracking) {
				mTracking = false;
				float dx = ev.getX() - mDownX;
				float dy = Math.abs(ev.getY() - mDownY);
				if (dx > mMinDistance && dx > dy * 2) {
					// 取消界面上的这次触摸，避免松手时触发点击
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
					swipeBack();
					return true;
				}
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** 模拟返回键，走子类自己的返回处理 */
	private void swipeBack() {
		dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
