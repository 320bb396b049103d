package com.dorbenia.app.funds;

import static com.dorbenia.app.funds.FundsSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorbenia.app.R;
import com.dorbenia.app.TestSupport;
import com.dorbenia.app.activity.FilterPage;
import com.dorbenia.app.activity.IncomeRanking;
import com.dorbenia.app.webview.Fund_BaseInfo;
import com.dorbenia.app.webview.PublicWebView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IncomeRankingTest {

	/** As the home grid's 收益排行 item starts it. */
	private static IncomeRanking open() {
		IncomeRanking r = TestSupport.launch(TestSupport.intent(IncomeRanking.class).putExtra("type", 13)
				.putExtra("interface", true).putExtra("userid", TestSupport.prefs().getString("tempid", "")));
		PullToRefreshListView lv = list(r);
		assertTrue(idle(() -> rows(lv) > 0 && r.findViewById(R.id.loading).getVisibility() == View.GONE));
		return r;
	}

	private static PullToRefreshListView list(Activity a) {
		return (PullToRefreshListView) a.findViewById(R.id.scroll_list);
	}

	private static TextView header(IncomeRanking r, int column) {
		ViewGroup h = (ViewGroup) r.findViewById(R.id.scrollLinearLayout);
		return (TextView) h.getChildAt(column - 1).findViewById(R.id.tevEditView);
	}

	/** The figures of one column, top row first, as numbers (fractions ×100). */
	private static double[] column(PullToRefreshListView lv, int id) {
		double[] v = new double[rows(lv)];
		for (int i = 0; i < v.length; i++) {
			String t = cell(lv, i, id);
			v[i] = t.equals("--") ? Double.NaN : Double.parseDouble(t.replace("%", ""));
		}
		return v;
	}

	private static void assertOrdered(double[] v, boolean desc) {
		for (int i = 1; i < v.length; i++)
			if (!Double.isNaN(v[i]) && !Double.isNaN(v[i - 1]))
				assertTrue(desc ? v[i - 1] >= v[i] : v[i - 1] <= v[i]);
	}

	@Test
	public void ranksByDailyReturnThenByTheTappedColumn() {
		IncomeRanking r = open();
		PullToRefreshListView lv = list(r);
		assertEquals(12, rows(lv)); // one page holds every fund
		assertEquals("日度收益↓", header(r, 2).getText().toString());
		assertOrdered(column(lv, R.id.f_0002), true);
		header(r, 5).performClick(); // 近一年
		assertTrue(idle(() -> rows(lv) == 12 && header(r, 5).isClickable()));
		assertEquals("近一年↓", header(r, 5).getText().toString());
		assertEquals("日度收益", header(r, 2).getText().toString());
		assertOrdered(column(lv, R.id.jynzd), true);
		header(r, 5).performClick();
		assertTrue(idle(() -> rows(lv) == 12 && header(r, 5).isClickable()));
		assertEquals("近一年↑", header(r, 5).getText().toString());
		assertOrdered(column(lv, R.id.jynzd), false);
		r.onPullUpToRefresh(lv); // page 2 is empty: the list stays as it is
		assertTrue(idle(() -> shadowOf(Looper.getMainLooper()).isIdle() && !lv.isRefreshing()));
		assertEquals(12, rows(lv));
	}

	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void rowsHeldByClientsOfferTheirHolders() {
		login();
		IncomeRanking r = open();
		PullToRefreshListView lv = list(r);
		int held = -1, free = -1;
		for (int i = 0; i < rows(lv); i++)
			if (row(lv, i).findViewById(R.id.message).getVisibility() == View.VISIBLE)
				held = i;
			else
				free = i;
		assertTrue(held >= 0 && free >= 0);
		View row = row(lv, held);
		tap(row.findViewById(R.id.item_scroll_layout));
		popupClick(R.id.user_detail);
		Intent holders = shadowOf(r).getNextStartedActivity();
		assertEquals(PublicWebView.class.getName(), holders.getComponent().getClassName());
		assertEquals(89, holders.getIntExtra("name", 0));
		assertEquals(((TextView) row.findViewById(R.id.item_code)).getText().toString(), holders.getStringExtra("jjdm"));
		tap(row(lv, free).findViewById(R.id.item_scroll_layout));
		Intent d = shadowOf(r).getNextStartedActivity();
		assertEquals(Fund_BaseInfo.class.getName(), d.getComponent().getClassName());
		assertEquals(cell(lv, free, R.id.item_code), d.getStringExtra("f_jysdm"));
	}

	@Test
	public void headerAndRowsScrollTogether() {
		IncomeRanking r = open();
		View header = r.findViewById(R.id.item_scroll_title);
		long t = SystemClock.uptimeMillis();
		header.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
		header.scrollTo(120, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ViewGroup rows = list(r).getRefreshableView();
		View first = null;
		for (int i = 0; i < rows.getChildCount() && first == null; i++)
			first = rows.getChildAt(i).findViewById(R.id.item_scroll);
		assertEquals(120, header.getScrollX());
		assertEquals(120, first.getScrollX());
	}

	@Test
	public void filterReplacesTheListWithTheChosenFunds() {
		IncomeRanking r = open();
		header(r, 3).performClick(); // sorted by 近一月 before filtering
		assertTrue(idle(() -> header(r, 3).isClickable() && rows(list(r)) == 12));
		r.tjsx(null);
		ShadowActivity.IntentForResult req = shadowOf(r).getNextStartedActivityForResult();
		assertEquals(666, req.requestCode);
		FilterPage f = TestSupport.launch(req.intent);
		assertEquals("收益排行条件筛选", ((TextView) f.findViewById(R.id.title)).getText().toString());
		assertEquals("javascript:PageReady(1);", pageScript(f));
		bridge(f).fun1("股票型", "", "", "股票型基金收益排行", "2015-01-01", "2015-06-30", "股票型 2015-01-01至2015-06-30");
		assertTrue(f.isFinishing());
		shadowOf(r).receiveResult(req.intent, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
		PullToRefreshListView lv = list(r);
		assertTrue(idle(() -> rows(lv) == 3));
		assertEquals("区间收益↓", header(r, 2).getText().toString());
		assertEquals("股票型 2015-01-01至2015-06-30", ((TextView) r.findViewById(R.id.tjinfo)).getText().toString());
		assertOrdered(column(lv, R.id.f_0002), true);
		assertEquals("近一月", header(r, 3).getText().toString()); // the filter sorts by the interval again
		header(r, 2).performClick();
		assertTrue(idle(() -> header(r, 2).isClickable() && rows(lv) == 3));
		assertEquals("区间收益↑", header(r, 2).getText().toString());
		assertEquals("近一月", header(r, 3).getText().toString());
		r.moreFunctions(null);
		popupClick(R.id.share);
		Intent share = shadowOf(r).getNextStartedActivity();
		assertEquals("股票型基金收益排行", share.getStringExtra("url_Sum"));
		assertTrue(share.getStringExtra("url_message").contains("sDate=2015-01-01&eDate=2015-06-30"));
	}
}
