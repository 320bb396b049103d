/*
 * Runs the fund tool pages in a browser: fund compare, regular-investment analysis, unwinding
 * analysis and the recommended lists. The compare, vote and unwinding tests first run the entry
 * page, fill its fields and check the call that starts the analysis. They then open the result
 * page with those same arguments and check what it shows.
 */
package com.dorbenia.app.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.experimental.categories.Category;

/** The fund tools in a browser: compare, regular-investment and unwinding analysis, the recommended pools. */
@Category(Browser.class)
public class FundToolPagesTest {

	private static final String UID = "7F3A9C21D4E8B605"; // zhangming

	@Test
	public void compareTwoPickedFundsThenOpenAndShareTheResult() throws Exception {
		Page p = Page.open("FundCompare.html").run("CompareIndexReady();");
		// Index 1 picks the second "选择基金" button, which must open the search for the fund2 field.
		p.click("选择基金", 1);
		assertEquals("openNewSearch(fund2)", p.last());
		// changeTextVal fills both fund fields directly, as a search pick would.
		p.run("changeTextVal('fund1','160501','恒远成长股票')").run("changeTextVal('fund2','160502','恒远稳健债券A')");
		p.type("dt1", "2014-06-30").type("dt2", "2015-06-30").type("option", "2").click("开始比较");
		// Both codes, an empty third fund, the two dates and option 2 are passed in that order.
		assertEquals("openFundCompare(2|160501|160502||2014-06-30|2015-06-30|2)", p.last());

		Page d = Page.open("FundCompareDet.html")
				.run("BindCompareDet('2','160501','160502','','2014-06-30','2015-06-30','2')");
		assertTrue(d.text(), d.text().contains("恒远成长股票") && d.text().contains("恒远稳健债券A") && d.text().contains("近一月排名"));
		// Index 1 is the second fund's detail button, so it must open 160502.
		d.click("详情", 1);
		assertEquals("openFund(160502|恒远稳健债券A|)", d.last());
		d.click("分享");
		assertTrue(d.last(), d.last().startsWith("SharePK(http://wap2.fundsite.example/Share_FundCompare.asp?f1=160501&f2=160502"));
	}

	@Test
	public void voteAnalysisOfAPickedFundShowsAndShares() throws Exception {
		Page p = Page.open("VoteRanking.html").run("alert();");
		p.click("选择基金");
		assertEquals("openNewSearch(Fname)", p.last());
		// The fund field is filled directly, and the two dates are typed in before the analysis
		// starts.
		p.run("changeTextValForVote('Fname','160503','恒远沪深300指数')").type("fstard", "2014-06-30").type("fendd", "2015-06-30");
		p.click("开始分析");
		assertEquals("openUsendData(160503|1000|2014-06-30|2015-06-30|0.5|1M|0|0|1|恒远沪深300指数|0)", p.last());

		Page d = Page.open("VoteRankingDet.html")
				.run("pageReady('160503','恒远沪深300指数','2014-06-30','2015-06-30','0','1000','0','0.5','1M','0');");
		assertTrue(d.text(), d.text().contains("恒远沪深300指数") && d.text().contains("每期定投金额 1000元"));
		d.run("shareInfo()");
		assertTrue(d.last(), d.last().startsWith("shareVoteRank(http://wap.fundshare.example/Share_VoteRanking.asp?fjysdm=160503"));
	}

	@Test
	public void unwindingAnalysisOfAPickedFund() throws Exception {
		Page p = Page.open("Jtfx.html").run("alert();");
		p.run("changeTextVal('jtfx_Fname','519803','北辰中证500指数')");
		// The amount, start date, and the two rates typed here come back in the call, mixed in
		// with the page's other default values.
		p.type("mony", "10000").type("result1", "2015-01-05").type("result", "1.2").type("result3", "1.0").click("开始分析");
		assertEquals("openjtfx(519803|10000|2015-01-05|1.2|1000|1.0|1M|0.5|0)", p.last());

		Page d = Page.open("Release_analysis.html").run("pageReady('519803','1000','0.5','1M','0','1.0','10000','2015-01-05','1.2');");
		assertTrue(d.text(), d.text().contains("519803") && d.text().contains("持仓金额 10000元"));
	}

	@Test
	public void regularInvestmentPicksOpenTheirAnalysis() throws Exception {
		Page p = Page.open("CycleFund_Tj.html").run("pageReady('" + UID + "');");
		assertTrue(p.text(), p.text().contains("恒远沪深300指数"));
		p.click("定投详情");
		// Any fund code and non-empty name is accepted, but the dates are fixed and the last
		// argument must be "list".
		assertTrue(p.last(), p.last().matches("openPageReady\\(\\d+\\|[^|]+\\|2014-06-30\\|2015-06-30\\|list\\)"));
	}

	@Test
	public void recommendedPoolOpensAFund() throws Exception {
		// GetFundZh takes the pool id, 11 here, whose list must include 恒远稳健债券A.
		Page p = Page.open("Fund_Dstj.html").run("GetFundZh(11)");
		assertTrue(p.text(), p.text().contains("恒远稳健债券A") && p.text().contains("成立以来"));
		p.click("详情");
		assertEquals("openFund(160502|恒远稳健债券A|)", p.last());
	}
}
