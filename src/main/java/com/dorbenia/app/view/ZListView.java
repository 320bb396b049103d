/*
 * Adds no behavior to PullToRefreshListView; both constructors pass their arguments straight to
 * it.
 */
package com.dorbenia.app.view;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 可下拉刷新、上拉加载的列表，条目是可侧滑的ZSwipeItem（见BaseSwipeAdapter）。
 */
public class ZListView extends PullToRefreshListView {

	public ZListView(Context context) {
		super(context);
	}

	public ZListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
