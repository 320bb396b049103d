/*
 * Adds nothing to ListView beyond passing the three constructors through and declaring the
 * ILoadListener callback type.
 */
package com.dorbenia.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可加载更多的ListView。页面通过实现ILoadListener接收“加载下一页”的通知。
 */
public class LoadListView extends ListView {

	public LoadListView(Context context) {
		super(context);
	}

	public LoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 加载更多数据的回调接口 */
	public interface ILoadListener {
		/**
		 * It takes no arguments, so the implementer keeps its own paging state.
		 */
		public void onLoad();
	}
}
