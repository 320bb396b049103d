/*
 * Base adapter for lists of ZSwipeItem rows. getView attaches an OpenItemListener only to newly
 * generated rows. The listeners share mOpenItems: a row joins when fully opened and leaves when
 * closed, and a row starting to open closes every other row in the set. Recycled rows are closed
 * before subclasses fill in new data.
 */
package com.dorbenia.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorbenia.app.Listener.SwipeListener;
import com.dorbenia.app.view.ZSwipeItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 条目可侧滑(ZSwipeItem)的列表适配器。子类给出条目布局(generateView)、
 * 条目里ZSwipeItem的id(getSwipeLayoutResourceId)和填充数据(fillValues)。
 * 同一时间只打开一个条目：一个开始打开时，其它打开的自动收回；复用的条目先收回。
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {

	/** 当前打开着的条目 */
	private Set<ZSwipeItem> mOpenItems = new HashSet<ZSwipeItem>();

	/** 条目里ZSwipeItem的id */
	public abstract int getSwipeLayoutResourceId(int position);

	/** 生成一个新条目 */
	public abstract View generateView(int position, ViewGroup parent);

	/** 给条目填数据 */
	public abstract void fillValues(int position, View convertView);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// The listener is added once, when the row is created; recycled views keep the listener
		// they were given.
		if (v == null) {
			v = generateView(position, parent);
			ZSwipeItem swipeItem = findSwipeItem(v, position);
			if (swipeItem != null) {
				swipeItem.addSwipeListener(new OpenItemListener());
			}
		} else {
			// 复用的条目换了数据，先收回
			ZSwipeItem swipeItem = findSwipeItem(v, position);
			if (swipeItem != null) {
				// The recycled row is closed before fillValues, so the new data doesn't appear in
				// an already-open row.
				swipeItem.close(false);
			}
		}
		fillValues(position, v);
		return v;
	}

	private ZSwipeItem findSwipeItem(View v, int position) {
		View item = v.findViewById(getSwipeLayoutResourceId(position));
		// Returns null when the id is not found or names a different view type; both callers then
		// skip the swipe handling.
		return item instanceof ZSwipeItem ? (ZSwipeItem) item : null;
	}

	/** 记录打开的条目，新打开一个时收回其它的 */
	private class OpenItemListener implements SwipeListener {

		@Override
		public void onStartOpen(ZSwipeItem item) {
			// Iterates over a copy so that onClose, which removes items from mOpenItems, can't
			// disturb the loop if close() triggers it.
			for (ZSwipeItem other : new ArrayList<ZSwipeItem>(mOpenItems)) {
				if (other != item) {
					other.close();
				}
			}
		}

		@Override
		public void onStartClose(ZSwipeItem item) {
		}

		@Override
		public void onOpen(ZSwipeItem item) {
			mOpenItems.add(item);
		}

		@Override
		public void onClose(ZSwipeItem item) {
			mOpenItems.remove(item);
		}

		@Override
		public void onUpdate(ZSwipeItem item, int leftOffset, int topOffset) {
		}

		@Override
		public void onHandRelease(ZSwipeItem item, float xvel, float yvel) {
		}
	}
}
