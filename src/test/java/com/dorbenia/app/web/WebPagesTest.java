/*
 * Tests that each web screen loads its page and runs its startup script into it. open builds the
 * intent from key/value extras, launches it, and reads back the page URL and the script. It checks
 * the page, checks that the script starts with the expected text, and for asset pages checks that
 * the asset defines the called function. The tables list one case per name or type; in the
 * PublicWebView table "~" stands for the logged-in user's id.
 */
package com.dorbenia.app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorbenia.app.Interface.CallJavascript;
import com.dorbenia.app.R;
import com.dorbenia.app.TestSupport;
import com.dorbenia.app.activity.modts;
import com.dorbenia.app.activity.textactivity;
import com.dorbenia.app.webview.GameWebView;
import com.dorbenia.app.webview.MenuWebView;
import com.dorbenia.app.webview.ProductDescribeWebView;
import com.dorbenia.app.webview.PublicWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The web-page screens: the page each `name`/`type` loads and the script it runs into it. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	/**
	 * The URL prefix of pages shipped in the app's assets; Web.asset strips the same prefix to
	 * open the file.
	 */
	private static final String A = "file:///android_asset/";

	@Before
	public void setUp() throws Exception {
		TestSupport.fundDb();
		TestSupport.login("zhangming", "zm123456");
	}

	/** Starts the screen with the extras, checks the page, the bridge and the init script it runs. */
	private Activity open(Class<? extends Activity> cls, String page, String init, Object... extras) throws Exception {
		Intent intent = TestSupport.intent(cls);
		for (int i = 0; i < extras.length; i += 2) {
			// Each extra is put with the type of its value, so the screen finds it with the
			// matching getter. A value that is neither Integer nor Boolean is cast to String, and
			// any other type throws here.
			if (extras[i + 1] instanceof Integer)
				intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
			else if (extras[i + 1] instanceof Boolean)
				intent.putExtra((String) extras[i], (Boolean) extras[i + 1]);
			else
				intent.putExtra((String) extras[i], (String) extras[i + 1]);
		}
		Activity a = TestSupport.launch(intent);
		// Element 0 is the loaded page URL and element 1 is the script run into it.
		String[] loaded = TestSupport.pageAndInit(a);
		String where = cls.getSimpleName() + " " + java.util.Arrays.toString(extras);
		if (!init.startsWith("javascript:ReloadAttentionFund") && !init.startsWith("javascript:GetUserTjFund"))
			assertEquals(where, page, loaded[0]); // these two rerun their script in onResume
		// A prefix match lets a table give only the start of a script, such as a call whose
		// arguments come from the history.
		assertTrue(where + " ran " + loaded[1], loaded[1].startsWith(init));
		// Example: "javascript:BindNoticeList('x','1')" gives the function name BindNoticeList.
		String fn = init.substring("javascript:".length(), init.indexOf('('));
		// Only asset pages have source to search, and alert is built into the browser rather than
		// defined on a page.
		if (page.startsWith(A) && !fn.equals("alert")) {
			assertTrue(page + " defines " + fn, Web.asset(page).contains("function " + fn + "("));
		}
		return a;
	}

	/**
	 * Name 55 is checked on its own for its title and the bridge, then each table row is opened
	 * with its extras.
	 */
	@Test
	public void publicWebViewLoadsThePageOfEachName() throws Exception {
		String u = Web.UID;
		Activity notice = open(PublicWebView.class, A + "AccountNotice.html",
				"javascript:BindNoticeList('" + u + "','1')", "name", 55, "f_type", "1", "haveinterface", true);
		assertEquals("赚钱啦", ((TextView) notice.findViewById(R.id.title)).getText().toString());
		assertTrue(Web.web(notice, R.id.webView).getJavascriptInterface("openFundListner") instanceof CallJavascript);
		// name | page (or http URL) | start of the script, ~ = user id | extras k=v;k=v
		String[] rows = { "51|Fund_NewFundDet|NewFundDetReady('~','160501','恒远','东海银行城东支行');|f_jysdm=160501;f_name=恒远",
				"52|AddAccount|SetUserId('~')|", "53|InvestList|InvestReady('~')|",
				"54|AccSyIndex|AccSyIndexReady('~','3','5','杨光')|accid=3;cid=5;cname=杨光",
				"56|AccountBuy|AccBuyReady('~','3','5','10','-5')|accids=3;cids=5;pub_djSyUp=10;pub_djSyDown=-5",
				"57|Account_ShFe|loadShInfo('160501','3','100','5')|f_jysdm=160501;accids=3;cids=5;fe=100",
				"58|AccountZtz|SetHistoryArr(StringToAarray(|",
				"59|http://wap2.fund-host.example/reportsonline.html?accids=3&userid=~&acc_name=杨光|alert()|accids=3;acc_name=杨光",
				"60|AddAccount|GetAccInfoForChange('~','5')|cid=5", "61|Fund_Metj|GetUserTjFund('~')|",
				"62|BranchRecom|BranshRecom('~')|", "88|FundSurvey|InterFMoreInfo('160501','恒远','Survey')|Tourl=Survey;Pub_Jysdm=160501;Pub_FName=恒远",
				"88|FundRate|InterFMoreInfo(|Tourl=Rate", "88|FundAllocation|InterFMoreInfo(|Tourl=Allocation",
				"88|FundBullish|InterFMoreInfo(|Tourl=Bullish", "88|FundCombination|InterFMoreInfo(|Tourl=Combination",
				"88|FundAssetAllocation|InterFMoreInfo(|Tourl=Assets", "88|FundBonus|InterFMoreInfo(|Tourl=Bonus",
				"89|AccFhInfo_View|pageReady('4','160501')|acc_userid=4;jjdm=160501",
				"90|AccountInvestList|BindAccInvest('3','5','~'|accids=3;cids=5",
				"91|InvestAdd|SetHistoryArr(StringToAarray(|",
				"92|AccTradeList_view|loadTradeList('恒远','160501','3'|f_name=恒远;f_jysdm=160501;accids=3",
				"93|MarketQuotation|BindHqData_Market()|", "94|ThemeFund|themeFund('7','desc','1','1','20');|classID=7",
				"95|MarketQuotationMore|BindMarketMore()|",
				"96|http://wap2.fundsite.example/s/12.html|alert();|Strategy_ID=http://wap2.fundsite.example/s/12.html",
				"98|ToMakeMoney|Tomakemoney('~')|type_sys_mess=1", "98|HaveRisk|Haverisk('~')|type_sys_mess=2",
				"98|NoTouch|NoTouch('~')|type_sys_mess=3", "98|Fhcf|fql('~')|type_sys_mess=4",
				"98|ChangeManager|ChangeManager('~')|type_sys_mess=5", "98|Question_List|loadList('~')|type_sys_mess=6",
				"99|InvestModA|InvestUpReady('160501','1000'|f_jysdm=160501;money=1000",
				"100|ThemeClass_det|loadHotTheme('7','医药')|classID=7;f_name=医药",
				"102|VoteRankingDet|pageReady('160501','恒远'|fjysdm=160501;FName=恒远",
				"104|ChangeAccInfo|PageReady('~');|", "107|PasswordAmend|setjmuserid('~')|jmuserid=~",
				"108|xgInfo|loadPage('~')|upzl=~", "109|DelHistory|loadHistory('~')|",
				"110|http://wap2.fund-host.example/user/PeopleTest.html|alert()|",
				"111|UpdTradeList|UpdTradeReady('~','21');|id=21", "112|ManagerInfo|BindDate('M01')|manage=M01",
				"114|Release_analysis|pageReady('160501'|f_jysdm1=160501" };
		for (String row : rows) {
			// The -1 limit keeps trailing empty fields, so a row like
			// "52|AddAccount|SetUserId('~')|" still yields four parts; without it r[3] would
			// throw.
			String[] r = row.replace("~", u).split("\\|", -1);
			java.util.List<Object> extras = new java.util.ArrayList<>(java.util.Arrays.asList("name", Integer.parseInt(r[0])));
			// Splitting an empty field gives one empty string, which is skipped. The limit of 2
			// keeps any '=' inside a value as part of that value.
			for (String kv : r[3].split(";"))
				if (!kv.isEmpty())
					extras.addAll(java.util.Arrays.asList(kv.split("=", 2)));
			// A row that names an http URL is expected as that URL; any other name becomes an
			// asset page with ".html" added.
			open(PublicWebView.class, r[1].startsWith("http") ? r[1] : A + r[1] + ".html", "javascript:" + r[2],
					extras.toArray());
		}
	}

	@Test
	public void menuWebViewLoadsThePageOfEachType() throws Exception {
		String u = Web.UID;
		Object[][] types = { { 11, "ThemeClass", "javascript:loadThemeClass()" },
				{ 756, "Fund_Dstj", "javascript:GetFundZh(11)" },
				{ 103, "CycleFund_Tj", "javascript:pageReady('" + u + "');" },
				{ 53, "InvestList", "javascript:InvestReady('" + u + "')" },
				{ 101, "VoteRanking", "javascript:alert();" },
				{ 105, "TestLaw", "javascript:loadList('" + u + "');" },
				{ 12, "Question_List", "javascript:loadList('" + u + "')" },
				{ 9, "Fund_NewFund", "javascript:ListNewFundReady('" + u + "','东海银行城东支行')" },
				{ 10, "Fhcf", "javascript:fql('" + u + "',0)" },
				{ 6, "ChangeManager", "javascript:ChangeManager('" + u + "',0)" },
				{ 3, "ToMakeMoney", "javascript:Tomakemoney('" + u + "',0)" },
				{ 4, "HaveRisk", "javascript:Haverisk('" + u + "',0)" },
				{ 7, "NoTouch", "javascript:NoTouch('" + u + "')" },
				{ 8, "FundCompare", "javascript:CompareIndexReady();" },
				{ 5, "AccountIndex", "javascript:AccIndexReady('" + u + "')" },
				{ 2, "Fund_Attention_List", "javascript:ReloadAttentionFund('" + u + "')" },
				{ 13, "Fund_ListNav", "javascript:ListNavReady('" + u + "')" },
				{ 14, "Strategy_list", "javascript:pageReady()" },
				{ 113, "Jtfx", "javascript:alert();" } };
		for (Object[] t : types) {
			// The type travels as an Integer and interface as a Boolean, so open puts them with
			// the matching intent methods.
			Activity a = open(MenuWebView.class, A + t[1] + ".html", (String) t[2], "type", t[0], "interface", true);
			assertEquals(t[0] + " ask", (int) t[0] == 12 ? View.VISIBLE : View.GONE,
					a.findViewById(R.id.ask).getVisibility());
		}
		TestSupport.prefs().edit().putString("tempid", "").commit(); // logged out: 9 and 13 pass 0
		open(MenuWebView.class, A + "Fund_NewFund.html", "javascript:ListNewFundReady(0,'东海银行城东支行')", "type", 9);
		open(MenuWebView.class, A + "Fund_ListNav.html", "javascript:ListNavReady('0')", "type", 13);
	}

	@Test
	public void menuWebViewRefreshRunsTheFirstLoadScript() throws Exception {
		String fql = "javascript:fql('" + Web.UID + "',0)";
		Activity a = open(MenuWebView.class, A + "Fhcf.html", fql, "type", 10);
		((MenuWebView) a).moreFunctions(null);
		TestSupport.popupClick(R.id.refresh);
		assertEquals(fql, Web.web(a, R.id.webView).getLastLoadedUrl());
		TestSupport.prefs().edit().putString("tempid", "").commit(); // logged out: 13 passes '0'
		a = open(MenuWebView.class, A + "Fund_ListNav.html", "javascript:ListNavReady('0')", "type", 13);
		((MenuWebView) a).moreFunctions(null);
		TestSupport.popupClick(R.id.refresh);
		assertEquals("javascript:ListNavReady('0')", Web.web(a, R.id.webView).getLastLoadedUrl());
	}

	@Test
	public void practiceTestGetsTheBridgeAndPausesItsTimerWhenTheScreenGoesOff() throws Exception {
		Activity exam = TestSupport.launch(TestSupport.intent(MenuWebView.class).putExtra("type", 105));
		new CallJavascript(exam).GoToPracticeTest("31", "基金法规", "");
		Intent started = shadowOf(exam).getNextStartedActivity();
		textactivity test = TestSupport.launch(started);
		String[] loaded = TestSupport.pageAndInit(test);
		assertEquals(A + "PracticeTest.html", loaded[0]);
		assertEquals("javascript:loadTest('31','\\u57fa\\u91d1\\u6cd5\\u89c4','" + Web.UID + "','')", loaded[1]);
		assertNotNull(Web.web(test, R.id.webView).getJavascriptInterface("openFundListner"));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// The condition is never true; this only runs the looper for 100 ms so the broadcast is
		// delivered.
		TestSupport.idleUntil(() -> false, 100);
		assertEquals("javascript:stopTime('stop');", Web.web(test, R.id.webView).getLastLoadedUrl());
	}

	@Test
	public void gameAndHelpPages() throws Exception {
		TestSupport.prefs().edit().putString("Account_Id", "800004").putString("GameUserName", "张明")
				.putString("GameUrl", "http://wap2.fundapp.example/game/index.html").commit();
		GameWebView game = TestSupport.launch(TestSupport.intent(GameWebView.class));
		ShadowWebView w = Web.web(game, R.id.webView);
		assertEquals("http://wap2.fundapp.example/game/index.html?acc=800004&name=张明&sys=1", w.getLastLoadedUrl());
		assertEquals(View.GONE, game.findViewById(R.id.head).getVisibility());
		new CallJavascript(game).back(); // the page empties its history
		// The history is cleared after the looper runs, so the flag is polled before it is
		// asserted.
		TestSupport.idleUntil(w::wasClearHistoryCalled, 1000);
		assertTrue(w.wasClearHistoryCalled());

		Activity help = TestSupport.launch(TestSupport.intent(ProductDescribeWebView.class));
		assertEquals("http://wap.fundportal.example/help/?sys=1", Web.web(help, R.id.webView).getLastLoadedUrl());
		assertEquals(View.GONE, help.findViewById(R.id.head).getVisibility());
		String mail = "http://wap2.fund-host.example/share/sendreporttoemail.aspx?uid=" + Web.UID + "&cid=3&sys=1";
		Activity email = TestSupport.launch(
				TestSupport.intent(ProductDescribeWebView.class).putExtra("email", true).putExtra("url", mail));
		assertEquals(mail, Web.web(email, R.id.webView).getLastLoadedUrl());
		assertEquals("我的邮箱", ((TextView) email.findViewById(R.id.title)).getText().toString());
		assertEquals(View.GONE, email.findViewById(R.id.search).getVisibility());

		// The modts screen must still be open after a full setup.
		assertFalse(Robolectric.buildActivity(modts.class).setup().get().isFinishing());
	}
}
