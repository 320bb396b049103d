/*
 * Builds one TextView tab per ViewPager page inside a horizontal LinearLayout and keeps the strip
 * in step with paging. setViewPager installs the inner PageListener and rebuilds the tabs. Page
 * scroll events then update currentPosition and currentPositionOffset, which onDraw uses to slide
 * the indicator, and they scroll the strip so the active tab stays in view. When paging settles or
 * a page is selected, updateTabStyles reapplies colors, sizes and backgrounds. The setters only
 * store values and then restyle or redraw, so styles set before setViewPager apply to the tabs it
 * creates.
 */
package com.dorbenia.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbenia.app.Interface.RefreshInfoListener;

/**
 * ViewPager上方的标签栏：每页一个标签（文字取适配器的getPageTitle），
 * 选中的标签下面画指示线，底部画一条分隔线，标签之间画竖线。点击标签切换到对应页。
 * setIshaveinfo(true)时（健诊页），标签带未读条数角标：角标是页面自己的TextView，
 * 切换页面时通知页面(RefreshInfoListener.refreshinfo(位置, false))，由页面隐藏当前页的角标、显示其它页的。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private LinearLayout.LayoutParams defaultTabLayoutParams;
	/**
	 * One shared instance is given to every tab; width 0 with weight 1 splits the strip width
	 * equally among the tabs.
	 */
	private LinearLayout.LayoutParams expandedTabLayoutParams;

	private final PageListener pageListener = new PageListener();

	private LinearLayout tabsContainer;
	private ViewPager pager;

	/**
	 * Equals the adapter count at the last rebuild. It is 0 before setViewPager, which makes
	 * onDraw, scrollToChild and updateTabStyles do nothing.
	 */
	private int tabCount;
	/** 正在滑动的页（指示线的起点） */
	private int currentPosition = 0;
	/**
	 * Fraction from 0 to 1 of the way from currentPosition toward the next page, as reported by
	 * onPageScrolled.
	 */
	private float currentPositionOffset = 0f;
	/** 选中的页 */
	private int selectedPosition = 0;

	private Paint rectPaint;
	private Paint dividerPaint;

	private int indicatorColor = 0xff666666;
	private int underlineColor = 0x1a000000;
	private int dividerColor = 0x1a000000;

	private boolean shouldExpand = false;
	/** 滑动时标签文字颜色渐变 */
	private boolean fadeEnabled = false;
	/** 标签带未读角标（由页面显示） */
	private boolean ishaveinfo = false;

	/**
	 * Pixels kept to the left of the active tab when the strip scrolls. The constructor converts
	 * this and the sizes below from dp, and the text size from sp, into pixels.
	 */
	private int scrollOffset = 52;
	private int indicatorHeight = 8;
	private int underlineHeight = 2;
	private int dividerPadding = 12;
	private int tabPadding = 24;
	private int dividerWidth = 1;

	private int tabTextSize = 12;
	private int tabTextColor = 0xff666666;
	private int selectedTabTextColor = 0xff666666;

	/**
	 * Last x passed to scrollTo, so repeated scroll events with the same target skip the call.
	 */
	private int lastScrollX = 0;

	private int tabBackgroundResId = 0;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Stretches the tab container to at least the strip's width, which the weighted tabs need
		// in order to share the full width.
		setFillViewport(true);
		// ViewGroups skip onDraw by default; without this the indicator, underline and dividers
		// would not be drawn.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		// dp/sp换算成像素
		scrollOffset = dp(scrollOffset);
		// These conversions run once, in the constructor; setIndicatorHeight and
		// setUnderlineHeight later take pixels directly.
		indicatorHeight = dp(indicatorHeight);
		underlineHeight = dp(underlineHeight);
		dividerPadding = dp(dividerPadding);
		tabPadding = dp(tabPadding);
		dividerWidth = dp(dividerWidth);
		tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, tabTextSize,
				getResources().getDisplayMetrics());

		rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL);

		dividerPaint = new Paint();
		dividerPaint.setAntiAlias(true);
		// The stroke width is set once, from the converted dividerWidth; no setter changes it.
		dividerPaint.setStrokeWidth(dividerWidth);

		defaultTabLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		expandedTabLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
	}

	/**
	 * Converts with the display density and truncates: at density 1.5, 12 dp gives 18 px and 1 dp
	 * gives 1 px.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	/** 绑定ViewPager：按适配器的页标题生成标签，并监听翻页 */
	public void setViewPager(ViewPager pager) {
		// Throws IllegalStateException when the pager has no adapter, because the tabs are built
		// from the adapter's count and titles.
		this.pager = pager;
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		// setOnPageChangeListener keeps a single listener, so any listener set on the pager
		// earlier is replaced by this strip's.
		pager.setOnPageChangeListener(pageListener);
		notifyDataSetChanged();
	}

	private void notifyDataSetChanged() {
		// Clears the old tabs first, so a second rebuild does not duplicate them.
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		tabCount = adapter.getCount();
		for (int i = 0; i < tabCount; i++) {
			CharSequence title = adapter.getPageTitle(i);
			// A null title becomes an empty tab instead of failing.
			addTextTab(i, title == null ? "" : title.toString());
		}
		currentPosition = pager.getCurrentItem();
		selectedPosition = currentPosition;
		currentPositionOffset = 0f;
		updateTabStyles();

		// Tab left edges are known only after layout, so the first scroll to the current page
		// waits for the next global layout.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// Removed at once, so the scroll happens on the first layout only and not on every
				// later one.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				currentPosition = pager.getCurrentItem();
				scrollToChild(currentPosition, 0);
			}
		});
	}

	/**
	 * Each tab captures its own position, so a click selects that exact page; setCurrentItem then
	 * drives onPageSelected through PageListener.
	 */
	private void addTextTab(final int position, String title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setFocusable(true);
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(position);
			}
		});
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		// Inserted at index position, so the tabs keep adapter order as the loop adds them as 0,
		// 1, 2 and so on.
		tabsContainer.addView(tab, position, shouldExpand ? expandedTabLayoutParams : defaultTabLayoutParams);
	}

	/** 标签的背景、字号、颜色和宽度 */
	private void updateTabStyles() {
		for (int i = 0; i < tabCount; i++) {
			View v = tabsContainer.getChildAt(i);
			v.setBackgroundResource(tabBackgroundResId);
			// Reapplying the layout params lets setShouldExpand switch existing tabs between
			// wrap-content and equal-share widths.
			v.setLayoutParams(shouldExpand ? expandedTabLayoutParams : defaultTabLayoutParams);
			if (v instanceof TextView) {
				TextView tab = (TextView) v;
				tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
				// Only selectedPosition gets the selected color, which also undoes any mixed
				// colors left behind by fading.
				tab.setTextColor(i == selectedPosition ? selectedTabTextColor : tabTextColor);
			}
		}
	}

	private void scrollToChild(int position, int offset) {
		// Returns early when there are no tabs or the position is past the last tab, where
		// getChildAt would give null.
		if (tabCount == 0 || position >= tabCount) {
			return;
		}
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		// Keeps scrollOffset px of room left of the active tab, except at the very start. Example:
		// position 2 at left 300 px with offset 0 and scrollOffset 104 px gives scrollX 196;
		// position 0 with offset 0 gives 0.
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn in the layout editor or before any tabs exist, because
		// getChildAt(currentPosition) would be null.
		if (isInEditMode() || tabCount == 0) {
			return;
		}
		final int height = getHeight();

		// 选中标签下的指示线，滑动时向下一个标签过渡
		rectPaint.setColor(indicatorColor);
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// Interpolates between this tab and the next one. Example: offset 0.25, this tab spanning
		// 0..100 and the next 100..250 give left = 0.25*100 + 0.75*0 = 25 and right = 0.25*250 +
		// 0.75*100 = 137.5.
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
			lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
		}
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

		// 底部分隔线
		rectPaint.setColor(underlineColor);
		// Drawn after the indicator, so where the two overlap at the bottom the underline color is
		// painted on top; it spans the whole container width, not just the visible part.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

		// 标签之间的竖线
		dividerPaint.setColor(dividerColor);
		// Draws one line on the right edge of every tab except the last, inset by dividerPadding
		// from the top and bottom.
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
		}
	}

	/** 两个颜色按比例混合，fraction为0时是from，为1时是to */
	private static int blendColor(int from, int to, float fraction) {
		// Linear per channel, truncated to int. Example: red going from 0x66 (102) to 0x00 at
		// fraction 0.5 gives 102 + (0-102)*0.5 = 51.
		int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * fraction);
		int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * fraction);
		int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * fraction);
		int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction);
		return Color.argb(a, r, g, b);
	}

	/**
	 * Turns ViewPager paging events into updates of the strip's position state, scrolling and tab
	 * colors, and into the badge refresh when that is enabled.
	 */
	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			// Guards getChildAt against a page index that the tabs do not cover.
			if (position < tabCount) {
				// The scroll target follows the finger: a 200 px tab at offset 0.5 moves the
				// target 100 px past that tab's left edge.
				scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
			}
			// 文字颜色跟着滑动渐变：当前标签变回普通色，下一个变成选中色
			if (fadeEnabled && positionOffset > 0f && position < tabCount - 1) {
				// Every other tab is set to the normal color here; updateTabStyles restores the
				// selected style later.
				for (int i = 0; i < tabCount; i++) {
					View v = tabsContainer.getChildAt(i);
					if (!(v instanceof TextView)) {
						continue;
					}
					int color = tabTextColor;
					if (i == position) {
						// The current tab goes from the selected color to the normal one as
						// positionOffset runs from 0 to 1, and the next tab does the reverse.
						color = blendColor(selectedTabTextColor, tabTextColor, positionOffset);
					} else if (i == position + 1) {
						color = blendColor(tabTextColor, selectedTabTextColor, positionOffset);
					}
					((TextView) v).setTextColor(color);
				}
			}
			// Redraws so that onDraw picks up the new currentPosition and offset for the
			// indicator.
			invalidate();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// On idle, snaps the strip to the settled page with no offset and restores the
				// per-tab colors that fading may have mixed.
				scrollToChild(pager.getCurrentItem(), 0);
				updateTabStyles();
			}
		}

		@Override
		public void onPageSelected(int position) {
			// selectedPosition drives only the text colors; the indicator follows currentPosition
			// from onPageScrolled.
			selectedPosition = position;
			updateTabStyles();
			invalidate();
			// 带角标时通知页面：当前页的角标隐藏，其它页的按条数显示
			if (ishaveinfo && getContext() instanceof RefreshInfoListener) {
				((RefreshInfoListener) getContext()).refreshinfo(position, false);
			}
		}
	}

	/**
	 * Read only in onPageSelected, so the setting takes effect on later page changes.
	 */
	public void setIshaveinfo(boolean ishaveinfo) {
		this.ishaveinfo = ishaveinfo;
	}

	/**
	 * Read only in onPageScrolled, so nothing changes until the next scroll.
	 */
	public void setFadeEnabled(boolean fadeEnabled) {
		this.fadeEnabled = fadeEnabled;
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		updateTabStyles();
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		invalidate();
	}

	/**
	 * Takes pixels, unlike the dp default that the constructor converts.
	 */
	public void setIndicatorHeight(int indicatorLineHeightPx) {
		this.indicatorHeight = indicatorLineHeightPx;
		invalidate();
	}

	/**
	 * Also takes pixels, not dp.
	 */
	public void setUnderlineHeight(int underlineHeightPx) {
		this.underlineHeight = underlineHeightPx;
		invalidate();
	}

	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
		invalidate();
	}

	/** 字号，单位像素 */
	public void setTextSize(int textSizePx) {
		this.tabTextSize = textSizePx;
		updateTabStyles();
	}

	public void setTextColor(int textColor) {
		// Restyles existing tabs at once; the selected tab keeps selectedTabTextColor.
		this.tabTextColor = textColor;
		updateTabStyles();
	}

	public void setSelectedTextColor(int textColor) {
		this.selectedTabTextColor = textColor;
		updateTabStyles();
	}

	/** 标签背景的资源id，0为没有背景 */
	public void setTabBackground(int resId) {
		this.tabBackgroundResId = resId;
		updateTabStyles();
	}
}
