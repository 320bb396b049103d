/*
 * Drives the trade pages of one fund account through Page. The app's init script is run with the
 * account and limit arguments, fields are set or a listed fund is clicked, and the test checks
 * which bridge call, with which arguments, the confirm control makes. Some pages take a history
 * list through SetHistoryArr in the same script as their init, and it becomes clickable fund
 * entries. The trade history view is loaded without the bridge, so only its text is checked.
 */
package com.dorbenia.app.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.experimental.categories.Category;

/** The trade pages of a client's fund account (buy, redeem, switch, regular investment, trade history) in a browser. */
@Category(Browser.class)
public class TradePagesTest {

	private static final String UID = "7F3A9C21D4E8B605"; // zhangming
	/**
	 * Entries are "name,code" joined by "|"; a page seeded with them shows each entry as a control
	 * labelled "name code", which is what the clicks below use.
	 */
	private static final String HIST = "恒远成长股票,160501|恒远稳健债券A,160502";

	@Test
	public void buyPicksAFundAndHandsItBack() throws Exception {
		// The fourth argument is the one shown as "20%" below.
		Page p = Page.open("AccountBuy.html").run("AccBuyReady('" + UID + "','1001','A10001','20','-10');");
		assertTrue(p.text(), p.text().contains("A10001") && p.text().contains("20%"));
		assertEquals("openNewSearch(Buy_Jysdm)", p.click("选择基金").last());
		// Stands in for the app's answer to openNewSearch: it writes the picked code and name into
		// the field that call named.
		p.run("changeTextVal('Buy_Jysdm','160501','恒远成长股票')");
		assertEquals("openGoToPageAccIndex(1001|A10001|160501)", p.click("确认购买").last());
	}

	@Test
	public void redeemShowsTheHeldFund() throws Exception {
		Page p = Page.open("Account_ShFe.html").run("loadShInfo('160501','1001','0','A10001');");
		// The share count is not among the script's arguments, so it can only come from the
		// service request that run waits for.
		assertTrue(p.text(), p.text().contains("恒远成长股票 160501 持有份额 18986.14"));
		assertEquals("openGoToPageAccsh(1001|A10001)", p.click("确认赎回").last());
	}

	@Test
	public void switchShowsTheFundAndTakesAPickFromHistory() throws Exception {
		Page p = Page.open("AccountZtz.html")
				.run("SetHistoryArr(StringToAarray('" + HIST + "'));getInfo('160502','0','1001','A10001','10','-5');");
		// Normalized text puts the 转出 label and the fund name on separate lines.
		assertTrue(p.text(), p.text().contains("转出\n恒远稳健债券A") && p.text().contains("市值"));
		// Picking 160501 from history replaces the 160502 being switched out as the call's third
		// argument.
		p.click("恒远成长股票 160501");
		assertEquals("openGoToPageAccSYIndex(1001|A10001|160501)", p.click("确认转投资").last());
	}

	@Test
	public void regularInvestmentAddsAFund() throws Exception {
		Page list = Page.open("AccountInvestList.html").run("BindAccInvest('1001','A10001','" + UID + "','20','-10')");
		assertTrue(list.text(), list.text().contains("A10001"));
		// The last two arguments are the 20 and -10 passed to BindAccInvest.
		assertEquals("add_new_accInvestList(1001|A10001|20|-10)", list.click("新增定投").last());
		Page add = Page.open("InvestAdd.html")
				.run("SetHistoryArr(StringToAarray('" + HIST + "'));AccountInvestAdd('" + UID + "','1001','A10001','20','-10')");
		assertEquals("openNewSearch(Inv_FName)", add.click("选择基金").last());
		// Typing 15 replaces the 20 from the init arguments, so the call below carries 15.
		add.click("恒远稳健债券A 160502").type("Pub_DtSyUp", "15");
		assertEquals("openGotoInvestAdd(1001|A10001|160502|15|-10)", add.click("确认添加").last());
	}

	@Test
	public void regularInvestmentChangesAPlan() throws Exception {
		Page list = Page.open("AccountInvestList.html").run("BindAccInvest('1001','A10001','" + UID + "','20','-10')");
		// These fields stand in for the chosen plan's values. GoToInvUp_andr passes them in order,
		// with 1001 and A10001 placed after devi_type.
		list.type("f_jysdm", "160501").type("money", "1000").type("dtpl", "1M").type("sdate", "2015-01-01").type("fl", "0.5")
				.type("devi_type", "0").type("edate", "2016-01-01").type("syUp", "20").type("syDown", "-10");
		assertEquals("GoToInvUp_andr(160501|1000|1M|2015-01-01|0.5|0|1001|A10001|2016-01-01|20|-10)", list.click("修改定投").last());
		Page mod = Page.open("InvestModA.html").run("InvestUpReady('160501','1000','1M','2015-01-01','0.5','0','1001','A10001','"
				+ UID + "','2016-01-01','20','-10')");
		assertTrue(mod.text(), mod.text().contains("每期金额 1000元"));
		// Confirming a change sends the same call as adding a fund, with the code and the two
		// limits.
		assertEquals("openGotoInvestAdd(1001|A10001|160501|20|-10)", mod.type("syDown", "-10").click("确认修改").last());
	}

	@Test
	public void tradeHistoryHasNoBridgeAndItsEditGoesBack() throws Exception {
		// Opened with Page.plain, so no openFundListner exists and only the text is checked.
		Page view = Page.plain("AccTradeList_view.html").run("loadTradeList('恒远成长股票','160501','1001','50','-10')");
		assertTrue(view.text(), view.text().contains("恒远成长股票") && view.text().contains("50%"));
		Page upd = Page.open("UpdTradeList.html").run("UpdTradeReady('" + UID + "','7');");
		assertTrue(upd.text(), upd.text().contains("记录编号 7"));
		assertEquals("GoBackPage_andr()", upd.click("返回").last());
	}
}
