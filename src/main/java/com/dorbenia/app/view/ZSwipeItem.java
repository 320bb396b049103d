/*
 * Implements swipe-to-reveal for one list row on top of FrameLayout. onInterceptTouchEvent and
 * onTouchEvent detect a horizontal drag and move the top child by changing mOffset through
 * setOffset. On release, velocity or distance picks open or closed, and settleTo animates there
 * with a Scroller that mSettleRunnable steps once per frame. Outside layout clamping, setOffset is
 * the only place mOffset changes, and it derives mStatus and fires the SwipeListener callbacks.
 * onLayout reapplies the offset after FrameLayout places the children.
 */
package com.dorbenia.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.dorbenia.app.Listener.SwipeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 可侧滑的列表条目。第一个子View是藏在下面的按钮层（修改、删除等），靠右对齐；
 * 最后一个子View是上面的内容层。向左拖动内容层露出按钮（打开），close()收回。
 * 没有拖动的单击：打开时收回，关闭时当作列表条目的点击(OnItemClickListener)。
 */
public class ZSwipeItem extends FrameLayout {

	private static final int SETTLE_DURATION = 250;

	private int mTouchSlop;
	private int mMinFlingVelocity;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;

	private float mDownX, mDownY, mLastX;
	private boolean mIsBeingDragged = false;

	/** 内容层向左移动的距离，0为关闭，-按钮层宽度为打开 */
	private int mOffset = 0;

	private static final int STATUS_CLOSE = 0;
	private static final int STATUS_MIDDLE = 1;
	private static final int STATUS_OPEN = 2;
	/**
	 * Derived in setOffset from mOffset, and used there to decide which open and close callbacks
	 * fire.
	 */
	private int mStatus = STATUS_CLOSE;

	private List<SwipeListener> mSwipeListeners = new ArrayList<SwipeListener>();

	public ZSwipeItem(Context context) {
		this(context, null);
	}

