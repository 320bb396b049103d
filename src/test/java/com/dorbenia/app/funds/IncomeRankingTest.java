/*
 * Tests the income ranking screen: a list sorted by one header column at a time, paged by pulls,
 * refilled by filters, and opening holders or fund details from its rows. Most tests open it
 * through open(), which starts it as the home grid does and waits for the first rows. A header
 * click sends a new request, so the tests wait for that header to be clickable again and the row
 * count to settle before checking labels and order with assertSorted. The regular-investment
 * variant is opened by its own type, and stubs of newnav.aspx show how failed and empty answers
 * release the list and its headers.
 */
package com.dorbenia.app.funds;

import static com.dorbenia.app.TestSupport.*;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IncomeRankingTest {

	/** As the home grid's 收益排行 item starts it. */
	private static IncomeRanking open() {
		// The userid extra comes from the stored tempid preference, and is empty when none is
		// stored.
		IncomeRanking r = TestSupport.launch(TestSupport.intent(IncomeRanking.class).putExtra("type", 13)
				.putExtra("interface", true).putExtra("userid", TestSupport.prefs().getString("tempid", "")));
		PullToRefreshListView lv = list(r);
		// Waiting for rows and a hidden loading view together makes sure the first answer has been
		// drawn.
		assertTrue(idle(() -> rows(lv) > 0 && r.findViewById(R.id.loading).getVisibility() == View.GONE));
		return r;
	}

	private static PullToRefreshListView list(Activity a) {
		return (PullToRefreshListView) a.findViewById(R.id.scroll_list);
	}

	/**
	 * column counts from 1, so header(r, 5) is child 4 of the header row, the 近一年 column, and its
	 * label is the tevEditView inside it.
	 */
	private static TextView header(IncomeRanking r, int column) {
		ViewGroup h = (ViewGroup) r.findViewById(R.id.scrollLinearLayout);
		return (TextView) h.getChildAt(column - 1).findViewById(R.id.tevEditView);
	}

	/** The figures (percents) of a column run top-down in that order, "--" left out. */
	private static void assertSorted(PullToRefreshListView lv, int id, boolean desc) {
		// Starting from the largest or the most negative double lets the first figure pass;
		// -Double.MAX_VALUE is used because Double.MIN_VALUE is the smallest positive double.
		double last = desc ? Double.MAX_VALUE : -Double.MAX_VALUE;
		for (int i = 0; i < rows(lv); i++) {
			String t = cell(lv, i, id);
			// A "--" cell takes the previous value, so it never breaks the order; for a descending
			// 3.2%, --, 1.0% the checks are 3.2 ≤ MAX, 3.2 ≤ 3.2 and 1.0 ≤ 3.2.
			double v = t.equals("--") ? last : Double.parseDouble(t.replace("%", ""));
			assertTrue(desc ? v <= last : v >= last);
			last = v;
		}
	}

	@Test
	public void ranksByDailyReturnThenByTheTappedColumn() {
		IncomeRanking r = open();
		PullToRefreshListView lv = list(r);
		assertEquals(22, rows(lv)); // one page (30 rows) holds every fund
		assertEquals("日度收益↓", header(r, 2).getText().toString());
		assertSorted(lv, R.id.f_0002, true);
		header(r, 5).performClick(); // 近一年
		// The header is clickable again once the answer has landed, so both conditions are awaited
		// before the labels are read.
		assertTrue(idle(() -> rows(lv) == 22 && header(r, 5).isClickable()));
		assertEquals("近一年↓", header(r, 5).getText().toString());
		// Sorting by another column strips the arrow from the previous one.
		assertEquals("日度收益", header(r, 2).getText().toString());
		assertSorted(lv, R.id.jynzd, true);
		header(r, 5).performClick();
		assertTrue(idle(() -> rows(lv) == 22 && header(r, 5).isClickable()));
		assertEquals("近一年↑", header(r, 5).getText().toString());
		assertSorted(lv, R.id.jynzd, false);
		// Page 2 comes back empty: a toast shows and the 22 rows stay.
		r.onPullUpToRefresh(lv); // page 2 is empty: the list stays as it is
		assertTrue(idle(() -> "没有任何数据!".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(22, rows(lv));
	}

	@Test
	public void aListThatStartsOverAsksForPageOneAgain() {
		IncomeRanking r = open();
		PullToRefreshListView lv = list(r);
		r.onPullUpToRefresh(lv); // page 2 is empty
		assertTrue(idle(() -> "没有任何数据!".equals(ShadowToast.getTextOfLatestToast())));
		// After a pull-down, another pull-up shows the empty-page toast again, so paging started
		// over at page one; resetting the toasts first keeps the earlier toast from satisfying the
		// wait.
		r.onPullDownToRefresh(lv);
		assertTrue(idle(() -> rows(lv) == 22));
		ShadowToast.reset();
		r.onPullUpToRefresh(lv);
		assertTrue(idle(() -> "没有任何数据!".equals(ShadowToast.getTextOfLatestToast())));
		// Sorting still works after the list has started over.
		header(r, 5).performClick();
		assertTrue(idle(() -> rows(lv) == 22 && header(r, 5).isClickable()));
	}

	/**
	 * A down and then an up at (5,5), fifty milliseconds apart, reach the view's touch handling,
	 * which performClick bypasses.
	 */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void rowsHeldByClientsOfferTheirHolders() {
		login("zhangming", "zm123456");
		IncomeRanking r = open();
		PullToRefreshListView lv = list(r);
		int held = -1, free = -1;
		for (int i = 0; i < rows(lv); i++)
			if (row(lv, i).findViewById(R.id.message).getVisibility() == View.VISIBLE)
				held = i;
			else
				free = i;
		// Both kinds of row must be among the rows for the two branches below.
		assertTrue(held >= 0 && free >= 0);
		View row = row(lv, held);
		// A held row opens a popup; its user_detail item starts PublicWebView with name 89 and the
		// row's code as jjdm.
		tap(row.findViewById(R.id.item_scroll_layout));
		popupClick(R.id.user_detail);
		Intent holders = started(r);
		assertOpens(PublicWebView.class, holders);
		assertEquals(89, holders.getIntExtra("name", 0));
		assertEquals(text(row, R.id.item_code), holders.getStringExtra("jjdm"));
		// A free row goes straight to the fund detail with its code.
		tap(row(lv, free).findViewById(R.id.item_scroll_layout));
		Intent d = started(r);
		assertOpens(Fund_BaseInfo.class, d);
		assertEquals(cell(lv, free, R.id.item_code), d.getStringExtra("f_jysdm"));
	}

	@Test
	public void headerAndRowsScrollTogether() {
		IncomeRanking r = open();
		View header = r.findViewById(R.id.item_scroll_title);
		// The header is touched before it scrolls, as a finger would before a drag; one second of
		// looper time then lets the rows follow.
		tap(header);
		header.scrollTo(120, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ViewGroup rows = list(r).getRefreshableView();
		View first = null;
		// The first child that has an item_scroll view is taken, skipping children without one.
		for (int i = 0; i < rows.getChildCount() && first == null; i++)
			first = rows.getChildAt(i).findViewById(R.id.item_scroll);
		assertEquals(120, header.getScrollX());
		// Row and header end at the same horizontal offset, 120.
		assertEquals(120, first.getScrollX());
	}

	@Test
	public void filterReplacesTheListWithTheChosenFunds() {
		IncomeRanking r = open();
		// Sorting by 近一月 first shows that the filter does not keep that column's sort.
		header(r, 3).performClick(); // sorted by 近一月 before filtering
		assertTrue(idle(() -> header(r, 3).isClickable() && rows(list(r)) == 22));
		r.tjsx(null);
		ShadowActivity.IntentForResult req = shadowOf(r).getNextStartedActivityForResult();
		assertEquals(666, req.requestCode);
		FilterPage f = TestSupport.launch(req.intent);
		assertEquals("收益排行条件筛选", text(f, R.id.title));
		// The second string pageAndInit gives for the filter page is the PageReady(1) call.
		assertEquals("javascript:PageReady(1);", pageAndInit(f)[1]);
		// fun1 takes the type, two empty lists, the share summary, the start and end dates, and
		// the text shown in tjinfo; FilterPage finishes at once.
		bridge(f).fun1("股票型", "", "", "股票型基金收益排行", "2015-01-01", "2015-06-30", "股票型 2015-01-01至2015-06-30");
		assertTrue(f.isFinishing());
		shadowOf(r).receiveResult(req.intent, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
		PullToRefreshListView lv = list(r);
		assertTrue(idle(() -> rows(lv) == 5));
		// With dates given, column 2 becomes the interval return, sorted downward, and column 3
		// loses its arrow.
		assertEquals("区间收益↓", header(r, 2).getText().toString());
		assertEquals("股票型 2015-01-01至2015-06-30", text(r, R.id.tjinfo));
		assertSorted(lv, R.id.f_0002, true);
		assertEquals("近一月", header(r, 3).getText().toString()); // the filter sorts by the interval again
		// Clicking column 2 flips it upward and leaves column 3 alone.
		header(r, 2).performClick();
		assertTrue(idle(() -> header(r, 2).isClickable() && rows(lv) == 5));
		assertEquals("区间收益↑", header(r, 2).getText().toString());
		assertEquals("近一月", header(r, 3).getText().toString());
		r.moreFunctions(null);
		popupClick(R.id.share);
		Intent share = started(r);
		// The share summary is fun1's fourth argument; the URL carries both dates and the fund
		// type.
		assertEquals("股票型基金收益排行", share.getStringExtra("url_Sum"));
		assertTrue(share.getStringExtra("url_message").contains("sDate=2015-01-01&eDate=2015-06-30"));
		assertTrue(share.getStringExtra("url_message").contains("f_type=股票型&")); // the fund type filtered by
	}

	@Test
	public void regularInvestmentRankingSortsByItsReturn() {
		// Opened with type 53 only, without the interface and userid extras that open() adds.
		IncomeRanking r = TestSupport.launch(TestSupport.intent(IncomeRanking.class).putExtra("type", 53));
		PullToRefreshListView lv = list(r);
		assertTrue(idle(() -> rows(lv) == 22));
		assertEquals("定投排行", text(r, R.id.title));
		assertSorted(lv, R.id.f_0002, true);
		// dwzj holds a whole count of periods, so it matches digits only.
		assertTrue(cell(lv, 0, R.id.dwzj).matches("\\d+")); // periods invested
		// The second header child is the return column; its under and up labels are read rather
		// than tevEditView.
		View yield = ((ViewGroup) r.findViewById(R.id.scrollLinearLayout)).getChildAt(1);
		assertEquals("(2006年以来)", text(yield, R.id.under));
		yield.performClick();
		assertTrue(idle(() -> yield.isClickable() && rows(lv) == 22));
		assertEquals("定投收益↑", text(yield, R.id.up));
		assertSorted(lv, R.id.f_0002, false);
	}

	/** Applies a filter as the filter page's fun1 hands it back: one fund type, no dates. */
	private static void filterByType(IncomeRanking r, String fundType) {
		r.tjsx(null);
		ShadowActivity.IntentForResult req = shadowOf(r).getNextStartedActivityForResult();
		shadowOf(r).receiveResult(req.intent, Activity.RESULT_OK, new Intent().putExtra("DateList", "").putExtra("TypeList", fundType)
				.putExtra("BankList", "").putExtra("CompList", "").putExtra("content", fundType).putExtra("eDateForNav", "").putExtra("filterStr", fundType));
	}

	@Test
	public void sortHeadersKeepTheirLabelsAndFollowTheSort() {
		IncomeRanking r = open();
		PullToRefreshListView lv = list(r);
		// Two sorts are sent back to back, the second before the first's answer; both headers must
		// end up clickable.
		header(r, 5).performClick(); // 近一年, then 近一月 before its answer: both headers work again
		header(r, 3).performClick();
		assertTrue(idle(() -> header(r, 5).isClickable() && header(r, 3).isClickable()));
		header(r, 2).performClick(); // back to the daily return
		assertTrue(idle(() -> header(r, 2).isClickable() && rows(lv) == 22));
		assertEquals("日度收益↓", header(r, 2).getText().toString());
		assertEquals("近一月", header(r, 3).getText().toString());
		assertSorted(lv, R.id.f_0002, true);
		header(r, 5).performClick();
		assertTrue(idle(() -> header(r, 5).isClickable() && rows(lv) == 22));
		header(r, 5).performClick(); // 近一年↑
		assertTrue(idle(() -> header(r, 5).isClickable() && rows(lv) == 22));
		// A pull-down restores the default sort, daily return downward, and clears the arrow from
		// 近一年.
		r.onPullDownToRefresh(lv); // the default order again: daily return, descending
		assertTrue(idle(() -> rows(lv) == 22));
		assertEquals("日度收益↓", header(r, 2).getText().toString());
		assertEquals("近一年", header(r, 5).getText().toString());
		assertSorted(lv, R.id.f_0002, true);
		// After an ascending click, a 货币型 filter relabels columns 1 and 2 and keeps the upward
		// arrow.
		header(r, 2).performClick(); // ascending; a money-market filter keeps that direction
		assertTrue(idle(() -> header(r, 2).isClickable() && rows(lv) == 22));
		filterByType(r, "货币型");
		assertTrue(idle(() -> "万分收益".equals(header(r, 1).getText().toString())));
		assertEquals("七日年化↑", header(r, 2).getText().toString());
	}


	@Test
	public void failedOrEmptyAnswersReleaseTheListAndItsHeaders() throws Exception {
		IncomeRanking r = open();
		PullToRefreshListView lv = list(r);
		try {
			// A null stub makes newnav.aspx requests fail with the 网络异常! toast, and the clicked
			// header must be clickable again.
			TestSupport.stub("newnav.aspx", null); // the ranking fails
			header(r, 5).performClick();
			assertTrue(idle(() -> "网络异常!".equals(ShadowToast.getTextOfLatestToast())));
			assertTrue(header(r, 5).isClickable());
			// The list is put into its refreshing state first, as a real pull would do, so the
			// wait checks that the failed answer ends the refresh.
			lv.setRefreshing(false); // a pull-down, as the list starts it
			r.onPullDownToRefresh(lv);
			assertTrue(idle(() -> !lv.isRefreshing()));
			ShadowToast.reset();
			r.onPullUpToRefresh(lv); // page 2 fails, so the next pull-up asks for page 2 again
			assertTrue(idle(() -> ShadowToast.getTextOfLatestToast() != null));
			org.robolectric.shadows.ShadowLog.clear();
			// Clearing the log and the toasts leaves only this pull's request; its entry under tag
			// Url is read before any idle and must still ask for pageNum=2 after the failed
			// attempt.
			ShadowToast.reset();
			r.onPullUpToRefresh(lv);
			assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("Url").get(0).msg.contains("pageNum=2&"));
			assertTrue(idle(() -> ShadowToast.getTextOfLatestToast() != null));
			// An empty-string stub gives an empty answer rather than a failure: the 没有任何数据! toast
			// shows and the header is released.
			TestSupport.stub("newnav.aspx", ""); // nothing to show
			ShadowToast.reset();
			header(r, 5).performClick();
			assertTrue(idle(() -> "没有任何数据!".equals(ShadowToast.getTextOfLatestToast())));
			assertTrue(header(r, 5).isClickable());
			ShadowToast.reset();
			// After an empty filter result, sorting by 近一月 still works, and column 2 shows the
			// daily-return label again without an arrow.
			filterByType(r, "股票型"); // an empty filter result, then another sort column
			assertTrue(idle(() -> "没有任何数据!".equals(ShadowToast.getTextOfLatestToast())));
			header(r, 3).performClick();
			assertTrue(idle(() -> header(r, 3).isClickable()));
			assertEquals("日度收益", header(r, 2).getText().toString());
			assertEquals("近一月↓", header(r, 3).getText().toString());
		} finally {
			// The stub is cleared even if an assertion inside throws.
			TestSupport.stub(null, null);
		}
	}
}
