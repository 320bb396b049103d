/*
 * Single callback that receives the ZSwipeItem a layout event concerns.
 */
package com.dorbenia.app.Listener;

import com.dorbenia.app.view.ZSwipeItem;

public interface OnSwipeLayoutListener {
	public void onLayout(ZSwipeItem swipeItem);

}
