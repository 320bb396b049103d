/*
 * Tests CustomerFundDetails, opened with a client's account and profit bounds as AccountList's row
 * opens it. The tests check the client header, the line chart and its longer range, and the toggle
 * for empty holdings. They also check which activity and extras each button starts, and the result
 * the screen reports after a trade page answered RESULT_OK. The remaining tests cover a menu
 * refresh while an answer is pending and deleting a holding after confirming. Each test logs in
 * first, because open always does so before launching.
 */
package com.dorbenia.app.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbenia.app.R;
import com.dorbenia.app.TestSupport;
import com.dorbenia.app.activity.CanonSuggest;
import com.dorbenia.app.activity.CustomerFundDetails;
import com.dorbenia.app.webview.Fund_BaseInfo;
import com.dorbenia.app.webview.PublicWebView;
import com.github.mikephil.charting.charts.LineChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Acc.TALL)
public class CustomerFundDetailsTest {

	/**
	 * Set by open and read by shown, points and each test; every test calls open before using it.
	 */
	private CustomerFundDetails screen;

	/** Opened as AccountList's row opens it. */
	private void open(String name, String password, String accid, String cid, String cname, String fund) {
		TestSupport.login(name, password);
		screen = TestSupport.launch(TestSupport.intent(CustomerFundDetails.class).putExtra("accid", accid)
				.putExtra("cid", cid).putExtra("cname", cname).putExtra("SyDown", "-10").putExtra("SyUp", "15")
				.putExtra("haveinterface", true));
		// Waiting for the named fund confirms the holdings list has loaded before the test goes
		// on.
		assertTrue(Acc.shows(screen, fund));
	}

	private String shown() {
		return TestSupport.texts(screen.getWindow().getDecorView());
	}

	private int points() {
		LineChart chart = (LineChart) screen.findViewById(R.id.line_chart);
		// No chart data counts as 0 points, so points() > 0 means the chart has been filled.
		return chart.getData() == null ? 0 : chart.getData().getXValCount();
	}

