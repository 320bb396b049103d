/*
 * Tests CanonSuggest and its three report pages in a ViewPager, plus the SuggestDetails report
 * page and a PublicWebView accounts report. The tests find each page's fragment by the tag
 * FragmentPagerAdapter gives it and read each page's unread badge. They open a report and deliver
 * RESULT_OK back, which reloads the list. A stubbed route is used to make loads fail and to check
 * which page number is asked again. The mail and share menu items are checked by the intents they
 * start and the text that Acc.mail returns.
 */
package com.dorbenia.app.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbenia.app.R;
import com.dorbenia.app.TestSupport;
import com.dorbenia.app.activity.CanonSuggest;
import com.dorbenia.app.activity.SuggestDetails;
import com.dorbenia.app.share_edit;
import com.dorbenia.app.webview.ProductDescribeWebView;
import com.dorbenia.app.webview.PublicWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** CanonSuggest (健诊) with its three report lists, and the report page SuggestDetails. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Acc.TALL)
public class HealthCheckTest {

	/**
	 * Set by open; page and badge read from it.
	 */
	private CanonSuggest screen;

	/** Opened as CustomerFundDetails' 健诊 button opens it. */
	private void open(String aid, String cid, String name) {
		TestSupport.login("zhangming", "zm123456");
		screen = TestSupport.launch(TestSupport.intent(CanonSuggest.class).putExtra("aid", aid).putExtra("cid", cid)
				.putExtra("c_name", name));
	}

