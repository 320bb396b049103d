/*
 * Opens each alert asset page with the user's id, checks the exact line of text a sample record
 * renders to, and checks the bridge call behind its share, detail or navigation buttons. Some
 * pages change view when "2" is typed into the "view" field and load() is run again. After that
 * the same share or detail button must give the call for that view instead.
 */
package com.dorbenia.app.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.experimental.categories.Category;

/** The alert pages (赚钱啦, 亏损了, 有风险, 分钱啦, 换人啦, 消息提醒, 专家健诊) against the web-service replacement. */
@Category(Browser.class)
public class AlertPagesTest {

	private static final String UID = "7F3A9C21D4E8B605"; // zhangming

	@Test
	public void noticeListOpensAnAlertKind() throws Exception {
		// The kind passed in, 4, comes back unchanged in the "view all" call.
		Page p = Page.open("AccountNotice.html").run("BindNoticeList('" + UID + "','4')");
		assertTrue(p.text(), p.text().contains("分钱啦\n恒远稳健债券A 160502 分红 0.0250 2015-06-15"));
		p.click("查看全部");
		assertEquals("NoticeSee(4)", p.last());
		p.click("返回");
		assertEquals("GoBackPage()", p.last());
	}

	@Test
	public void profitAlertsShowFundsAndClients() throws Exception {
		Page p = Page.open("ToMakeMoney.html").run("Tomakemoney('" + UID + "',0)");
		assertTrue(p.text(), p.text().contains("刘建国 恒远成长股票 160501 已关注 收益 18190.62 收益率 90.95%"));
		p.click("分享");
		assertEquals("openFundShare(刘建国|160501|恒远成长股票|90.95%)", p.last());
		p.click("详情");
		assertEquals("openFund(160501|恒远成长股票|)", p.last());
		// Typing "2" into "view" and re-running load() switches to the per-client totals. There
		// the detail button opens the client instead of the fund.
		p.type("view", "2").run("load()");
		assertTrue(p.text(), p.text().contains("刘建国 总收益 18836.86 收益率 62.79% 市值 47099.05"));
		p.click("客户详情");
		assertEquals("openGetAccSyFund(A10001|1001|刘建国)", p.last());
	}

	@Test
	public void lossAlertsShareAClientsTotal() throws Exception {
		Page p = Page.open("HaveRisk.html").run("Haverisk('" + UID + "')");
		assertTrue(p.text(), p.text().contains("杨光 青禾新兴产业股票 270102"));
		p.click("分享");
		assertEquals("openFundShareH(杨光|270102|青禾新兴产业股票|-13.32%)", p.last());
		p.type("view", "2").run("load()");
		p.click("分享");
		// In the client view the share call carries the client's total profit and rate and ends
		// with "Hzh".
		assertEquals("openFundTomakemoneyShareZH(杨光|-6483.08|-12.97|Hzh)", p.last());
	}

	@Test
	public void riskAlertsShareAFundAndShowItsClients() throws Exception {
		Page p = Page.open("NoTouch.html").run("NoTouch('" + UID + "')");
		assertTrue(p.text(), p.text().contains("青禾新兴产业股票 270102 近一月 -13.32% 近半年 59.70% 持有客户 1"));
		p.click("分享");
		assertEquals("openNoTouch(青禾新兴产业股票|270102|1)", p.last());
		p.click("持有客户");
		// The holders button passes the fund code and the user's id.
		assertEquals("acc_kh(270102|" + UID + ")", p.last());
	}

	@Test
	public void dividendAlertsShareADividend() throws Exception {
		Page p = Page.open("Fhcf.html").run("fql('" + UID + "',0)");
		assertTrue(p.text(), p.text().contains("恒远稳健债券A (160502)"));
		assertTrue(p.text(), p.text().contains("2015-06-15 持有客户 1"));
		p.click("分享");
		assertEquals("openFqlShare(恒远稳健债券A|160502|0.0250元/份|2015-06-15|1)", p.last());
	}

	@Test
	public void managerChangeAlertsShareAChange() throws Exception {
		Page p = Page.open("ChangeManager.html").run("ChangeManager('" + UID + "',0)");
		assertTrue(p.text(), p.text().contains("2015-06-01 青禾新兴产业股票 (270102) 基金经理 孙浩 上任 持有客户 1"));
		p.click("分享");
		assertEquals("openHrlShare(青禾新兴产业股票|270102|孙浩|上任|2015-06-01|1)", p.last());
	}

	@Test
	public void questionListAsksOfThePickedType() throws Exception {
		Page p = Page.open("Question_List.html").run("loadList('" + UID + "')");
		assertTrue(p.text(), p.text().contains("问：恒远成长股票(160501)近期回撤较大"));
		// The picked type in "typeid" is what the question call passes.
		p.type("typeid", "3").click("提问");
		assertEquals("AddQustion(3)", p.last());
	}
}
