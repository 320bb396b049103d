/*
 * Links several horizontal scrollers so that only the one a finger last touched passes its scroll
 * changes to the hosting IncomeRanking activity. Each touch marks the view in activity.mTouchView
 * before normal dispatch, and onScrollChanged checks that mark before forwarding.
 */
package com.dorbenia.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.dorbenia.app.activity.IncomeRanking;

/**
 * 收益排行表格里的横向滚动条（表头和每一行各一个）。
 * 手指在哪一个上面滑动，它就成为IncomeRanking.mTouchView，
 * 它滚动时通知页面，页面再把其余的(mHScrollViews)滚到同一位置，整张表一起左右滑动。
 */
public class CHTableScrollView extends HorizontalScrollView {

	private IncomeRanking activity;

	public CHTableScrollView(Context context) {
		super(context);
		init(context);
	}

	public CHTableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CHTableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// In any other context activity stays null, and the view scrolls on its own with no
		// syncing.
		if (context instanceof IncomeRanking) {
			activity = (IncomeRanking) context;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 被触摸的滚动条负责带动其它滚动条
		if (activity != null) {
			// This is set before super dispatch, so it is already in place when this touch's
			// scroll changes arrive.
			activity.mTouchView = this;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// 只有被触摸的那个才通知页面，防止互相带动
		if (activity != null && activity.mTouchView == this) {
			activity.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