	@Test
	public void clientInfoChartRangesAndHoldings() {
		open("lihua", "lh654321", "A10006", "1006", "林芳", "青禾全球精选(QDII)");
		assertTrue(TestSupport.idleUntil(() -> shown().contains("机构客户"), 5000));
		assertTrue(((TextView) screen.findViewById(R.id.zzc)).getText().toString().startsWith("总资产："));
		assertTrue(TestSupport.idleUntil(() -> points() > 0, 5000));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.broken_line).getVisibility());
		// The point count from the range shown on opening; tapping jlyl must later give strictly
		// more points.
		int threeMonths = points();
		screen.findViewById(R.id.jlyl).performClick();
		assertTrue(TestSupport.idleUntil(() -> points() > threeMonths, 5000));
	}

	@Test
	public void emptyHoldingShownOnlyOnToggle() {
		open("lihua", "lh654321", "A10006", "1006", "林芳", "青禾全球精选(QDII)");
		// Asserted right after open, while the toggle is still off, so the empty holding is hidden
		// by default.
		assertFalse(shown().contains("恒远沪深300指数"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.sh_checkbox).getVisibility());
		screen.findViewById(R.id.sh_checkbox).performClick();
		assertTrue(Acc.shows(screen, "恒远沪深300指数"));
	}

	@Test
	public void roundHoldingShownWithItsSharesAndDividend() {
		open("lihua", "lh654321", "A10006", "1006", "林芳", "恒远稳健债券A"); // bought at issue (NAV 1): 10000.00 shares, 250.00 in dividends
		String fund = TestSupport.texts(Acc.row(Acc.listWith(screen.getWindow().getDecorView(), "恒远稳健债券A"), "恒远稳健债券A"));
		// The row's texts are joined with newlines, so the share count must appear as its own
		// line: the label, then 10000.00.
		assertTrue(fund, fund.contains("份额\n10000.00\n") && fund.contains("分红：250.00元"));
	}

	@Test
	public void buttonsOpenTradePages() {
		open("zhangming", "zm123456", "A10001", "1001", "刘建国", "恒远稳健债券A");
		screen.findViewById(R.id.gm).performClick();
		ShadowActivity.IntentForResult buy = shadowOf(screen).getNextStartedActivityForResult();
		// 56 is the request code of the buy page; cids carries the client id and pub_djSyUp the
		// SyUp bound passed to open.
		assertEquals(56, buy.requestCode);
		assertEquals("1001", buy.intent.getStringExtra("cids"));
		assertEquals("15", buy.intent.getStringExtra("pub_djSyUp"));
		// a trade page that changed something makes this screen report a change when it closes
		shadowOf(screen).receiveResult(buy.intent, Activity.RESULT_OK, null);
		screen.findViewById(R.id.dt).performClick();
		// The dt button also opens for a result; its name extra is 90.
		assertEquals(90, shadowOf(screen).getNextStartedActivityForResult().intent.getIntExtra("name", 0));
		screen.findViewById(R.id.jz).performClick();
		Intent check = shadowOf(screen).getNextStartedActivity();
		assertEquals(CanonSuggest.class.getName(), check.getComponent().getClassName());
		assertEquals("A10001", check.getStringExtra("aid"));
		assertEquals("刘建国", check.getStringExtra("c_name"));

		View fund = Acc.row(Acc.listWith(screen.getWindow().getDecorView(), "恒远稳健债券A"), "恒远稳健债券A");
		// Each pair is a button in the fund row and the name extra expected on the PublicWebView
		// it opens: sh gives 57, zt gives 58, lsjl gives 92.
		int[][] pages = { { R.id.sh, 57 }, { R.id.zt, 58 }, { R.id.lsjl, 92 } };
		for (int[] page : pages) {
			fund.findViewById(page[0]).performClick();
			Intent i = shadowOf(screen).getNextStartedActivity();
			assertEquals(PublicWebView.class.getName(), i.getComponent().getClassName());
			assertEquals(page[1], i.getIntExtra("name", 0));
			assertEquals("160502", i.getStringExtra("f_jysdm"));
			assertEquals("A10001", i.getStringExtra("accids"));
		}
		fund.findViewById(R.id.fund_rl).performClick();
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(Fund_BaseInfo.class.getName(), detail.getComponent().getClassName());
		assertEquals("恒远稳健债券A", detail.getStringExtra("f_name"));

		TestSupport.click(screen, "返回");
		// RESULT_OK is expected only because of the result delivered after the buy page above.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void menuRefreshWhileAnswerPending() {
		open("lihua", "lh654321", "A10006", "1006", "林芳", "青禾全球精选(QDII)");
		ListView funds = (ListView) screen.findViewById(R.id.p_listview);
		// Kept so that the wait below can tell that the refresh set a new adapter rather than
		// leaving the old one.
		Object before = funds.getAdapter();
		screen.moreFunctions(null);
		TestSupport.popupClick(R.id.refresh);
		Acc.shift(funds); // a frame before the answer, the client's info above it grown
		// Both conditions are needed: a new adapter, and the fund shown again after the shifted
		// frame.
		assertTrue(TestSupport.idleUntil(() -> funds.getAdapter() != before && shown().contains("青禾全球精选(QDII)"), 5000));
	}

	@Test
	public void deleteHoldingAsksThenReloads() {
		open("zhangming", "zm123456", "A10003", "1003", "杨光", "北辰中证500指数");
		ListView funds = Acc.listWith(screen.getWindow().getDecorView(), "北辰中证500指数");
		Acc.row(funds, "北辰中证500指数").findViewById(R.id.sc).performClick();
		// The delete only goes ahead after the dialog is confirmed; the reload must then drop
		// 北辰中证500指数 yet still show another holding, 青禾新兴产业股票.
		Acc.confirm();
		assertTrue(TestSupport.idleUntil(() -> !shown().contains("北辰中证500指数") && shown().contains("青禾新兴产业股票"), 5000));
	}
}
