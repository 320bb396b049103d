/*
 * Drives the new-fund list and the personal recommendation and watch lists under Robolectric,
 * asserting what their rows, headers, toasts and started intents show. Each test launches its
 * screen through TestSupport, then polls with idle until the expected rows appear. The new-fund
 * tests cover paging twenty rows at a time, reversing the recommendation sort, a type filter
 * handed back from FilterPage, sharing, opening a fund and failed pages. The watch and
 * recommendation tests log in first and cover column sorts, the holders popup, dates and sharing.
 * Tests that stub an endpoint clear the stub in a finally block, so it is cleared even when an
 * assertion inside throws.
 */
package com.dorbenia.app.funds;

import static com.dorbenia.app.TestSupport.*;
import static com.dorbenia.app.funds.FundsSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbenia.app.R;
import com.dorbenia.app.TestSupport;
import com.dorbenia.app.activity.FilterPage;
import com.dorbenia.app.activity.MyRecommendOrMyAttention;
import com.dorbenia.app.activity.NewFund;
import com.dorbenia.app.adapter.NewFundAdapter;
import com.dorbenia.app.webview.Fund_BaseInfo;
import com.dorbenia.app.webview.PublicWebView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FundListsTest {

	@Test
	public void newFundsSortFilterAndOpen() {
		NewFund n = TestSupport.launch(TestSupport.intent(NewFund.class));
		PullToRefreshListView lv = (PullToRefreshListView) n.findViewById(R.id.p_listview);
		assertTrue(idle(() -> rows(lv) == 20)); // the first page of 21 new funds
		String desc = codes(lv, R.id.f_jysdm);
		// The top row's bank cell is a non-empty name ending in 银行 inside parentheses, as "(西岭银行)"
		// is for row 4 after filtering.
		assertTrue(cell(lv, 0, R.id.f_bank).matches("\\(.+银行\\)"));
		// The sort header is found by its label prefix among the touchable views, since the label
		// gains an arrow once sorted; if none matches, sort stays null and the click below throws
		// a NullPointerException.
		TextView sort = null;
		for (View v : n.findViewById(R.id.main).getTouchables())
			if (v instanceof TextView && ((TextView) v).getText().toString().startsWith("推荐强度"))
				sort = (TextView) v;
		sort.performClick();
		// One click turns the order upward, shown by the ↑ added to the label.
		assertEquals("推荐强度↑", sort.getText().toString());
		// Waiting on the loading view as well as the row count keeps the test from reading the old
		// twenty rows before the sorted page replaces them.
		assertTrue(idle(() -> rows(lv) == 20 && n.findViewById(R.id.loading).getVisibility() == View.GONE));
		// the first page the other way round: the fund the descending page left out, then that page reversed less its top
		String asc = codes(lv, R.id.f_jysdm);
		// Worked example: with desc "A B C", dropping the top code leaves "B C", and inserting
		// each code with a leading space at the front gives " C B"; asc "X C B" ends with it, and
		// its first code X is absent from desc.
		StringBuilder rev = new StringBuilder();
		for (String c : desc.substring(desc.indexOf(' ') + 1).split(" "))
			rev.insert(0, " " + c);
		assertTrue(asc, asc.endsWith(rev.toString()));
		assertFalse(desc.contains(asc.substring(0, asc.indexOf(' '))));

		// tjsx starts FilterPage for a result; the request intent is launched by hand, and the
		// page's result is then delivered back through receiveResult, as the system would do
		// between two real activities.
		n.tjsx(null);
		ShadowActivity.IntentForResult req = shadowOf(n).getNextStartedActivityForResult();
		FilterPage f = TestSupport.launch(req.intent);
		assertEquals("新发基金条件筛选", text(f, R.id.title));
		// fun1 gets the fund type first and the share summary fourth, with the other arguments
		// left empty.
		bridge(f).fun1("股票型", "", "", "这是股票型收益排行", "", "", "");
		shadowOf(n).receiveResult(req.intent, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
		// Five rows, not twenty: the filter replaces the list rather than adding to it.
		assertTrue(idle(() -> rows(lv) == 5));
		assertEquals("160910 519915 270920 160925 519805", codes(lv, R.id.f_jysdm)); // the 股票型 ones, still upward
		assertEquals("北辰创新驱动股票", cell(lv, 4, R.id.f_name));
		assertEquals("(西岭银行)", cell(lv, 4, R.id.f_bank));
		// moreFunctions opens the popup whose share item starts the share intent; its summary and
		// URL follow the filter just applied.
		n.moreFunctions(null);
		popupClick(R.id.share);
		Intent share = started(n);
		assertEquals("这是股票型新发基金", share.getStringExtra("url_Sum"));
		assertTrue(share.getStringExtra("url_message").contains("f_type=股票型"));
		// Row 4 is the last of the five filtered rows, 519805; the detail page gets its code and a
		// name extra of 51.
		click(lv, 4);
		Intent det = started(n);
		assertOpens(PublicWebView.class, det);
		assertEquals(51, det.getIntExtra("name", 0));
		assertEquals("519805", det.getStringExtra("f_jysdm"));
	}

	@Test
	public void newFundsComeTwentyAPageAndTheRestNearTheEnd() {
		NewFund n = TestSupport.launch(TestSupport.intent(NewFund.class));
		PullToRefreshListView lv = (PullToRefreshListView) n.findViewById(R.id.p_listview);
		assertTrue(idle(() -> rows(lv) == 20));
		// scrolling down: the adapter calls back (ScrollToLastCallBack) as the rows near the end show, and page 2 comes
		toEnd(lv.getRefreshableView());
		// Page 2 adds only the one remaining fund: 20 plus 1 gives 21.
		assertTrue(idle(() -> rows(lv) == 21));
		// Putting the codes in a set checks that page 2 repeats no row of page 1: 21 distinct
		// codes for 21 rows.
		assertEquals(21, new java.util.HashSet<>(java.util.Arrays.asList(codes(lv, R.id.f_jysdm).split(" "))).size());
		assertEquals("519806", lastShown(lv, R.id.f_jysdm)); // the weakest recommendation, the earliest start
		// page 2 of 2 was the last: the end of the list asks for nothing more and says so
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("已经没有数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFilterAfterPagingStartsAtPageOne() {
		NewFund n = TestSupport.launch(TestSupport.intent(NewFund.class));
		PullToRefreshListView lv = (PullToRefreshListView) n.findViewById(R.id.p_listview);
		assertTrue(idle(() -> rows(lv) == 20));
		toEnd(lv.getRefreshableView());
		assertTrue(idle(() -> rows(lv) == 21));
		n.tjsx(null);
		ShadowActivity.IntentForResult req = shadowOf(n).getNextStartedActivityForResult();
		FilterPage f = TestSupport.launch(req.intent);
		bridge(f).fun1("股票型", "", "", "这是股票型收益排行", "", "", "");
		shadowOf(n).receiveResult(req.intent, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
		// Five rows, the same count as a filter applied before any paging, so the paged-in row of
		// the unfiltered list is gone and the filter began at page one.
		assertTrue(idle(() -> rows(lv) == 5));
	}


	@Test
	public void aFailedNewFundPageLetsGoAndIsAskedForAgain() throws Exception {
		NewFund n = TestSupport.launch(TestSupport.intent(NewFund.class));
		PullToRefreshListView lv = (PullToRefreshListView) n.findViewById(R.id.p_listview);
		assertTrue(idle(() -> rows(lv) == 20));
		try {
			// The null stub makes requests to getnewfund.aspx fail, as the 网络异常 toast below shows.
			TestSupport.stub("getnewfund.aspx", null);
			toEnd(lv.getRefreshableView()); // page 2 fails
			assertTrue(idle(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast())));
			// A second screen opened while the stub holds shows what a failed first page does to
			// the loading view.
			NewFund first = TestSupport.launch(TestSupport.intent(NewFund.class)); // the first page fails: the loading view goes
			assertTrue(idle(() -> first.findViewById(R.id.loading).getVisibility() == View.GONE));
		} finally {
			TestSupport.stub(null, null);
		}
		// With the stub cleared, a pull past the end of the first screen's list still brings page
		// 2, so the failed page was not counted as loaded.
		pullUp(lv);
		assertTrue(idle(() -> rows(lv) == 21));
	}

	@Test
	public void newFundRowsAskForTheNextPageOnceAndRedrawOnSort() {
		NewFund n = TestSupport.launch(TestSupport.intent(NewFund.class));
		PullToRefreshListView lv = (PullToRefreshListView) n.findViewById(R.id.p_listview);
		ListView l = lv.getRefreshableView();
		assertTrue(idle(() -> rows(lv) == 20));
		// an adapter made without the list draws its rows as well
		NewFundAdapter plain = new NewFundAdapter(n, org.robolectric.util.ReflectionHelpers.getField(n, "new_fund_list"));
		assertEquals(cell(lv, 0, R.id.f_jysdm), text(plain.getView(0, null, l), R.id.f_jysdm));
		// the sort empties the list at once: a finger scrolls it before the sorted rows come
		TextView sort = null;
		for (View v : n.findViewById(R.id.main).getTouchables())
			if (v instanceof TextView && ((TextView) v).getText().toString().startsWith("推荐强度"))
				sort = (TextView) v;
		sort.performClick();
		// Four half-height scrolls of the emptied list must not keep the sorted page from
		// arriving.
		for (int i = 0; i < 4; i++)
			l.scrollListBy(l.getHeight() / 2);
		assertTrue(idle(() -> rows(lv) == 20));
		// near the end page 2 is asked for; scrolling back a little while it loads asks for nothing more
		ShadowLog.clear();
		for (int i = 0; i < 400 && ShadowLog.getLogsForTag("TTT").isEmpty(); i++)
			l.scrollListBy(l.getHeight() / 7);
		// Thirty small upward steps, each a twentieth of the height, move the list back while page
		// 2 loads.
		for (int i = 0; i < 30; i++)
			l.scrollListBy(-l.getHeight() / 20);
		assertTrue(idle(() -> rows(lv) == 21));
		// Two seconds of looper time let any delayed end-of-list toast appear before asserting
		// there is none.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(ShadowToast.getTextOfLatestToast()); // not "已经没有数据" while page 2 loads
	}

	@Test
	public void attentionListRedrawsOnSortAndLetsGoOfAnEmptyAnswer() throws Exception {
		// Both personal lists need a logged-in user, so each of these tests logs in before opening
		// them.
		login("zhangming", "zm123456");
		MyRecommendOrMyAttention m = myList(false);
		PullToRefreshListView lv = (PullToRefreshListView) m.findViewById(R.id.listview);
		ListView l = lv.getRefreshableView();
		// Four rows are already there, since myList waited for the loading view to go.
		assertEquals(4, rows(lv));
		m.findViewById(R.id.rzzl_px).performClick(); // the rows go at once: a finger scrolls the list before the sorted ones come
		l.scrollListBy(l.getHeight() / 2);
		assertTrue(idle(() -> rows(lv) == 4 && m.findViewById(R.id.loading).getVisibility() == View.GONE));
		try {
			// An empty-string stub gives an empty answer rather than a failure; the new screen
			// must still hide its loading view.
			TestSupport.stub("fund_attention.ashx", "");
			MyRecommendOrMyAttention e = TestSupport.launch(TestSupport.intent(MyRecommendOrMyAttention.class).putExtra("recome", false));
			assertTrue(idle(() -> e.findViewById(R.id.loading).getVisibility() == View.GONE));
		} finally {
			TestSupport.stub(null, null);
		}
	}

	/**
	 * Opens the personal list, recommendations when recome is true and watched funds when false,
	 * and returns only after its loading view is gone, so callers can read rows at once.
	 */
	private static MyRecommendOrMyAttention myList(boolean recome) {
		MyRecommendOrMyAttention m = TestSupport.launch(TestSupport.intent(MyRecommendOrMyAttention.class).putExtra("recome", recome));
		assertTrue(idle(() -> m.findViewById(R.id.loading).getVisibility() == View.GONE));
		return m;
	}

	/**
	 * Reads a percent cell as a number, "3.25%" becoming 3.25; a cell that is not a number once %
	 * is removed throws NumberFormatException.
	 */
	private static double pct(PullToRefreshListView lv, int i, int id) {
		return Double.parseDouble(cell(lv, i, id).replace("%", ""));
	}

	@Test
	public void attentionListSortsAndOffersHolders() {
		login("zhangming", "zm123456");
		MyRecommendOrMyAttention m = myList(false);
		PullToRefreshListView lv = (PullToRefreshListView) m.findViewById(R.id.listview);
		assertEquals("我的关注", text(m, R.id.title));
		assertEquals("(关注以来)", text(m, R.id.change));
		assertEquals(4, rows(lv)); // user 4 watches four funds, by return since watched, highest first
		// Ties are allowed, hence >= rather than >.
		for (int i = 1; i < 4; i++)
			assertTrue(pct(lv, i - 1, R.id.syl) >= pct(lv, i, R.id.syl));
		// The first click on the daily-growth header sorts downward and strips the arrow from the
		// return header, as the two labels below show.
		m.findViewById(R.id.rzzl_px).performClick();
		assertTrue(idle(() -> rows(lv) == 4 && m.findViewById(R.id.loading).getVisibility() == View.GONE));
		assertEquals("日增长率↓", text(m, R.id.rzzl_px));
		assertEquals("收益率", text(m, R.id.syl));
		for (int i = 1; i < 4; i++)
			assertTrue(pct(lv, i - 1, R.id.f_0002) >= pct(lv, i, R.id.f_0002));
		// A second click on the same header flips the order upward.
		m.findViewById(R.id.rzzl_px).performClick();
		assertTrue(idle(() -> rows(lv) == 4 && m.findViewById(R.id.loading).getVisibility() == View.GONE));
		assertEquals("日增长率↑", text(m, R.id.rzzl_px));
		for (int i = 1; i < 4; i++)
			assertTrue(pct(lv, i - 1, R.id.f_0002) <= pct(lv, i, R.id.f_0002));

		// held ends as the last row whose holder message shows and free as the last row whose
		// message does not; both start at -1.
		int held = -1, free = -1;
		for (int i = 0; i < rows(lv); i++)
			if (row(lv, i).findViewById(R.id.message).getVisibility() == View.VISIBLE)
				held = i;
			else
				free = i;
		// A held row opens a popup whose user_detail item starts the holders page with name 89 and
		// the code as jjdm, while a free row opens the fund detail straight away.
		click(lv, held);
		popupClick(R.id.user_detail);
		Intent h = started(m);
		assertEquals(89, h.getIntExtra("name", 0));
		assertEquals(cell(lv, held, R.id.f_jysdm), h.getStringExtra("jjdm"));
		click(lv, free);
		Intent d = started(m);
		assertOpens(Fund_BaseInfo.class, d);
		assertEquals(cell(lv, free, R.id.f_jysdm), d.getStringExtra("f_jysdm"));
	}

	@Test
	public void recommendationsShowTheirDateAndShare() {
		login("zhangming", "zm123456");
		MyRecommendOrMyAttention m = myList(true);
		PullToRefreshListView lv = (PullToRefreshListView) m.findViewById(R.id.listview);
		assertEquals("我的推荐", text(m, R.id.title));
		assertEquals(3, rows(lv));
		// The row is found by code rather than position, since the order of the three
		// recommendations is not asserted.
		int i = java.util.Arrays.asList(codes(lv, R.id.f_jysdm).split(" ")).indexOf("519803");
		assertEquals("2014-12-30", cell(lv, i, R.id.TjTime));
		m.moreFunctions(null);
		popupClick(R.id.share);
		Intent share = started(m);
		assertEquals("分享我的推荐列表", share.getStringExtra("url_Title"));
		// The share URL must point at the recommendations page with the expected userid parameter.
		assertTrue(share.getStringExtra("url_message").contains("Share_MeTJ.asp?userid=7F3A9C21D4E8B605"));
	}
}
