package com.dorbenia.app.Listener;

import com.dorbenia.app.view.ZSwipeItem;

public interface SwipeListener {

	 public void onStartOpen(ZSwipeItem ZSwipeItem);

	 public void onStartClose(ZSwipeItem ZSwipeItem);

	 public void onOpen(ZSwipeItem ZSwipeItem);

	 public void onClose(ZSwipeItem ZSwipeItem);

	 public void onUpdate(ZSwipeItem ZSwipeItem, int leftOffset, int topOffset);

	 public void onHandRelease(ZSwipeItem ZSwipeItem, float xvel, float yvel);
}
