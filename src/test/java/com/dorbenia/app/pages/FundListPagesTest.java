/*
 * Runs the fund list pages in a browser, checks the funds they show, and checks the bridge calls
 * behind their detail, analysis and share buttons. Where the first listed fund is not fixed,
 * args() splits the call, and the test checks that its arguments appear in the page text. The
 * hot-track test goes page by page: theme classes, a theme's sub-themes, then that theme's funds.
 * Each page is opened with the id the previous page's call passed on.
 */
package com.dorbenia.app.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.experimental.categories.Category;

/** The fund list pages in a browser against the web-service replacement: what they show, what they call. */
@Category(Browser.class)
public class FundListPagesTest {

	private static final String UID = "7F3A9C21D4E8B605"; // zhangming

	/** The arguments of a bridge call "name(a|b|c)". */
	private static String[] args(String call) {
		// Takes the text between the first '(' and the last character and splits it on '|'. The
		// limit -1 keeps trailing empty fields, so "openFund(160501|X|)" gives three items, the
		// last one empty.
		return call.substring(call.indexOf('(') + 1, call.length() - 1).split("\\|", -1);
	}

	@Test
	public void attentionListShowsTheFundsAndOpensOne() throws Exception {
		Page p = Page.open("Fund_Attention_List.html").run("ReloadAttentionFund('" + UID + "')");
		assertTrue(p.text(), p.text().contains("160501"));
		p.click("详情");
		// Only the call name is fixed here; which fund opens depends on the list order.
		assertTrue(p.last(), p.last().startsWith("openFund("));
		p.run("ShareAttention()");
		// ShareAttention is run directly rather than clicked, and its link must start with the
		// user's id.
		assertTrue(p.last(), p.last().startsWith("ShareAttention(http://wap.fundportal.example/Share_Attention.asp?userid=" + UID));
	}

	@Test
	public void incomeRankingShowsTheFundsOpensOneAndShares() throws Exception {
		Page p = Page.open("Fund_ListNav.html").run("javascript:ListNavReady('" + UID + "')");
		assertTrue(p.text(), p.text().contains("恒远成长股票") && p.text().contains("近三年"));
		p.click("详情");
		// The first two arguments of the detail call must both appear on the page, so the test
		// does not fix which fund is listed first.
		String[] a = args(p.last());
		assertTrue(p.last(), p.last().startsWith("openFund(") && p.text().contains(a[0]) && p.text().contains(a[1]));
		p.run("shareNavList()");
		// The share link keeps the page's default sort and filter values exactly as shown.
		assertEquals("shareNavList(http://wap.fundranking.example/Share_ListNav.asp?n=3&f_type=13&f_bank=&f_com=&f_jysdm=&otype=0&orderSx=desc"
				+ "&bType=0&orderJz=0&sDate=&eDate=|收益排行|这是最新收益排行数据，欢迎朋友们点击查看)", p.last());
	}

	@Test
	public void investRankingShowsTheFundsOpensTheAnalysisAndShares() throws Exception {
		Page p = Page.open("InvestList.html").run("javascript:InvestReady('" + UID + "');");
		assertTrue(p.text(), p.text().contains("恒远成长股票") && p.text().contains("定投期数"));
		p.click("定投分析");
		String[] a = args(p.last());
		// The second argument must be on the page and the fifth must be "list".
		assertTrue(p.last(), p.last().startsWith("openPageReady(") && p.text().contains(a[1]) && "list".equals(a[4]));
		p.click("分享");
		assertEquals("openInvestListShare(http://wap.fundranking.example/Share_Reg.asp?f_sdate=20060101&f_type=&orderSx=desc&user_id=" + UID
				+ "&pageNum=1&f_com=&f_tgjg=&qs=1|这是2006年以来月度定投排行列表,欢迎朋友们点击查看|定投排行)", p.last());
	}

	@Test
	public void newFundsOpenTheDetailWhichLogsInAndShares() throws Exception {
		Page p = Page.open("Fund_NewFund.html").run("javascript:ListNewFundReady(0,'')");
		assertTrue(p.text(), p.text().contains("北辰灵活配置混合O"));
		p.click("详情");
		assertEquals("NewFundDetReady(519924|北辰灵活配置混合O)", p.last());
		p.click("分享");
		assertTrue(p.last(), p.last().startsWith("fund_newfund_share(http://mobile.fundportal.example/Share_NewF.asp?n=3"));

		// With user id "0" the new-fund detail offers login and shares a link carrying userid=0.
		Page d = Page.open("Fund_NewFundDet.html").run("javascript:NewFundDetReady('0','160506','恒远量化优选混合','');");
		assertTrue(d.text(), d.text().contains("陈立新") && d.text().contains("1.20%"));
		d.click("登录");
		assertEquals("GoToLogin(160506|恒远量化优选混合|NewFundDet)", d.last());
		d.run("ShareNewFundDet()");
		assertEquals("fundShareNewFundDet(http://fundsite.example/Share_NewFund.asp?userid=0&f_jysdm=160506|恒远量化优选混合(160506),请点击查看！|新发基金点评)",
				d.last());
	}

	@Test
	public void hotTrackOpensAThemeAndItsFunds() throws Exception {
		Page p = Page.open("ThemeClass.html").run("javascript:loadThemeClass()");
		assertTrue(p.text(), p.text().contains("行业主题") && p.text().contains("医疗健康"));
		p.click("更多");
		assertEquals("OpenThemeFund_more(1|行业主题)", p.last());

		// The theme id 1 comes from the "more" call above, and 12 in the next page from the
		// sub-theme call.
		Page more = Page.open("ThemeClass_det.html").run("javascript:loadHotTheme('1','行业主题')");
		more.click("大消费");
		assertEquals("OpenThemeFund(12|大消费)", more.last());

		Page funds = Page.open("ThemeFund.html").run("javascript:themeFund('12','desc','1','1','20');");
		assertTrue(funds.text(), funds.text().contains("270101") && funds.text().contains("近三月收益率"));
		funds.click("详情");
		// The fund name in the detail call must be one shown on the page.
		assertTrue(funds.last(), funds.last().startsWith("openFund(") && funds.text().contains(args(funds.last())[1]));
	}

	@Test
	public void myRecommendationsShowTheClientsReloadAndShare() throws Exception {
		Page p = Page.open("Fund_Metj.html").run("javascript:GetUserTjFund('" + UID + "');");
		assertTrue(p.text(), p.text().contains("270101") && p.text().contains("推荐日期 2015-03-30"));
		p.click("持有客户");
		// The holders call passes a fund code and the user's id.
		assertEquals("acc_kh(519803|" + UID + ")", p.last());
		p.click("刷新");
		assertEquals("UpdAttention()", p.last());
		// ShareMytj is run directly, and its link carries the user id and the default sort.
		p.run("ShareMytj('" + UID + "')");
		assertEquals("OpenShareMytj(http://wap.fundportal.example/Share_MeTJ.asp?userid=" + UID
				+ "&orderBy=1&orderSx=desc|这是我推荐的基金收益情况,欢迎朋友们点击查看|分享我的推荐列表)", p.last());
	}

	@Test
	public void branchRecommendationsOpenAFund() throws Exception {
		Page p = Page.open("BranchRecom.html").run("javascript:BranshRecom('" + UID + "');");
		assertTrue(p.text(), p.text().contains("270103") && p.text().contains("推荐日期 2015-05-29"));
		p.click("详情");
		assertTrue(p.last(), p.last().startsWith("openFund(270103|"));
	}
}
