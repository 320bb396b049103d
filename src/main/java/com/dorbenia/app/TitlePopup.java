/*
 * A popup menu built on PopupWindow whose content is a ListView backed by the inner ActionAdapter,
 * which reads the shared mActionItems list. addAction appends an item and refreshes the adapter.
 * show measures the rows when the popup was created with WRAP_CONTENT width, then drops it below
 * the anchor with the right edges lined up. A row click dismisses the popup first, then passes the
 * item and its index to the listener.
 */
package com.dorbenia.app;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 标题栏“更多”按钮弹出的菜单：一列ActionItem（图标+文字），显示在按钮下方、右边对齐。
 * 点击一项后菜单关闭，并回调OnItemOnClickListener（position为addAction的顺序）。
 */
public class TitlePopup extends PopupWindow {

	private Context mContext;
	private ListView mListView;
	private ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();
	private OnItemOnClickListener mItemOnClickListener;
	private ActionAdapter mAdapter;
	/** 宽度是否按内容计算 */
	private boolean mWrapWidth;
	private float mDensity;

	public TitlePopup(Context context, int width, int height) {
		super(context);
		mContext = context;
		mDensity = context.getResources().getDisplayMetrics().density;
		// WRAP_CONTENT is remembered because a ListView can't size itself to its rows; show
		// replaces it with a measured pixel width every time it runs.
		mWrapWidth = width == ViewGroup.LayoutParams.WRAP_CONTENT;
		setWidth(width);
		setHeight(height);
		// 点外面或返回键关闭
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		// A background drawable is set so that outside touches and the back key can dismiss the
		// popup; on older platform versions a PopupWindow without a background ignores them.
		setBackgroundDrawable(new ColorDrawable(0xee333333));

		mListView = new ListView(context);
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setDivider(new ColorDrawable(0x33ffffff));
		mListView.setDividerHeight(1);
		mAdapter = new ActionAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				if (mItemOnClickListener != null) {
					// position equals the index in mActionItems because the adapter has no header
					// rows and keeps items in addAction order.
					mItemOnClickListener.onItemClick(mActionItems.get(position), position);
				}
			}
		});
		setContentView(mListView);
	}

	/** 添加一项菜单 */
	public void addAction(ActionItem action) {
		if (action != null) {
			mActionItems.add(action);
			mAdapter.notifyDataSetChanged();
		}
	}

	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		this.mItemOnClickListener = onItemOnClickListener;
	}

	/** 在anchor下方显示，右边和anchor对齐 */
	public void show(View anchor) {
		if (mWrapWidth) {
			setWidth(measureContentWidth());
		}
		// Shifts left by the width difference so the right edges meet: a 120 px anchor and a 300
		// px popup give xoff = -180. A non-positive width, such as the MATCH_PARENT constant or an
		// empty measured list, leaves xoff at 0.
		int xoff = getWidth() > 0 ? anchor.getWidth() - getWidth() : 0;
		showAsDropDown(anchor, xoff, 0);
	}

	/** 按最宽的一项算宽度（ListView自己不会按内容算宽度） */
	private int measureContentWidth() {
		int maxWidth = 0;
		// UNSPECIFIED lets each row report its natural single-line width, whatever size the list
		// currently has.
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		View itemView = null;
		for (int i = 0; i < mAdapter.getCount(); i++) {
			// The same view is passed back as convertView for every row, so measuring creates at
			// most one TextView.
			itemView = mAdapter.getView(i, itemView, mListView);
			itemView.measure(spec, spec);
			maxWidth = Math.max(maxWidth, itemView.getMeasuredWidth());
		}
		// With no items, the width is just the list's horizontal padding.
		return maxWidth + mListView.getPaddingLeft() + mListView.getPaddingRight();
	}

	private int dp(float value) {
		// Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, and adding 0.5 truncates to 5.
		return (int) (value * mDensity + 0.5f);
	}

	private class ActionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mActionItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mActionItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView;
			// A reused TextView keeps its styling, which is applied only when a new one is
			// created; the text and icon below are reset on every call.
			if (convertView instanceof TextView) {
				textView = (TextView) convertView;
			} else {
				textView = new TextView(mContext);
				textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				textView.setTextColor(Color.WHITE);
				textView.setTextSize(16);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setSingleLine(true);
				textView.setPadding(dp(16), dp(10), dp(24), dp(10));
				textView.setCompoundDrawablePadding(dp(10));
			}
			ActionItem item = mActionItems.get(position);
			textView.setText(item.mTitle);
			Drawable icon = item.mDrawable;
			if (icon != null) {
				// Compound drawables need bounds before setCompoundDrawables. A drawable with no
				// intrinsic size gets a 20 dp side instead.
				icon.setBounds(0, 0, icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : dp(20),
						icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : dp(20));
			}
			// Passing a null icon clears any icon left over from a reused row.
			textView.setCompoundDrawables(icon, null, null, null);
			return textView;
		}
	}

	/** 菜单项点击回调 */
	public static interface OnItemOnClickListener {
		public void onItemClick(ActionItem item, int position);
	}
}
