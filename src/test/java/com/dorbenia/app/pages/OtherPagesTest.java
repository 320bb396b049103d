/*
 * Drives the filter, trend, exam and password pages through Page. Each test loads an asset with
 * the recording bridge, runs the script the app would inject, fills fields by id, clicks a
 * labelled control and checks the last recorded call. The expected strings fix both argument order
 * and count, because an empty field still leaves its slot between the bars. Each Page has its own
 * browser, so the pages share nothing except the user id passed to them.
 */
package com.dorbenia.app.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.experimental.categories.Category;

/** The filter, trend, exam and profile pages in a browser: what they show, what they call. */
@Category(Browser.class)
public class OtherPagesTest {

	private static final String UID = "7F3A9C21D4E8B605"; // zhangming

	@Test
	public void rankingFiltersHandTheirConditionsBack() throws Exception {
		// The PageReady argument picks the form: 1, 2 and 3 end in fun1, fun2 and fun3.
		Page p = Page.open("FilterPage.html").run("PageReady(1);").type("type", "股票型").type("bank", "东海银行").type("sdate", "20150101");
		p.click("确定");
		// An untyped field leaves an empty slot: "东海银行||" is the bank followed by an empty
		// company.
		assertEquals("fun1(股票型|东海银行||这是股票型 东海银行 20150101至今收益排行数据，欢迎朋友们点击查看|20150101||筛选条件：股票型 东海银行 20150101至今)",
				p.last());
		// The same Page is reused, so type and bank keep their earlier values and reappear in fun2
		// without being typed again.
		p.run("PageReady(2);").type("comp", "恒远基金").type("dtdate", "20140101").type("pl", "1").click("确定");
		assertEquals("fun2(股票型|东海银行|恒远基金|20140101|1|这是2014年以来股票型 东海银行 恒远基金周度定投排行列表,欢迎朋友们点击查看)", p.last());
	}

	@Test
	public void accountFilterHandsOnNameYieldAndValue() throws Exception {
		Page p = Page.open("FilterPage.html").run("PageReady(3);").type("cname", "张").type("sys", "-5").type("sze", "200000");
		// This text only appears once mode 3 has set up the account form.
		assertTrue(p.text(), p.text().contains("收益率(%) 从"));
		p.click("确定");
		// The two empty slots between the yield and the value are fields left untyped.
		assertEquals("fun3(张|-5|||200000)", p.last());
	}

	@Test
	public void trendPageOpensAViewAndAnArticle() throws Exception {
		// This page's init is pageReady() with no mode, unlike FilterPage's PageReady(n).
		Page p = Page.open("Strategy_list.html").run("pageReady()").type("title", "下半年资产配置策略").type("aid", "1202");
		p.click("查看文章");
		assertEquals("goArticleDet_andr(1202||下半年资产配置策略|)", p.last());
		p.type("url", "http://wap2.fundapp.example/Share_ArticleDet.asp?a_id=1202").click("查看观点");
		assertEquals("goAdviceInfo_andr(下半年资产配置策略|http://wap2.fundapp.example/Share_ArticleDet.asp?a_id=1202|)", p.last());
	}

	@Test
	public void examIsStartedHandedInRetakenAndReopenedFromHistory() throws Exception {
		Page list = Page.open("TestLaw.html").run("loadList('" + UID + "');").type("modid", "31").type("modname", "基金法规");
		assertTrue(list.text(), list.text().contains("考生 " + UID));
		assertEquals("GoToPracticeTest(31|基金法规|)", list.click("开始考试").last());
		assertEquals("openHistory()", list.click("历史考题").last());
		assertEquals("opentime()", list.click("考试时间表").last());

		// The doubled backslash keeps Java from turning the escapes into characters, so the script
		// engine decodes them itself, as the next check shows.
		Page test = Page.open("PracticeTest.html").run("loadTest('31','\\u57fa\\u91d1\\u6cd5\\u89c4','" + UID + "','')");
		assertTrue(test.text(), test.text().contains("科目 基金法规（编号 31）"));
		// Stopping and restarting the timer with no real time between them gives the "0分" checked
		// below.
		test.type("answer", "ABCD").run("stopTime('stop');").run("stopTime('start');").run("submitTest();");
		assertTrue(test.text(), test.text().contains("已交卷，作答：ABCD，用时 0分"));
		assertEquals("ResetInfo()", test.click("重新测评").last());

		Page hist = Page.open("DelHistory.html").run("loadHistory('" + UID + "')").type("modid", "31").type("modname", "基金法规")
				.type("answers", "ABCD");
		// Unlike the exam list, the history page fills the third slot with the stored answers.
		assertEquals("GoToPracticeTest(31|基金法规|ABCD)", hist.click("查看").last());
	}

	@Test
	public void passwordIsChangedAndProfilePageGoesBack() throws Exception {
		Page p = Page.open("PasswordAmend.html").run("setjmuserid('" + UID + "')").type("name", "zhangming").type("pwd", "zm654321");
		assertTrue(p.text(), p.text().contains("用户编号 " + UID));
		p.click("确定");
		// The confirmation field is still empty, so the two passwords differ.
		assertTrue(p.text(), p.text().contains("两次输入的密码不一致"));
		assertEquals("LoginInfo(zhangming|zm654321)", p.type("pwd2", "zm654321").click("确定").last());
		Page info = Page.open("xgInfo.html").run("loadPage('" + UID + "')");
		assertTrue(info.text(), info.text().contains("用户编号 " + UID));
		assertEquals("GoBackPage()", info.click("返回").last());
	}
}
