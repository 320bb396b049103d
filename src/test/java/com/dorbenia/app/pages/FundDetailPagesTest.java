/*
 * Runs the fund, manager and market asset pages in a browser and checks their text and the bridge
 * call each button produces. fund() opens the fund page for a given user id and checks that it
 * rendered before handing it back. Every test that starts from a fund page therefore fails early,
 * with the page text, if the page did not render.
 */
package com.dorbenia.app.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.experimental.categories.Category;

/** A fund's page, its more-info pages, a manager's page and the market pages, against the web-service replacement. */
@Category(Browser.class)
public class FundDetailPagesTest {

	private static final String UID = "7F3A9C21D4E8B605"; // zhangming
	private static final String INIT = "javascript:ViewFundDetails('%s','160501', '\\u6052\\u8fdc\\u6210\\u957f\\u80a1\\u7968')";

	private static Page fund(String uid) throws Exception {
		Page p = Page.open("Fund_BaseInfo.html").run(String.format(INIT, uid));
		assertTrue(p.text(), p.text().contains("恒远成长股票") && p.text().contains("净值 1.9315") && p.text().contains("陈立新"));
		return p;
	}

	@Test
	public void fundPageOpensItsSurvey() throws Exception {
		Page p = fund(UID).click("基金概况");
		assertEquals("ToUrlMoreInfo_app(160501|恒远成长股票|Survey)", p.last());
		Page s = Page.open("FundSurvey.html").run("javascript:InterFMoreInfo('160501','恒远成长股票','Survey')");
		assertTrue(s.text(), s.text().contains("托管银行 东海银行") && s.text().contains("基金规模 35.62亿"));
		Page r = Page.open("FundRate.html").run("javascript:InterFMoreInfo('160501','恒远成长股票','Rate')");
		assertTrue(r.text(), r.text().contains("基金代码 160501"));
	}

	@Test
	public void fundPageOpensFellowFunds() throws Exception {
		assertEquals("ToTxFundList(160501)", fund(UID).click("同系基金").last());
	}

	@Test
	public void fundPageAsksTheExperts() throws Exception {
		assertEquals("GoToHealth(160501|恒远成长股票)", fund(UID).click("专家健诊").last());
	}

	@Test
	public void fundPageShares() throws Exception {
		// The share link carries the user id and the fund code, followed by a title and a
		// description.
		assertEquals("openFund_jjdy(http://wap2.fundsite.example/Share_Fund_BaseInfo.asp?userid=" + UID
				+ "&f_jysdm=160501|分享基金详情|恒远成长股票(160501)的基金详情,欢迎朋友们点击查看)", fund(UID).click("分享").last());
	}

	@Test
	public void loggedOutFundPageLogsIn() throws Exception {
		// With user id "0" the page offers login, and the login call passes the fund and the page
		// name "Fund_BaseInfo".
		assertEquals("GoToLogin(160501|恒远成长股票|Fund_BaseInfo)", fund("0").click("登录").last());
	}

	@Test
	public void managerPageOpensAFund() throws Exception {
		Page p = Page.open("ManagerInfo.html").run("javascript:BindDate('30001')");
		// The manager page lists the manager's funds, and its detail button opens the first of
		// them.
		assertTrue(p.text(), p.text().contains("陈立新") && p.text().contains("从业年限 12年") && p.text().contains("恒远沪深300指数"));
		assertEquals("openFund(160503|恒远沪深300指数|)", p.click("详情").last());
	}

	@Test
	public void marketShowsTheIndicesAndMore() throws Exception {
		Page p = Page.open("MarketQuotation.html").run("javascript:BindHqData_Market()");
		assertTrue(p.text(), p.text().contains("上证指数 点位 3210.55 涨跌 -12.34 (-0.38%)"));
		assertEquals("openbindhqdata_maret()", p.click("更多").last());
		Page m = Page.open("MarketQuotationMore.html").run("javascript:BindMarketMore();");
		assertTrue(m.text(), m.text().contains("创业板指 点位 2432.18"));
	}
}
