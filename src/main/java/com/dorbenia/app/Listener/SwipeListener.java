/*
 * Callbacks for a ZSwipeItem's swipe lifecycle. They cover the start of opening or closing, the
 * fully open or closed state, each position update with its offsets, and release with the fling
 * velocities.
 */
package com.dorbenia.app.Listener;

import com.dorbenia.app.view.ZSwipeItem;

public interface SwipeListener {

	 public void onStartOpen(ZSwipeItem swipeItem);

	 public void onStartClose(ZSwipeItem swipeItem);

	 public void onOpen(ZSwipeItem swipeItem);

	 public void onClose(ZSwipeItem swipeItem);

	 public void onUpdate(ZSwipeItem swipeItem, int leftOffset, int topOffset);

	 public void onHandRelease(ZSwipeItem swipeItem, float xvel, float yvel);
}
