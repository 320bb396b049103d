/*
 * Makes a ListView measure as tall as all its rows together, so a scrolling parent can lay it out
 * whole.
 */
package com.dorbenia.app.util_relistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollView里的ListView：高度按全部条目计算，不再自己滚动。
 */
public class MyListView extends ListView {

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 给一个足够大的高度，让所有条目都测量出来
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The mode sits in the top two bits of a MeasureSpec, so MAX_VALUE >> 2 is the largest
		// size it can hold.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
