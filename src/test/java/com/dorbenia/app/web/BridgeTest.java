package com.dorbenia.app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorbenia.app.CompareDet.Pk_view_com;
import com.dorbenia.app.DBOperation.FundDAO;
import com.dorbenia.app.Interface.CallJavascript;
import com.dorbenia.app.R;
import com.dorbenia.app.TestSupport;
import com.dorbenia.app.activity.FundSearch;
import com.dorbenia.app.activity.Fund_Fellow_fund;
import com.dorbenia.app.activity.Login_UI;
import com.dorbenia.app.activity.QuestionContent;
import com.dorbenia.app.activity.textactivity;
import com.dorbenia.app.bean.Fund;
import com.dorbenia.app.information_details;
import com.dorbenia.app.share_edit;
import com.dorbenia.app.webview.Fund_BaseInfo;
import com.dorbenia.app.webview.MenuWebView;
import com.dorbenia.app.webview.PublicWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** CallJavascript, called as the pages call it through the bridge a screen joined. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

	private Activity host;
	private CallJavascript js;

	@Before
	public void setUp() throws Exception {
		Web.installDb();
		Web.login();
		host = page(54);
	}

	/** A client's page (PublicWebView 54) and the bridge its page talks to. */
	private Activity page(int name) {
		Activity a = TestSupport.launch(TestSupport.intent(PublicWebView.class).putExtra("name", name)
				.putExtra("haveinterface", true).putExtra("accid", "3").putExtra("cid", "5").putExtra("f_type", "1"));
		js = (CallJavascript) Web.web(a, R.id.webView).getJavascriptInterface("openFundListner");
		return a;
	}

	/** The call starts cls (for result code rc, -1 = plain start) with these extras. */
	private void expect(Runnable call, Class<?> cls, int rc, Object... extras) {
		call.run();
		ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(cls.getName(), started.intent.getComponent().getClassName());
		Bundle b = started.intent.getExtras();
		String where = cls.getSimpleName() + " " + b;
		assertEquals(where, rc, started.requestCode);
		for (int i = 0; i < extras.length; i += 2)
			assertEquals(where + " " + extras[i], extras[i + 1], b.get((String) extras[i]));
	}

	private void share(Runnable call, String type) {
		expect(call, share_edit.class, -1, "Type", type, "url_message", "U", "url_Title", "T", "url_Sum", "S");
	}

	@Test
	public void sharesOpenTheShareScreenWithWhatThePageGives() {
		share(() -> js.shareVoteRank("U", "T", "S"), "share");
		share(() -> js.OpenShareMytj("U", "S", "T"), "share");
		share(() -> js.SharePK("U", "S", "T"), "share");
		share(() -> js.openFund_jjdy("U", "T", "S"), "share");
		share(() -> js.openInvestListShare("U", "S", "T"), "share");
		share(() -> js.ShareAttention("U", "S", "T"), "share");
		share(() -> js.fund_newfund_share("U", "S", "T"), "share");
		share(() -> js.fundShareNewFundDet("U", "S", "T"), "share");
		share(() -> js.shareacc_rep("U", "S", "T"), "share");
		share(() -> js.shareNavList("U", "T", "S"), "navlist");
		expect(() -> js.openFundShare("王磊", "160501", "恒远", "12.5"), share_edit.class, -1, "Type", "t",
				"f_jysdm", "160501", "f_jjmc", "恒远", "khmc", "王磊", "syl", "12.5");
		expect(() -> js.openFundShareH("王磊", "160501", "恒远", "-3"), share_edit.class, -1, "Type", "h", "syl", "-3");
		expect(() -> js.openFqlShare("恒远", "160501", "0.05", "2015-06-20", "4"), share_edit.class, -1, "Type", "fh",
				"num", "4", "khmc", "2015-06-20", "syl", "0.05");
		expect(() -> js.openHrlShare("恒远", "160501", "王磊", "上", "2015/06/20 00:00:00", "2"), share_edit.class,
				-1, "Type", "hr", "khmc", "王磊", "syl", "2015-06-20", "state", "上");
		expect(() -> js.openFundTomakemoneyShareZH("杨光", "1200", "8.1", "Tzh"), share_edit.class, -1, "Type", "Tzh",
				"v_accountname", "杨光", "v_zsy", "1200", "v_syl", "8.1");
		expect(() -> js.openNoTouch("恒远", "160501", "3"), share_edit.class, -1, "Type", "no", "num", "3");
	}

	@Test
	public void pagesOpenTheScreensTheyName() {
		expect(() -> js.openFund("160501", "恒远", "x"), Fund_BaseInfo.class, -1, "f_jysdm", "160501", "f_name", "恒远");
		expect(() -> js.ToUrlMoreInfo_app("160501", "恒远", "Rate"), PublicWebView.class, -1, "name", 88, "Tourl",
				"Rate", "haveinterface", true);
		expect(() -> js.goAdviceInfo_andr("策略", "http://s/12", "摘要"), PublicWebView.class, -1, "name", 96,
				"Strategy_ID", "http://s/12", "url_Sum", "摘要");
		expect(() -> js.goArticleDet_andr("1201", "", "标题", "摘要"), information_details.class, -1, "url_message",
				"http://wap2.fundapp.example/Share_ArticleDet.asp?userid='" + Web.UID + "'&a_id=1201", "login", true);
		expect(() -> js.goArticleDet_andr("1204", "http://n/1", "标题", "摘要"), information_details.class, -1,
				"url_message", "http://n/1", "url_Title", "标题");
		expect(() -> js.OpenAddPage(), PublicWebView.class, 52, "name", 52);
		expect(() -> js.AddQustion("2"), QuestionContent.class, 1001, "questypeid", "2");
		expect(() -> js.GoToHealth("160501", "恒远"), QuestionContent.class, -1, "questypeid", "1", "Pub_Jysdm",
				"160501", "Pub_FName", "恒远");
		expect(() -> js.GoToDtPage(), PublicWebView.class, -1, "name", 53);
		expect(() -> js.openGetAccSyFund("3", "5", "杨光"), PublicWebView.class, 54, "name", 54, "cname", "杨光");
		expect(() -> js.GoSBuyPage("3", "5", "10", "-5"), PublicWebView.class, 56, "name", 56, "pub_djSyDown", "-5");
		expect(() -> js.GoToReport("3", "杨光"), PublicWebView.class, -1, "name", 59, "acc_name", "杨光");
		expect(() -> js.GoToPageZT("160501", "3", "5", "100", "10", "-5"), PublicWebView.class, 58, "name", 58, "fe",
				"100");
		expect(() -> js.GoToPageSH("恒远", "160501", "3", "5", "100"), PublicWebView.class, 57, "name", 57, "cids", "5");
		expect(() -> js.GoToPageHistory("恒远", "160501", "3", "10", "-5"), PublicWebView.class, -1, "name", 92,
				"haveinterface", false);
		expect(() -> js.OpenThemeFund_more("7", "医药"), PublicWebView.class, -1, "name", 100, "classID", "7");
		expect(() -> js.OpenThemeFund("7", "医药"), PublicWebView.class, -1, "name", 94, "f_name", "医药");
		expect(() -> js.GoToInv("3", "5", "10", "-5"), PublicWebView.class, 90, "name", 90, "accids", "3");
		expect(() -> js.add_new_accInvestList("3", "5", "10", "-5"), PublicWebView.class, 91, "name", 91,
				"Pub_ClientId", "5");
		expect(() -> js.GoToUpdTradeList("21"), PublicWebView.class, 111, "name", 111, "id", "21");
		expect(() -> js.acc_kh("160501", "4"), PublicWebView.class, -1, "name", 89, "acc_userid", "4");
		expect(() -> js.GoToInvUp_andr("160501", "1000", "1M", "2015-01-01", "0.5", "1", "3", "5", "2016-01-01",
				"10", "-5"), PublicWebView.class, 99, "name", 99, "money", "1000", "syDown", "-5");
		expect(() -> js.NoticeSee("3"), PublicWebView.class, -1, "name", 98, "type_sys_mess", "3");
		expect(() -> js.openbindhqdata_maret(), PublicWebView.class, -1, "name", 95);
		expect(() -> js.OpenChangePage("5"), PublicWebView.class, 60, "name", 60, "cid", "5");
		expect(() -> js.OpenChangeAccInfo(), PublicWebView.class, 104, "name", 104);
		expect(() -> js.openjtfx("160501", "1000", "a", "b", "500", "c", "1M", "0.5", "1"), PublicWebView.class, -1,
				"name", 114, "dtje", "500");
		expect(() -> js.openUsendData("160501", "1000", "2015-01-01", "2015-06-30", "0.5", "1M", "0", "0", "1", "恒远",
				"1"), PublicWebView.class, -1, "name", 102, "FName", "恒远", "islist", "1");
		expect(() -> js.openPageReady("160501", "恒远", "2015-01-01", "2015-06-30", "0"), PublicWebView.class, -1,
				"name", 102, "fmoney", "1000", "fdpnum", "1M");
		String[][] ids = { { "Buy_Jysdm", "56" }, { "Inv_FName", "91" }, { "Fname", "101" }, { "Fname1", "102" },
				{ "jtfx_Fname", "113" }, { "Other", "8" } };
		for (String[] id : ids)
			expect(() -> js.openNewSearch(id[0]), FundSearch.class, Integer.parseInt(id[1]), "id", id[0], "type",
					Integer.parseInt(id[1]));
		expect(() -> js.GoToPracticeTest("31", "法规", "A,B"), textactivity.class, -1, "name", 106, "answers", "A,B",
				"haveinterface", true);
		expect(() -> js.openHistory(), PublicWebView.class, -1, "name", 109, "haveinterface", true);
		expect(() -> js.opentime(), PublicWebView.class, -1, "name", 110, "haveinterface", true);
		expect(() -> js.ToTxFundList("160501"), Fund_Fellow_fund.class, -1, "Pub_Jysdm", "160501");
		expect(() -> js.openFundCompare("2", "160501", "000001", "", "2015-01-01", "2015-06-30", "1"),
				Pk_view_com.class, -1, "f1", "160501", "f2", "000001", "haveinterface", true, "login", false);
		StringBuilder codes = new StringBuilder();
		for (Fund f : new FundDAO(host).getHistory())
			codes.append(f.fjysdm).append(',');
		assertEquals("000001,160501,", codes.toString()); // newest first, the empty third code left out
	}

	/** Runs the call on a fresh page and returns the result it closed with. */
	private Intent closes(Runnable call) {
		call.run();
		assertTrue(host.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
		return shadowOf(host).getResultIntent();
	}

	@Test
	public void pagesCloseWithTheirResult() {
		closes(() -> js.closeAddUser());
		host = page(90);
		Intent r = closes(() -> js.openGotoInvestAdd("3", "5", "000001", "10", "-5"));
		assertEquals("", r.getStringExtra("id"));
		assertEquals("5", r.getStringExtra("clientid"));
		assertEquals("-5", r.getStringExtra("Pub_DtSyDown"));
		assertEquals("000001", new FundDAO(host).getHistory().get(0).fjysdm);
		host = page(56);
		r = closes(() -> js.openGoToPageAccIndex("3", "5", "160501"));
		assertEquals("3", r.getStringExtra("accountid"));
		host = page(57);
		assertEquals("5", closes(() -> js.openGoToPageAccsh("3", "5")).getStringExtra("clientid"));
		host = page(58);
		assertEquals("3", closes(() -> js.openGoToPageAccSYIndex("3", "5", "x")).getStringExtra("accountid"));
		host = page(92);
		closes(() -> js.GoBackPage_andr());
		host = page(54);
		r = closes(() -> js.fun1("1,2", "101", "C1", "股票", "2015-01-01", "2015-06-30", "f"));
		assertEquals("2015-01-01", r.getStringExtra("DateList"));
		assertEquals("2015-06-30", r.getStringExtra("eDateForNav"));
		assertEquals("f", r.getStringExtra("filterStr"));
		host = page(54);
		r = closes(() -> js.fun2("1", "101", "C1", "20150101", "2", "股票"));
		assertEquals("2", r.getStringExtra("plList"));
		assertEquals("", r.getStringExtra("eDateForNav"));
		host = page(54);
		closes(() -> js.LoginInfo("zhangming", "zm123456"));
		assertEquals("zm123456", TestSupport.prefs().getString("password", ""));
		assertEquals("zhangming", TestSupport.prefs().getString("acount", ""));
		host = page(54);
		expect(() -> js.NewFundDetReady("519001", "新基金"), PublicWebView.class, -1, "name", 51, "f_jysdm", "519001");
		assertTrue(host.isFinishing());
		js.LoadError();
		assertEquals("网络异常!刷新一下", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		host = page(55);
		js.GoBackPage();
		assertTrue(host.isFinishing());
		host = page(55);
		js.goBack();
		assertTrue(host.isFinishing());
	}

	@Test
	public void loginFromANewFundWritesWhatToReopen() {
		TestSupport.prefs().edit().putString("tempid", "").commit();
		host = TestSupport.launch(TestSupport.intent(PublicWebView.class).putExtra("name", 51)
				.putExtra("haveinterface", true).putExtra("f_jysdm", "519001").putExtra("f_name", "新基金"));
		js = (CallJavascript) Web.web(host, R.id.webView).getJavascriptInterface("openFundListner");
		expect(() -> js.GoToLogin("519001", "新基金", "NewFundDet"), Login_UI.class, -1, "type", 1);
		assertTrue(host.isFinishing());
		assertEquals(2, TestSupport.prefs().getInt("type", 0));
		assertEquals("519001", TestSupport.prefs().getString("fjysdm", ""));
		assertEquals("新基金", TestSupport.prefs().getString("fname", ""));
	}

	@Test
	public void guestLoginFromAFundPageWithNoAttentionListOpen() {
		TestSupport.prefs().edit().putString("tempid", "").commit();
		MenuWebView.activity = null; // the attention list (MenuWebView type 2) is not open
		host = TestSupport.launch(TestSupport.intent(Fund_BaseInfo.class).putExtra("f_jysdm", "160501").putExtra("f_name", "恒远成长股票"));
		js = (CallJavascript) Web.web(host, R.id.webView).getJavascriptInterface("openFundListner");
		expect(() -> js.GoToLogin("160501", "恒远成长股票", "FundDet"), Login_UI.class, -1, "type", 1);
		assertTrue(host.isFinishing());
		assertEquals(1, TestSupport.prefs().getInt("type", 0));
	}

	@Test
	public void attentionChangesReopenTheirList() {
		host = TestSupport.launch(TestSupport.intent(MenuWebView.class).putExtra("type", 2).putExtra("interface", true));
		js = (CallJavascript) Web.web(host, R.id.webView).getJavascriptInterface("openFundListner");
		expect(() -> js.Attention(), MenuWebView.class, -1, "type", 2, "interface", true);
		assertTrue(host.isFinishing());
		host = page(61);
		expect(() -> js.UpdAttention(), PublicWebView.class, -1, "name", 61, "haveinterface", true);
		assertTrue(host.isFinishing());
	}

	@Test
	public void addedClientReloadsTheAccountsPage() {
		host = TestSupport.launch(TestSupport.intent(MenuWebView.class).putExtra("type", 5).putExtra("interface", true));
		js = (CallJavascript) Web.web(host, R.id.webView).getJavascriptInterface("openFundListner");
		js.OpenAddPage();
		ShadowActivity.IntentForResult add = shadowOf(host).getNextStartedActivityForResult();
		Activity form = TestSupport.launch(add.intent);
		((CallJavascript) Web.web(form, R.id.webView).getJavascriptInterface("openFundListner")).closeAddUser();
		shadowOf(host).receiveResult(add.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		assertEquals("javascript:AccIndexReady('" + Web.UID + "')", Web.web(host, R.id.webView).getLastLoadedUrl());
		textactivity.isjj = false;
		textactivity.answers = "A";
		js.ResetInfo();
		assertTrue(textactivity.isjj && textactivity.isexit && textactivity.answers.isEmpty());
	}
}
