/*
 * Robolectric tests that launch fund screens one at a time, act on them through clicks, and check
 * what they draw and the intents they start. The shared helpers from TestSupport and FundsSupport
 * (page, rows, row, text, started, assertOpens, idle) do the lookups and the waiting. Assertions
 * that depend on a server reply are wrapped in idle, because the data arrives after launch. Tests
 * that change a reply with stub do it inside try and call stub(null, null) in finally, so the
 * reset runs even when an assertion fails.
 */
package com.dorbenia.app.funds;

import static com.dorbenia.app.TestSupport.*;
import static com.dorbenia.app.funds.FundsSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.dorbenia.app.Dorbenia_App_Fund_Det;
import com.dorbenia.app.R;
import com.dorbenia.app.TestSupport;
import com.dorbenia.app.activity.FundManager;
import com.dorbenia.app.activity.Fund_Attention_List;
import com.dorbenia.app.activity.Fund_Details_More;
import com.dorbenia.app.activity.Funds_CycleFund_Tj;
import com.dorbenia.app.activity.HotTrack;
import com.dorbenia.app.activity.InvestmentReview;
import com.dorbenia.app.activity.MoreTheme;
import com.dorbenia.app.activity.PerformanceAnalysis;
import com.dorbenia.app.activity.SingleFundTab;
import com.dorbenia.app.activity.ThemeFunds;
import com.dorbenia.app.notouchs.notouchs;
import com.dorbenia.app.view.Dorbenia_App_Ds_Recommend;
import com.dorbenia.app.view.dialog_recomm_layout_show;
import com.dorbenia.app.webview.Fund_BaseInfo;
import com.dorbenia.app.webview.PublicWebView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {

	/**
	 * Logs in first because the branch page lists the picks of the logged-in user's bank; the same
	 * login in LoginTest stores bankID 101, the bank named in the row check below.
	 */
	@Test
	public void regularInvestmentPicksOfTheHouseAndOfTheBranch() {
		login("zhangming", "zm123456");
		Funds_CycleFund_Tj c = TestSupport.launch(TestSupport.intent(Funds_CycleFund_Tj.class));
		PullToRefreshListView house = page(c, 0);
		assertEquals(3, rows(house)); // pool 67
		View r0 = row(house, 0);
		assertEquals("2014-06-30", text(r0, R.id.f_slrq));
		assertTrue(text(r0, R.id.f_syl).endsWith("%"));
		// Clicking the fhtj header has to move the pager itself. The assertion on getCurrentItem
		// checks the click, not just that page 1 was built.
		c.findViewById(R.id.fhtj).performClick();
		PullToRefreshListView branch = page(c, 1);
		assertEquals(((ViewPager) c.findViewById(R.id.vPager)).getCurrentItem(), 1);
		assertEquals(3, rows(branch)); // bank 101's picks
		// The loop keeps the index of the last row whose number badge is visible; if no row shows
		// one, held stays -1.
		int held = -1;
		for (int i = 0; i < rows(branch); i++)
			if (row(branch, i).findViewById(R.id.number).getVisibility() == View.VISIBLE)
				held = i;
		View r = row(branch, held);
		// Clicking ly1 opens a popup, and popupClick chooses its fund_detail entry. The started
		// intent must carry the same code the row shows.
		r.findViewById(R.id.ly1).performClick();
		popupClick(R.id.fund_detail);
		Intent d = started(c);
		assertOpens(Fund_BaseInfo.class, d);
		assertEquals(text(r, R.id.fund_code), d.getStringExtra("f_jysdm"));
		// The plan button opens a PublicWebView with name 102 and passes the row's displayed start
		// date as fstard.
		r.findViewById(R.id.dtxq).performClick();
		Intent plan = started(c);
		assertOpens(PublicWebView.class, plan);
		assertEquals(102, plan.getIntExtra("name", 0));
		assertEquals(text(r, R.id.f_slrq), plan.getStringExtra("fstard"));
	}

	/**
	 * Joins the texts under the window's decor view, so a check can look for a string anywhere on
	 * the screen.
	 */
	private static String shown(Activity a) {
		return TestSupport.texts(a.getWindow().getDecorView());
	}

	/** A tab of SingleFundTab, as the tab's intent starts it (Robolectric can't embed activities at SDK 35). */
	private static Activity tab(Class<? extends Activity> c) {
		// Passes the fund code as fjysdm, the same extra that SingleFundTab itself receives.
		return TestSupport.launch(TestSupport.intent(c).putExtra("fjysdm", "160501"));
	}

	@Test
	public void singleFundTabsShowScoreReviewAndManager() {
		SingleFundTab t = TestSupport.launch(TestSupport.intent(SingleFundTab.class).putExtra("fjysdm", "160501").putExtra("FNAME", "恒远成长股票"));
		assertEquals("恒远成长股票", text(t, R.id.title));
		// radio_button3 has to select the tab tagged "fundmanager". The three tabs are then
		// checked as separately launched activities.
		t.findViewById(R.id.radio_button3).performClick();
		assertEquals("fundmanager", t.getTabHost().getCurrentTabTag());
		Activity perf = tab(PerformanceAnalysis.class);
		assertTrue(idle(() -> shown(perf).contains("股票型")));
		assertTrue(shown(perf).contains("东海银行"));
		Activity review = tab(InvestmentReview.class);
		assertTrue(idle(() -> shown(review).contains("400-800-0101")));
		Activity mgr = tab(FundManager.class);
		assertTrue(idle(() -> shown(mgr).contains("陈立新")));
		ListView history = (ListView) mgr.findViewById(R.id.myList);
		// The manager's history list counts as loaded only once it has an adapter and at least one
		// row.
		assertTrue(idle(() -> history.getAdapter() != null && history.getAdapter().getCount() > 0));
	}

	@Test
	public void detailsMorePagesAskTheirPageForTheFund() {
		Fund_Details_More m = TestSupport.launch(TestSupport.intent(Fund_Details_More.class).putExtra("jjdm", "160501").putExtra("jjmc", "恒远成长股票")
				.putExtra("pub_DetType", "1"));
		assertEquals("恒远成长股票", text(m, R.id.title));
		// rb3 is the third button, so the pager must land on item 2.
		m.findViewById(R.id.rb3).performClick();
		ViewPager vp = (ViewPager) m.findViewById(R.id.vPager);
		assertEquals(2, vp.getCurrentItem());
		// Idling the main looper lets the page's fragment create its view before
		// getItem(2).getView() is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		WebView w = (WebView) ((ViewGroup) ((FragmentStatePagerAdapter) vp.getAdapter()).getItem(2)
				.getView()).getChildAt(0);
		// The page first loads only the local asset. The fund request is injected later as a
		// javascript: URL.
		assertEquals("file:///android_asset/FundAllocation.html", shadowOf(w).getLastLoadedUrl());
		// Robolectric's WebView never finishes a page, so onPageFinished is called by hand. That
		// triggers the InterFMoreInfo call with code 160501 and the 'Allocation' page name.
		shadowOf(w).getWebViewClient().onPageFinished(w, "file:///android_asset/FundAllocation.html");
		assertTrue(shadowOf(w).getLastLoadedUrl().startsWith("javascript:InterFMoreInfo('160501','"));
		assertTrue(shadowOf(w).getLastLoadedUrl().endsWith("','Allocation')"));
	}

	@Test
	public void newFundDetailShowsTermsAndRates() {
		Dorbenia_App_Fund_Det d = TestSupport.launch(TestSupport.intent(Dorbenia_App_Fund_Det.class)
				.putExtra("f_jysdm", "160506").putExtra("f_name", "恒远量化优选混合"));
		assertTrue(idle(() -> shown(d).contains("陈立新")));
		// The code is shown with the fund type in parentheses right after it, with no space.
		assertTrue(shown(d).contains("160506(混合型)"));
		assertTrue(idle(() -> shown(d).contains("M<100万\n1.20%"))); // subscription and redemption rates
	}

	@Test
	public void themesFromCategoryToFunds() {
		HotTrack h = TestSupport.launch(TestSupport.intent(HotTrack.class));
		PullToRefreshListView cats = (PullToRefreshListView) h.findViewById(R.id.p_listview);
		// Three categories are expected, and the first row's grid must fill with three themes
		// before its getmore is clicked.
		assertTrue(idle(() -> rows(cats) == 3));
		View c0 = row(cats, 0);
		assertEquals("行业主题", text(c0, R.id.type_name));
		GridView grid = (GridView) c0.findViewById(R.id.grid);
		assertTrue(idle(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3));
		c0.findViewById(R.id.getmore).performClick();
		Intent more = started(h);
		assertOpens(MoreTheme.class, more);
		// The category id is passed as the string "1", not as an int extra.
		assertEquals("1", more.getStringExtra("classID"));
		MoreTheme mt = TestSupport.launch(more);
		GridView g = (GridView) mt.findViewById(R.id.gridview);
		assertTrue(idle(() -> g.getAdapter() != null && g.getAdapter().getCount() == 3));
		// The first cell is built through the adapter so performItemClick has a real view. The
		// theme's name then travels as the "name" extra.
		View cell = g.getAdapter().getView(0, null, g);
		g.performItemClick(cell, 0, 0);
		Intent tf = started(mt);
		assertEquals("医疗健康", tf.getStringExtra("name"));
		ThemeFunds f = TestSupport.launch(tf);
		PullToRefreshListView funds = (PullToRefreshListView) f.findViewById(R.id.listview);
		assertTrue(idle(() -> rows(funds) > 0));
		// The theme's first fund row must carry code 519802, and clicking it opens Fund_BaseInfo
		// with the fund type in "type".
		assertEquals("519802", cell(funds, 0, R.id.f_jysdm));
		click(funds, 0);
		Intent d = started(f);
		assertOpens(Fund_BaseInfo.class, d);
		assertEquals("股票型", d.getStringExtra("type"));
	}

	@Test
	public void managerPicksShowThePoolAndItsSummary() {
		Dorbenia_App_Ds_Recommend r = TestSupport.launch(TestSupport.intent(Dorbenia_App_Ds_Recommend.class));
		ListView l = (ListView) r.findViewById(R.id.activity_dorbenia_app_ds_recommend_listview);
		assertTrue(idle(() -> l.getAdapter() != null && l.getAdapter().getCount() == 3));
		// The screen's text starts with the first row's code, name and "查看" button label, each
		// followed by a newline.
		assertTrue(idle(() -> shown(r).startsWith("160502\n恒远稳健债券A\n查看")));
		// The summary return must be a whole, possibly negative, percent such as "-3%" or "12%",
		// with no decimals.
		assertTrue(text(r, R.id.activity_dorbenia_app_ds_recommend_titel_tjyl_c).matches("-?\\d+%"));
		View row = l.getAdapter().getView(0, null, l);
		// The tzzjc button on the first row starts dialog_recomm_layout_show. The test launches
		// that intent to read the comment in its text field.
		row.findViewById(R.id.activity_dorbenia_app_ds_recommend_textview_tzzjc).performClick();
		Intent i = started(r);
		dialog_recomm_layout_show d = TestSupport.launch(i);
		assertEquals("债券打底，波动小，适合保守型投资者长期持有。",
				text(d, R.id.dialog_recommend_editText));
	}

	@Test
	public void untouchedFundsAndOldAttentionList() {
		notouchs n = TestSupport.launch(TestSupport.intent(notouchs.class));
		PullToRefreshListView lv = (PullToRefreshListView) n.findViewById(R.id.activity_dorbenia_app_notouchs_listview);
		assertTrue(idle(() -> rows(lv) > 0));
		// (?s) lets .+ cross newlines. The row's text must end with a line of six digits and then
		// two lines ending in %, e.g. "name\n123456\n1.2%\n-0.5%\n".
		assertTrue(TestSupport.texts(row(lv, 0)).matches("(?s).+\n\\d{6}\n.*%\n.*%\n"));
		Fund_Attention_List a = TestSupport.launch(TestSupport.intent(Fund_Attention_List.class));
		PullToRefreshListView al = (PullToRefreshListView) a.findViewById(R.id.pull_refresh_list);
		assertTrue(idle(() -> rows(al) == 4));
	}

	@Test
	public void oldAttentionListEndsAPullThatFails() throws Exception {
		Fund_Attention_List a = TestSupport.launch(TestSupport.intent(Fund_Attention_List.class));
		PullToRefreshListView al = (PullToRefreshListView) a.findViewById(R.id.pull_refresh_list);
		assertTrue(idle(() -> rows(al) == 4));
		try {
			// A null reply for fund_attention.ashx makes the next request fail.
			TestSupport.stub("fund_attention.ashx", null);
			// Refreshing must be on right after the pull. The second check shows the activity ends
			// the refresh even when the reply fails.
			pullUp(al);
			assertTrue(al.isRefreshing());
			assertTrue(idle(() -> !al.isRefreshing()));
		} finally {
			TestSupport.stub(null, null);
		}
	}


	@Test
	public void scoresShowWhenTheReplyIsLateAndOddValuesDoNotCrash() throws Exception {
		Activity perf = tab(PerformanceAnalysis.class);
		Thread.sleep(3500); // the reply is handled after the ring's first three seconds
		assertTrue(idle(() -> shown(perf).contains("股票型")));
		// progress is private, so reflection reads it. The lambda must wrap the checked
		// IllegalAccessException to fit the condition. 82.5 rounds to 83.
		java.lang.reflect.Field p = com.dorbenia.app.view.RoundProgressBar.class.getDeclaredField("progress");
		p.setAccessible(true);
		View ring = perf.findViewById(R.id.code);
		assertTrue(idle(() -> { try { return p.getInt(ring) == 83; } catch (IllegalAccessException e) { throw new AssertionError(e); } })); // F_0006 82.5
		try {
			// An empty F_0006 and score values of "--" or "" are the odd inputs both tabs must
			// handle.
			TestSupport.stub("funddetails.aspx", "{\"data\":[{\"F_0006\":\"\",\"F_NAME\":\"恒远成长股票\"}]}");
			TestSupport.stub("getfundscore.aspx", "{\"data\":[{\"jdt1\":\"--\",\"jdt2\":\"\",\"jdt3\":\"\"}]}");
			tab(PerformanceAnalysis.class);
			tab(InvestmentReview.class);
			// The condition is never true, so idleUntil serves only as a 1500 ms wait for both
			// replies to be handled.
			TestSupport.idleUntil(() -> false, 1500); // both replies handled without a crash
		} finally {
			TestSupport.stub(null, null);
		}
	}

	@Test
	public void detailsMoreTabStripStepsOneTabAtHighDensity() {
		org.robolectric.RuntimeEnvironment.setQualifiers("w200dp-xhdpi"); // a narrow screen: the tab strip scrolls
		Fund_Details_More m = TestSupport.launch(TestSupport.intent(Fund_Details_More.class).putExtra("jjdm", "160501").putExtra("jjmc", "恒远成长股票")
				.putExtra("pub_DetType", "1"));
		m.findViewById(R.id.rb5).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// After rb5 is clicked, the strip's scroll offset must equal one tab's width, taken from
		// rb8.
		assertEquals(m.findViewById(R.id.rb8).getWidth(), m.findViewById(R.id.hotinfotype).getScrollX());
	}
}
