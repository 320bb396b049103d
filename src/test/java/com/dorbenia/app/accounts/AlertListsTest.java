/*
 * Tests the fund alert lists reached through the fql, tomakemoney, haverisk and notouchs screens.
 * The tap tests launch a screen, find the row showing a fund name, tap it, and check which extras
 * go to share_edit. The paging test stubs each list's server route with a 100-row page. It then
 * drives pull-ups through a next page, a failed call, a short page and one more pull-up. That last
 * pull-up must add nothing, and every pull-up must end with the spinner stopped.
 */
package com.dorbenia.app.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dorbenia.app.R;
import com.dorbenia.app.TestSupport;
import com.dorbenia.app.fql.fql;
import com.dorbenia.app.haverisks.haverisk;
import com.dorbenia.app.notouchs.notouchs;
import com.dorbenia.app.share_edit;
import com.dorbenia.app.tomakemoneys.tomakemoney;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The LAN-address lists (分钱啦, 赚钱啦, 有风险: user 4's rows, a tap shares the row) and how they and 未触及 page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Acc.TALL)
public class AlertListsTest {

	/**
	 * Shared by the three tap tests: asserts the row is shown before searching for its ListView,
	 * so that a missing row fails here rather than as a null list, then returns the intent the tap
	 * started.
	 */
	private Intent tapShares(Class<? extends Activity> cls, String row) {
		Activity screen = TestSupport.launch(TestSupport.intent(cls));
		assertTrue(Acc.shows(screen, row));
		ListView list = Acc.listWith(screen.getWindow().getDecorView(), row);
		Acc.tap(list, row);
		// The tap must start share_edit directly; any other started activity fails the class-name
		// check below.
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(share_edit.class.getName(), share.getComponent().getClassName());
		return share;
	}

	@Test
	public void dividendRowSharesItsValue() {
		Intent share = tapShares(fql.class, "恒远稳健债券A");
		// For a dividend row the extras carry other values than their keys suggest: khmc holds the
		// per-share dividend and syl the date.
		assertEquals("fh", share.getStringExtra("Type"));
		assertEquals("160502", share.getStringExtra("f_jysdm"));
		assertEquals("0.03元/份", share.getStringExtra("khmc"));
		assertEquals("2015-06-15", share.getStringExtra("syl"));
	}

	@Test
	public void profitRowSharesClientAndYield() {
		Intent share = tapShares(tomakemoney.class, "恒远成长股票");
		assertEquals("t", share.getStringExtra("Type"));
		assertEquals("刘建国", share.getStringExtra("khmc"));
		assertTrue(share.getStringExtra("syl").endsWith("%"));
	}

	/** A pull-up: its spinner, then the call. */
	@SuppressWarnings("unchecked")
	private static void pullUp(Activity screen, PullToRefreshListView lv) {
		lv.setRefreshing();
		((PullToRefreshBase.OnRefreshListener<ListView>) screen).onRefresh(lv);
	}

	/** Pull-ups on a list whose first answer from route is a full page (100 rows like row): the next page, a failure, a short page, the end. */
	private void pagesOn(Class<? extends Activity> cls, int listId, String route, String row) throws Exception {
		// One copy of row plus 99 more from the loop gives exactly 100 comma-separated objects,
		// the size the test treats as a full page.
		StringBuilder rows = new StringBuilder(row);
		for (int i = 1; i < 100; i++)
			rows.append(",").append(row);
		TestSupport.stub(route, "{\"data\":[" + rows + "]}");
		Activity screen = TestSupport.launch(TestSupport.intent(cls));
		PullToRefreshListView lv = (PullToRefreshListView) screen.findViewById(listId);
		// 5000 is a time limit for idleUntil; the first answer must fill the list with all 100
		// rows.
		assertTrue(TestSupport.idleUntil(() -> TestSupport.rows(lv) == 100, 5000));
		pullUp(screen, lv);
		// A full first page lets the pull-up fetch another page; 100 + 100 = 200 rows, and the
		// spinner must have stopped too.
		assertTrue(TestSupport.idleUntil(() -> TestSupport.rows(lv) == 200 && !lv.isRefreshing(), 5000));
		// A null answer for the route makes the next pull-up fail; the toast is reset first so
		// that only a toast from this pull-up can match below.
		TestSupport.stub(route, null);
		ShadowToast.reset();
		pullUp(screen, lv);
		assertTrue(TestSupport.idleUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()) && !lv.isRefreshing(), 5000));
		TestSupport.stub(route, "{\"data\":[" + row + "]}");
		pullUp(screen, lv);
		// The one-row answer is appended: 200 + 1 = 201.
		assertTrue(TestSupport.idleUntil(() -> TestSupport.rows(lv) == 201 && !lv.isRefreshing(), 5000));
		pullUp(screen, lv); // the last answer was short: no more pages
		// The check of the row count comes after waiting for the spinner to stop, so it sees the
		// finished outcome of the extra pull-up.
		assertTrue(TestSupport.idleUntil(() -> !lv.isRefreshing(), 5000));
		assertEquals(201, TestSupport.rows(lv));
	}

	@Test
	public void fullPagesLoadMoreAndFailuresOrTheEndStopTheSpinner() throws Exception {
		String alert = "{\"CUST_NAME\":\"客户\",\"f_name\":\"恒远成长股票\",\"f_jysdm\":\"160501\",\"Amount\":\"1\",\"f_sy\":\"1\"}";
		try {
			// tomakemoney and haverisk both read gettomakemoney.aspx, so the same alert row is
			// stubbed for both; notouchs uses its own route and row fields.
			pagesOn(tomakemoney.class, R.id.activity_dorbenia_app_tomakemoneys_listview, "gettomakemoney.aspx", alert);
			pagesOn(haverisk.class, R.id.activity_dorbenia_app_haverisks_listview, "gettomakemoney.aspx", alert);
			pagesOn(notouchs.class, R.id.activity_dorbenia_app_notouchs_listview, "getfundsbynotouch.aspx",
					"{\"fname\":\"恒远成长股票\",\"fcode\":\"160501\",\"F_0003\":\"-1\",\"F_0002\":\"2\"}");
		} finally {
			// In a finally block so that the stubbed routes are reset even when an assertion above
			// fails.
			TestSupport.stub(null, null);
		}
	}

	@Test
	public void riskRowSharesAsRisk() {
		Intent share = tapShares(haverisk.class, "恒远成长股票");
		assertEquals("h", share.getStringExtra("Type"));
		assertEquals("160501", share.getStringExtra("f_jysdm"));
	}
}
