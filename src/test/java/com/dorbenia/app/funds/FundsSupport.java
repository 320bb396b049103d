package com.dorbenia.app.funds;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the fund screens' tests. */

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.dorbenia.app.R;
import com.dorbenia.app.TestSupport;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.function.BooleanSupplier;

final class FundsSupport {

	private FundsSupport() {
	}

	static boolean idle(BooleanSupplier c) {
		return TestSupport.idleUntil(c, 5000);
	}

	/** The text of view id in data row i. */
	static String cell(PullToRefreshListView lv, int i, int id) {
		return ((android.widget.TextView) TestSupport.row(lv, i).findViewById(id)).getText().toString();
	}

	/** Scrolls the list down, half a screen at a time as a finger would, until its last item shows. */
	static void toEnd(ListView l) {
		for (int i = 0; i < 200 && l.getLastVisiblePosition() < l.getCount() - 1; i++) {
			l.scrollListBy(l.getHeight() / 2);
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); // a frame: the list lays out
		}
		org.junit.Assert.assertEquals(l.getCount() - 1, l.getLastVisiblePosition());
	}

	/** Scrolls the list to its end, then pulls it up past its footer and lets go, as a finger would. */
	static void pullUp(PullToRefreshListView lv) {
		ListView l = lv.getRefreshableView();
		toEnd(l);
		long t = android.os.SystemClock.uptimeMillis();
		float x = lv.getWidth() / 2f, y = lv.getHeight() - 5f;
		lv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 40; i++)
			lv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10 * i, android.view.MotionEvent.ACTION_MOVE, x, y - 10 * i, 0));
		lv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 500, android.view.MotionEvent.ACTION_UP, x, y - 400, 0));
	}

	/** The code (view id) of the last row the list shows once scrolled to its end. */
	static String lastShown(PullToRefreshListView lv, int id) {
		ListView l = lv.getRefreshableView();
		toEnd(l);
		for (int i = l.getChildCount() - 1; i >= 0; i--) {
			View v = l.getChildAt(i).findViewById(id);
			if (v != null)
				return ((android.widget.TextView) v).getText().toString();
		}
		return null;
	}

	/** The JavaScript bridge the screen gives its page. */
	static com.dorbenia.app.Interface.CallJavascript bridge(Activity a) {
		WebView w = (WebView) a.findViewById(R.id.webView);
		return (com.dorbenia.app.Interface.CallJavascript) shadowOf(w).getJavascriptInterface("openFundListner");
	}

	/** The list of ViewPager page i (a list fragment of the screen), once loaded. */
	static PullToRefreshListView page(Activity a, int i) {
		android.support.v4.view.ViewPager vp = (android.support.v4.view.ViewPager) a.findViewById(R.id.vPager);
		PullToRefreshListView[] lv = new PullToRefreshListView[1];
		org.junit.Assert.assertTrue(idle(() -> {
			View v = ((android.support.v4.app.FragmentStatePagerAdapter) vp.getAdapter()).getItem(i).getView();
			return v != null && (lv[0] = (PullToRefreshListView) v.findViewById(R.id.p_listview)) != null
					&& v.findViewById(R.id.loading).getVisibility() == View.GONE;
		}));
		return lv[0];
	}

	/** The codes (view id) of the rows, top first. */
	static String codes(PullToRefreshListView lv, int id) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < TestSupport.rows(lv); i++)
			sb.append(i > 0 ? " " : "").append(cell(lv, i, id));
		return sb.toString();
	}

	static String text(View v, int id) {
		return ((android.widget.TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static void assertOpens(Class<?> c, Intent i) {
		org.junit.Assert.assertEquals(c.getName(), i.getComponent().getClassName());
	}

	/** The next Activity the screen started. */
	static Intent started(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}
}