	private View page(int position) {
		// FragmentPagerAdapter tags its fragments "android:switcher:" + pager id + ":" + position,
		// so this returns the root view of the fragment at that position, or throws if none is
		// attached.
		return screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position)
				.getView();
	}

	private String badge(int id) {
		TextView info = (TextView) screen.findViewById(id);
		// A hidden badge reads as "", so "" in the asserts means no badge is shown, whatever text
		// the view still holds.
		return info.getVisibility() == View.VISIBLE ? info.getText().toString() : "";
	}

	@Test
	public void unreadReportOpensAndIsMarkedRead() {
		open("A10001", "1001", "刘建国");
		assertTrue(Acc.shows(screen, "资产诊断报告(2015年6月)"));
		assertTrue(Acc.shows(screen, "优化建议"));
		// unread: one diagnosis (the page shown, so no badge), one suggestion; the evaluation is read
		assertTrue(TestSupport.idleUntil(() -> badge(R.id.info2).equals("1"), 5000)); // the counts come in their own answer
		// info1 is empty because page 0 is the one shown, and info3 is empty because its list has
		// no unread report.
		assertEquals("", badge(R.id.info1));
		assertEquals("", badge(R.id.info3));
		// the tab strip tells the screen which page shows: its badge hides, the others show their count
		((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(1);
		// After switching to page 1, the diagnosis count appears on info1 and info2 hides.
		assertEquals("1", badge(R.id.info1));
		assertEquals("", badge(R.id.info2));
		((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(0);

		ListView list = Acc.listWith(page(0), "资产诊断报告(2015年6月)");
		Acc.tap(list, "资产诊断报告(2015年6月)");
		ShadowActivity.IntentForResult report = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(SuggestDetails.class.getName(), report.intent.getComponent().getClassName());
		// type 0 marks a diagnosis report; content is the title followed directly by the report
		// date.
		assertEquals(0, report.intent.getIntExtra("type", -1));
		assertEquals("501", report.intent.getStringExtra("zhid"));
		assertEquals("资产诊断报告(2015年6月)2015-06-30", report.intent.getStringExtra("content"));
		// uid is user 4's value from Acc.ZHANG, taken from the login in open.
		assertEquals(Acc.ZHANG, report.intent.getStringExtra("uid"));

		// the user reads the page (its read mark reaches the server), which closes with RESULT_OK:
		// the list reloads and the report now shows its summary
		TestSupport.idleUntil(() -> false, 800);
		// Delivering RESULT_OK for the report's request is what makes the list reload; the summary
		// 收益表现良好 only appears after that reload.
		shadowOf(screen).receiveResult(report.intent, Activity.RESULT_OK, null);
		assertTrue(Acc.shows(screen, "收益表现良好"));
	}

	@Test
	public void failedReportLoadsEndAndPageComesBack() throws Exception {
		open("A10001", "1001", "刘建国");
		assertTrue(Acc.shows(screen, "资产诊断报告(2015年6月)"));
		// The fragment of page 0, so its refresh callbacks can be called directly instead of
		// through a gesture.
		com.dorbenia.app.fragment.CanonSuggestFrament first = (com.dorbenia.app.fragment.CanonSuggestFrament) screen
				.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		com.handmark.pulltorefresh.library.PullToRefreshListView lv = page(0).findViewById(R.id.p_listview);
		try {
			// A null answer for this route makes every later load fail until the finally block
			// resets it.
			TestSupport.stub("getaccountzdinfo.aspx", null);
			lv.setRefreshing(); // a pull-down (its spinner, then the call) that fails ends with a message
			first.onPullDownToRefresh(lv);
			// The spinner must stop as well as the toast appearing; a failed pull-down that left
			// the spinner running would fail here.
			assertTrue(TestSupport.idleUntil(() -> "网络异常，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()) && !lv.isRefreshing(), 5000));
			ShadowToast.reset();
			first.onPullUpToRefresh(lv); // page 2 fails, so the next pull-up asks page 2 again
			// Waits only for some toast, which the reset above makes come from this failed
			// pull-up.
			assertTrue(TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
			// Clearing the log leaves the next request as the first message under the tag uuu.
			org.robolectric.shadows.ShadowLog.clear();
			first.onPullUpToRefresh(lv);
			// After one failed page-2 call, the next pull-up still asks for page 2, not page 3.
			assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("uuu").get(0).msg.endsWith("&pageNum=2"));
		} finally {
			TestSupport.stub(null, null);
		}
	}

	@Test
	public void applyingForOptimisationShowsTheApplication() {
		open("A10004", "1004", "周丽");
		// The result of this wait is not asserted; the next line fails on a null page if page 1
		// never appears.
		TestSupport.idleUntil(() -> page(1) != null, 5000);
		View add = page(1).findViewById(R.id.add);
		assertTrue(TestSupport.idleUntil(() -> add.getVisibility() == View.VISIBLE, 5000));
		add.performClick();
		// The application is sent only after the dialog is confirmed.
		Acc.confirm();
		assertTrue(TestSupport.idleUntil(() -> "基金优化申请成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// After the success toast, page 1 must show its bottom view; the text 前完成优化方案 is then
		// expected on the screen.
		assertTrue(TestSupport.idleUntil(() -> page(1).findViewById(R.id.bottom).getVisibility() == View.VISIBLE, 5000));
		assertTrue(Acc.shows(screen, "前完成优化方案"));
	}

	@Test
	public void reportPageMailsAndShares() throws Exception {
		TestSupport.login("zhangming", "zm123456");
		// Launched directly with type 1 and the extras CanonSuggest's list would pass for report
		// 502.
		SuggestDetails details = TestSupport.launch(TestSupport.intent(SuggestDetails.class).putExtra("type", 1)
				.putExtra("content", "优化建议2015-06-15").putExtra("zhid", "502").putExtra("uid", Acc.ZHANG)
				.putExtra("aid", "A10001").putExtra("cid", "1001").putExtra("c_name", "刘建国"));
		assertEquals("优化建议2015-06-15", ((TextView) details.findViewById(R.id.title)).getText().toString());
		// The report body is a bundled asset page; the title comes from the content extra
		// unchanged.
		assertEquals("file:///android_asset/AccountYhjy.html",
				shadowOf((WebView) details.findViewById(R.id.suggestwebView)).getLastLoadedUrl());

		TestSupport.click(details, "更多");
		TestSupport.popupClick(R.id.e_mail);
		Intent mail = shadowOf(details).getNextStartedActivity();
		assertEquals(ProductDescribeWebView.class.getName(), mail.getComponent().getClassName());
		// The mail page URL must end with the user, client id, client name, report id and
		// typeid=2, in that order.
		assertTrue(mail.getStringExtra("url").endsWith("&uid=" + Acc.ZHANG + "&cid=1001&cname=刘建国&zhid=502&typeid=2"));
		String[] sent = Acc.mail(mail); // report 502 of client 1001, to user 4's address
		// sent[0] is the message shown to the user and sent[1] the mail text; the message names
		// the title in 《》 and the recipient.
		assertTrue(sent[0], sent[0].contains("《刘建国的优化建议》已发送至 张明（zhangming@mail.fundapp.example）"));
		assertEquals("To: zhangming@mail.fundapp.example\nSubject: 刘建国的优化建议\n\n2015-06-15\n建议将部分恒远成长股票收益转入债券型基金，降低组合波动。\n",
				sent[1]);

		TestSupport.click(details, "更多");
		TestSupport.popupClick(R.id.share);
		Intent share = shadowOf(details).getNextStartedActivity();
		assertEquals(share_edit.class.getName(), share.getComponent().getClassName());
		assertEquals("share", share.getStringExtra("Type"));
		// The share link starts with the share page and a userid parameter; the rest of the URL is
		// not checked.
		assertTrue(share.getStringExtra("url_message").startsWith("http://wap.fundsite.example/share_yhjy.asp?userid="));
		assertEquals("刘建国的优化建议报告,请点击查阅。", share.getStringExtra("url_Sum"));

		TestSupport.click(details, "返回");
		// The 返回 button closes the report page with RESULT_OK, which is what makes CanonSuggest
		// reload its list.
		assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
	}

	@Test
	public void reportsPageMailsTheAccountsReport() throws Exception {
		TestSupport.login("zhangming", "zm123456");
		TestSupport.fundDb(); // PublicWebView reads it
		PublicWebView report = TestSupport.launch(TestSupport.intent(PublicWebView.class).putExtra("name", 59)
				.putExtra("accids", "A10001").putExtra("acc_name", "刘建国").putExtra("haveinterface", true));
		// The menu is opened by calling moreFunctions with a null view, not through a tap.
		report.moreFunctions(null);
		TestSupport.popupClick(R.id.e_mail);
		String[] sent = Acc.mail(shadowOf(report).getNextStartedActivity());
		assertTrue(sent[0], sent[0].contains("《刘建国的健诊报表》已发送至 张明（zhangming@mail.fundapp.example）"));
		// The pattern fixes the layout but not the amounts: a total line for account A10001, then
		// one line per holding, 160501 first with a possibly negative profit/loss, then 160502.
		assertTrue(sent[1], sent[1].matches("To: zhangming@mail.fundapp.example\nSubject: 刘建国的健诊报表\n\n刘建国（A10001）2015-06-30：总资产 [\\d.]+ 元.*\n"
				+ "  \\S+\\(160501\\)：市值 [\\d.]+ 元，盈亏 -?[\\d.]+ 元\n  \\S+\\(160502\\)：市值 .*\n"));
	}
}