	public ZSwipeItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ZSwipeItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		// Four times the platform fling velocity, so only a clearly fast flick overrides the
		// halfway rule in release.
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
		mScroller = new Scroller(context);
	}

	public void addSwipeListener(SwipeListener l) {
		mSwipeListeners.add(l);
	}

	/** 上面的内容层 */
	private View getSurfaceView() {
		// The last child is drawn on top in a FrameLayout, so it covers the buttons; with a single
		// child, that child is the surface and there are no buttons.
		return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
	}

	/** 下面的按钮层 */
	private View getBottomView() {
		return getChildCount() > 1 ? getChildAt(0) : null;
	}

	/** 能拖动的最大距离（按钮层宽度） */
	private int getDragDistance() {
		View bottom = getBottomView();
		// Uses the measured width, so the distance is 0 before measurement; a distance of 0
		// disables swiping in both touch methods.
		return bottom == null ? 0 : bottom.getMeasuredWidth();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		View bottomView = getBottomView();
		if (bottomView != null) {
			// 按钮层放在右边
			int r = getWidth() - getPaddingRight();
			// Keeps the vertical placement FrameLayout gave the button layer but pins it to the
			// right edge. Example: width 600, right padding 0 and button width 200 place it at
			// 400..600.
			bottomView.layout(r - bottomView.getMeasuredWidth(), bottomView.getTop(), r, bottomView.getBottom());
		}
		// If the buttons got narrower while the row was open, the offset is pulled back to the new
		// full width.
		if (mOffset < -getDragDistance()) {
			mOffset = -getDragDistance();
		}
		View surface = getSurfaceView();
		if (surface != null && mOffset != 0) {
			// super.onLayout puts the surface back at its rest position, so the saved offset is
			// applied again.
			surface.offsetLeftAndRight(mOffset);
		}
		updateBottomVisibility();
	}

	/** 关闭时隐藏按钮层，免得点到被盖住的按钮 */
	private void updateBottomVisibility() {
		View bottomView = getBottomView();
		if (bottomView != null) {
			// Hidden only when the row is closed and not being dragged, so during a drag the
			// buttons are shown before the surface moves.
			int visibility = (mOffset == 0 && !mIsBeingDragged) ? View.INVISIBLE : View.VISIBLE;
			if (bottomView.getVisibility() != visibility) {
				bottomView.setVisibility(visibility);
			}
		}
	}

	/** 移动内容层，并通知监听 */
	private void setOffset(int offset) {
		int dragDistance = getDragDistance();
		// Clamps to -dragDistance..0: with 200 px buttons, -250 becomes -200 and 30 becomes 0.
		if (offset < -dragDistance) {
			offset = -dragDistance;
		}
		if (offset > 0) {
			offset = 0;
		}
		int dx = offset - mOffset;
		// An unchanged offset returns early, so no listener fires for it.
		if (dx == 0) {
			return;
		}
		View surface = getSurfaceView();
		mOffset = offset;
		if (surface != null) {
			surface.offsetLeftAndRight(dx);
		}
		updateBottomVisibility();
		invalidate();

		// Callback order for each change: onStartOpen or onStartClose when leaving a rest state,
		// then onUpdate with the surface's new left and top, then onOpen or onClose on arrival. A
		// jump straight from closed to open fires onStartOpen, onUpdate and onOpen in one call.
		int status = STATUS_MIDDLE;
		if (mOffset == 0) {
			status = STATUS_CLOSE;
		} else if (mOffset == -dragDistance) {
			status = STATUS_OPEN;
		}
		int oldStatus = mStatus;
		mStatus = status;
		if (oldStatus == STATUS_CLOSE && status != STATUS_CLOSE) {
			// Callbacks run over a copy of the list, so a listener may add listeners while it is
			// being called.
			for (SwipeListener l : new ArrayList<SwipeListener>(mSwipeListeners)) {
				l.onStartOpen(this);
			}
		} else if (oldStatus == STATUS_OPEN && status != STATUS_OPEN) {
			for (SwipeListener l : new ArrayList<SwipeListener>(mSwipeListeners)) {
				l.onStartClose(this);
			}
		}
		for (SwipeListener l : new ArrayList<SwipeListener>(mSwipeListeners)) {
			l.onUpdate(this, surface == null ? 0 : surface.getLeft(), surface == null ? 0 : surface.getTop());
		}
		if (status == STATUS_OPEN && oldStatus != STATUS_OPEN) {
			for (SwipeListener l : new ArrayList<SwipeListener>(mSwipeListeners)) {
				l.onOpen(this);
			}
		} else if (status == STATUS_CLOSE && oldStatus != STATUS_CLOSE) {
			for (SwipeListener l : new ArrayList<SwipeListener>(mSwipeListeners)) {
				l.onClose(this);
			}
		}
	}

	/** 滑到指定位置，smooth为false或还没显示时直接到位 */
	private void settleTo(int offset, boolean smooth) {
		// Any running settle is stopped first, so two animations never drive the offset at once.
		stopSettling();
		// A detached view, which has no window token, jumps straight to the target instead of
		// animating.
		if (smooth && getWindowToken() != null) {
			// The scroller animates the offset itself as its x value, from mOffset to the target.
			mScroller.startScroll(mOffset, 0, offset - mOffset, 0, SETTLE_DURATION);
			postOnAnimation(mSettleRunnable);
		} else {
			setOffset(offset);
		}
	}

	private void stopSettling() {
		mScroller.abortAnimation();
		removeCallbacks(mSettleRunnable);
	}

	/** 每一帧移动一点，直到滑到位置 */
	private final Runnable mSettleRunnable = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				// setOffset clamps again, so a target outside the range stops at the nearest end.
				setOffset(mScroller.getCurrX());
				if (!mScroller.isFinished()) {
					postOnAnimation(this);
				}
			}
		}
	};

	private void open(boolean smooth) {
		// Opening is reached only from release; close is also public.
		settleTo(-getDragDistance(), smooth);
	}

	public void close(boolean smooth) {
		settleTo(0, smooth);
	}

	/** 收回按钮层 */
	public void close() {
		// Animates when the view is attached; close(false) snaps to closed at once.
		close(true);
	}

	private void startDrag() {
		mIsBeingDragged = true;
		// A drag cancels any settle in progress, so the finger takes over the row from wherever
		// the animation left it.
		stopSettling();
		ViewParent parent = getParent();
		if (parent != null) {
			// Stops ancestors such as the list from intercepting the rest of this gesture.
			parent.requestDisallowInterceptTouchEvent(true);
		}
		updateBottomVisibility();
	}

	/** 按下：记下起点 */
	private void onDown(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mLastX = mDownX;
		mIsBeingDragged = false;
	}

	/** 横向移动超过阈值且比纵向多，开始拖动 */
	private void checkDrag(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		float dy = Math.abs(ev.getY() - mDownY);
		// Movement in either direction counts, and setOffset enforces the limits later. Example:
		// with a 16 px slop, dx 20 and dy 10 start a drag, but dx 20 and dy 25 do not.
		if (!mIsBeingDragged && dx > mTouchSlop && dx > dy) {
			startDrag();
			// mLastX restarts here, so the first drag step does not include the slop distance.
			mLastX = ev.getX();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When the view is disabled or has no buttons, its children get the events untouched.
		if (!isEnabled() || getDragDistance() == 0) {
			return false;
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			onDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			// 手指按在按钮上拖动时，从按钮手里接过来
			checkDrag(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		// Returning true once dragging sends ACTION_CANCEL to the child that had the touch and
		// routes the rest of the gesture here.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || getDragDistance() == 0) {
			return super.onTouchEvent(ev);
		}
		// One tracker per gesture, created lazily and recycled in endTouch.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// A down arrives here only when no child consumed it.
			onDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			checkDrag(ev);
			if (mIsBeingDragged) {
				float x = ev.getX();
				// The move is relative. Example: mOffset -50, mLastX 300 and x 280 give
				// setOffset(-70).
				setOffset(mOffset + (int) (x - mLastX));
				mLastX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				// Velocity in pixels per second.
				mVelocityTracker.computeCurrentVelocity(1000);
				release(mVelocityTracker.getXVelocity(), mVelocityTracker.getYVelocity());
			} else if (mOffset != 0) {
				// 打开时单击收回
				close();
			} else {
				// Because this view consumes the touch, a plain tap on a closed row is passed to
				// the list explicitly.
				performAdapterViewItemClick();
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				// A cancelled drag still settles, using the halfway rule with zero velocity.
				release(0, 0);
			}
			endTouch();
			break;
		}
		// Returning true for every action keeps the whole gesture coming here.
		return true;
	}

	/** 松手：快速滑动按方向，否则过半就打开 */
	private void release(float xvel, float yvel) {
		for (SwipeListener l : new ArrayList<SwipeListener>(mSwipeListeners)) {
			l.onHandRelease(this, xvel, yvel);
		}
		// A leftward fling (negative x velocity) opens and a rightward fling closes; otherwise the
		// row opens if it is past half. Example: with 200 px buttons, offset -120 opens (< -100)
		// and -80 closes.
		if (xvel < -mMinFlingVelocity) {
			open(true);
		} else if (xvel > mMinFlingVelocity) {
			close(true);
		} else if (mOffset < -getDragDistance() / 2) {
			open(true);
		} else {
			close(true);
		}
	}

	private void endTouch() {
		mIsBeingDragged = false;
		if (mVelocityTracker != null) {
			// Recycled because VelocityTracker.obtain takes the tracker from a shared pool.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
		updateBottomVisibility();
	}

	/** 单击：交给所在列表的OnItemClickListener，不在列表里就当普通点击 */
	private void performAdapterViewItemClick() {
		View child = this;
		ViewParent parent = getParent();
		// Walks up to the nearest AdapterView, leaving child as its direct child, which is the
		// view performItemClick expects.
		while (parent instanceof View && !(parent instanceof AdapterView)) {
			child = (View) parent;
			parent = parent.getParent();
		}
		if (parent instanceof AdapterView) {
			AdapterView<?> adapterView = (AdapterView<?>) parent;
			// getPositionForView accepts any descendant of a list child and returns
			// INVALID_POSITION when this view is not among the list's children.
			int position = adapterView.getPositionForView(this);
			if (position != AdapterView.INVALID_POSITION) {
				adapterView.performItemClick(child, position, adapterView.getItemIdAtPosition(position));
			}
		} else {
			// Outside any AdapterView, the tap falls back to this view's own OnClickListener.
			performClick();
		}
	}
}
