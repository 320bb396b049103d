/*
 * Tests the fund pages reached from Fund_BaseInfo. The JavaScript call the detail page sends after
 * loading is checked, with no user logged in and then after a login. Fund_Fellow_fund lists all of
 * one company's funds, sorted by daily return, with a type tab, a share menu and row taps. Opening
 * the compare page must store the chosen funds in the fund history and pass all arguments to
 * Pk_view_com. A reload on resume and a pull-down while it runs must not double the list. A
 * stubbed short answer must then replace the list.
 */
package com.dorbenia.app.funds;

import static com.dorbenia.app.TestSupport.*;
import static com.dorbenia.app.funds.FundsSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorbenia.app.CompareDet.Pk_view_com;
import com.dorbenia.app.DBOperation.FundDAO;
import com.dorbenia.app.R;
import com.dorbenia.app.TestSupport;
import com.dorbenia.app.activity.Fund_Fellow_fund;
import com.dorbenia.app.bean.Fund;
import com.dorbenia.app.share_edit;
import com.dorbenia.app.webview.Fund_BaseInfo;
import com.dorbenia.app.webview.MenuWebView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FundDetailTest {

	/**
	 * Opens the detail page with only the fund code and name extras; no login is made here.
	 */
	private static Fund_BaseInfo detail(String code, String name) {
		return TestSupport.launch(TestSupport.intent(Fund_BaseInfo.class).putExtra("f_jysdm", code).putExtra("f_name", name));
	}

	@Test
	public void detailPageGetsTheFundAndTheUser() {
		Fund_BaseInfo d = detail("160501", "恒远成长股票");
		assertEquals("恒远成长股票", text(d, R.id.title));
		// With no user logged in, the first argument of ViewFundDetails is '0'; the fund name
		// follows as escaped characters.
		assertEquals("javascript:ViewFundDetails('0','160501', '\\u6052\\u8fdc\\u6210\\u957f\\u80a1\\u7968')", pageAndInit(d)[1]);
		login("zhangming", "zm123456");
		d = detail("160501", "x");
		// After logging in, the first argument becomes the user's value; the name "x" is not part
		// of the checked prefix.
		assertTrue(pageAndInit(d)[1].startsWith("javascript:ViewFundDetails('7F3A9C21D4E8B605','160501'"));
	}

	@Test
	public void sameCompanyFundsByTypeAndDailyReturn() {
		Fund_BaseInfo d = detail("160502", "恒远稳健债券A");
		// Calls the page's JavaScript bridge method as the web page would; it must start
		// Fund_Fellow_fund.
		bridge(d).ToTxFundList("160502");
		Intent i = started(d);
		Fund_Fellow_fund f = TestSupport.launch(i);
		PullToRefreshListView all = page(f, 0);
		// The codes in the order first shown, kept to compare with the order after the sort is
		// flipped.
		String desc = codes(all, R.id.f_jysdm);
		assertEquals(7, rows(all)); // every 恒远 fund
		TextView rdsy = (TextView) ((View) all.getParent()).findViewById(R.id.rdsy);
		rdsy.performClick();
		// One tap flips the sort: the header shows ↑ and the 7 rows come back in exactly the
		// reverse order.
		assertEquals("日度收益↑", rdsy.getText().toString());
		PullToRefreshListView asc = page(f, 0);
		assertTrue(idle(() -> rows(asc) == 7));
		ArrayList<String> l = new ArrayList<>(java.util.Arrays.asList(desc.split(" ")));
		java.util.Collections.reverse(l);
		assertEquals(String.join(" ", l), codes(asc, R.id.f_jysdm));

		((View) f.findViewById(R.id.rb2)).performClick(); // 股票型
		PullToRefreshListView stock = page(f, 1);
		assertEquals("160511 160501", codes(stock, R.id.f_jysdm)); // daily return 4.04% over 2.73%
		assertEquals("恒远成长精选股票", cell(stock, 0, R.id.f_name));

		f.moreFunctions(null);
		popupClick(R.id.share);
		Intent share = started(f);
		assertOpens(share_edit.class, share);
		assertTrue(share.getStringExtra("url_message").endsWith("Share_TxFund.asp?f_jysdm=160502"));
		assertEquals("这是恒远基金公司旗下基金业绩表", share.getStringExtra("url_Sum"));

		// Tapping row 0 of the stock tab opens the detail page of that row's fund, 160511.
		click(stock, 0);
		Intent next = started(f);
		assertOpens(Fund_BaseInfo.class, next);
		assertEquals("160511", next.getStringExtra("f_jysdm"));
	}

	@Test
	public void compareOpensWithTheChosenFundsAndRemembersThem() {
		fundDb();
		Activity compare = TestSupport.launch(TestSupport.intent(MenuWebView.class).putExtra("type", 8).putExtra("interface", true)
				.putExtra("login", true));
		// The arguments are the count "3", three fund codes, a start and end date, and "1".
		bridge(compare).openFundCompare("3", "160501", "270101", "519801", "2015-01-01", "2015-06-30", "1");
		ArrayList<Fund> h = new FundDAO(org.robolectric.RuntimeEnvironment.getApplication()).getHistory();
		// The history holds the codes in reverse of the argument order: the last code at index 0,
		// the first at index 2.
		assertEquals("519801", h.get(0).fjysdm);
		assertEquals("160501", h.get(2).fjysdm);
		Intent i = started(compare);
		Pk_view_com pk = TestSupport.launch(i);
		// The compare page sends every argument of openFundCompare on to BindCompareDet unchanged.
		assertEquals("javascript:BindCompareDet('3','160501','270101','519801','2015-01-01','2015-06-30','1')", pageAndInit(pk)[1]);
		pk.moreFunctions(null);
		popupClick(R.id.home);
		// The home item starts LoginedMain.
		assertEquals("com.dorbenia.app.activity.LoginedMain", started(pk).getComponent().getClassName());
	}


	@Test
	public void sameCompanyFundsReloadOnceOnResumeAndPull() throws Exception {
		org.robolectric.RuntimeEnvironment.setQualifiers("h800dp"); // a phone that shows several rows
		org.robolectric.android.controller.ActivityController<Fund_Fellow_fund> c = org.robolectric.Robolectric.buildActivity(
				Fund_Fellow_fund.class, TestSupport.intent(Fund_Fellow_fund.class).putExtra("Pub_Jysdm", "160502")).setup();
		PullToRefreshListView all = page(c.get(), 0);
		assertEquals(7, rows(all));
		com.dorbenia.app.fragment.MysFrament mf = (com.dorbenia.app.fragment.MysFrament) ((android.support.v4.app.FragmentStatePagerAdapter)
				((android.support.v4.view.ViewPager) c.get().findViewById(R.id.vPager)).getAdapter()).getItem(0);
		// Lets the first load finish drawing before the pause and resume start the reload.
		TestSupport.frame();
		c.pause().resume(); // the list reloads
		TestSupport.scrollList(all); // the list is scrolled before the reply
		all.setRefreshing(false); // and the list is pulled while it loads
		mf.onPullDownToRefresh(all);
		// The reload from resume and the pull-down overlap; within 2000 ms the list must not grow
		// past 7 rows, so neither answer is added to the other.
		assertFalse(idleUntil(() -> rows(all) > 7, 2000));
		assertEquals(7, rows(all));
		try {
			// A one-row answer for the route, so the next pull-down must replace the 7 rows rather
			// than add to them.
			TestSupport.stub("gettxfundbyjysdm.aspx", "{\"data\":[{\"F_COMPANY\":\"恒远基金\",\"F_JYSDM\":\"160502\",\"F_NAME\":\"恒远稳健债券A\","
					+ "\"F_0003\":\"1.02\",\"F_DATE\":\"2015-06-30\",\"F_0002\":\"0.001\",\"F_0028\":\"1\",\"F_0037\":\"7\"}]}");
			all.setRefreshing(false);
			mf.onPullDownToRefresh(all);
			// 1 row, not 8, shows that the pull-down replaces the list.
			assertTrue(idleUntil(() -> rows(all) == 1, 5000));
			assertEquals("1.02", cell(all, 0, R.id.F_0003)); // a value under six characters
		} finally {
			TestSupport.stub(null, null);
		}
	}
}
