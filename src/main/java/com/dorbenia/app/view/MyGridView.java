/*
 * Makes a GridView measure as tall as all its rows, so it can sit inside another scrolling view;
 * the width spec passes through unchanged.
 */
package com.dorbenia.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在ScrollView/ListView里的GridView：高度按全部条目计算，不再自己滚动。
 */
public class MyGridView extends GridView {

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 给一个足够大的高度，让所有条目都测量出来
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// AT_MOST with the largest size a spec can hold lets GridView return the height that all
		// its rows need.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
