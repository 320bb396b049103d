/*
 * Single-method callback that receives the boxed position of the row that reached the end of the
 * list.
 */
package com.dorbenia.app.util;

/**
 * 列表滚动到最后一条时的回调（适配器在显示最后一行时调用，用来加载下一页）。
 */
public interface ScrollToLastCallBack {

	public void onScrollToLast(Integer pos);

}
