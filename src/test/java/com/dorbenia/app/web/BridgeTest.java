/*
 * Tests call CallJavascript methods directly, as page scripts would, on the bridge a screen
 * registered under "openFundListner". They check the activity started (class, request code,
 * extras), the result the screen closed with, or the script URL it loads back. setUp loads the
 * fund database, logs in and opens page 54. The host and js fields must point at the same screen,
 * because page() replaces only js while expect and closes inspect host.
 */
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
import com.dorbenia.app.activity.Login_UI;
import com.dorbenia.app.activity.textactivity;
import com.dorbenia.app.bean.Fund;
import com.dorbenia.app.information_details;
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

	/**
	 * The screen whose shadow expect and closes read. Tests reassign it together with js, so the
	 * started intents land on the queue being read.
	 */
	private Activity host;
	private CallJavascript js;

	@Before
	public void setUp() {
		TestSupport.fundDb();
		TestSupport.login("zhangming", "zm123456");
		host = page(54);
	}

	/** A client's page (PublicWebView 54) and the bridge its page talks to. */
	private Activity page(int name) {
		Activity a = TestSupport.launch(TestSupport.intent(PublicWebView.class).putExtra("name", name)
				.putExtra("haveinterface", true).putExtra("accid", "3").putExtra("cid", "5").putExtra("f_type", "1"));
		// The bridge comes from the shadow WebView under the name the pages use; the cast fails if
		// the screen registered some other object under it.
		js = (CallJavascript) Web.web(a, R.id.webView).getJavascriptInterface("openFundListner");
		return a;
	}

	/** The call starts cls (for result code rc, -1 = plain start) with these extras. */
	private void expect(Runnable call, Class<?> cls, int rc, Object... extras) {
		// Extras are given as alternating key and value; an odd count would make extras[i + 1] go
		// out of bounds.
		call.run();
		ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(cls.getName(), started.intent.getComponent().getClassName());
		Bundle b = started.intent.getExtras();
		// The class name and the whole bundle are prefixed to every message, so a failed check
		// shows all the extras that were sent.
		String where = cls.getSimpleName() + " " + b;
		assertEquals(where, rc, started.requestCode);
		for (int i = 0; i < extras.length; i += 2)
			assertEquals(where + " " + extras[i], extras[i + 1], b.get((String) extras[i]));
	}

	/**
	 * With an empty url, the bridge builds the article url from the id and the quoted user id and
	 * sets login to true. A given url is passed on unchanged with the title.
	 */
	@Test
	public void articlesOpenTheirUrlOrTheUsersArticlePage() {
		expect(() -> js.goArticleDet_andr("1201", "", "标题", "摘要"), information_details.class, -1, "url_message",
				"http://wap2.fundapp.example/Share_ArticleDet.asp?userid='" + Web.UID + "'&a_id=1201", "login", true);
		expect(() -> js.goArticleDet_andr("1204", "http://n/1", "标题", "摘要"), information_details.class, -1,
				"url_message", "http://n/1", "url_Title", "标题");
	}

	@Test
	public void fundPickersAskTheSearchByTheirField() {
		// Each field id pairs with the request code that the search is started with and also
		// receives as "type"; an id not in the table, such as "Other", gets 8.
		String[][] ids = { { "Buy_Jysdm", "56" }, { "Inv_FName", "91" }, { "Fname", "101" }, { "Fname1", "102" },
				{ "jtfx_Fname", "113" }, { "Other", "8" } };
		for (String[] id : ids)
			expect(() -> js.openNewSearch(id[0]), FundSearch.class, Integer.parseInt(id[1]), "id", id[0], "type",
					Integer.parseInt(id[1]));
	}

	@Test
	public void compareRemembersTheComparedFunds() {
		// Only the first two codes are compared. The history then holds both, newest first, and
		// skips the empty third code.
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

	/**
	 * The invest-add page closes with an empty id, the client and the lower bound, and records the
	 * fund in history. Fed back to a page 90 screen, that result makes it rebind with account,
	 * client, user and both bounds. Page 56 closes with the account id.
	 */
	@Test
	public void fundsChosenForAnAccountAreRememberedAndHandedBack() {
		host = page(90);
		Intent r = closes(() -> js.openGotoInvestAdd("3", "5", "000001", "10", "-5"));
		assertEquals("", r.getStringExtra("id"));
		assertEquals("5", r.getStringExtra("clientid"));
		assertEquals("-5", r.getStringExtra("Pub_DtSyDown"));
		assertEquals("000001", new FundDAO(host).getHistory().get(0).fjysdm);
		Activity list = page(90); // the investment list that opened the add page refreshes with both bounds
		Intent add = new Intent(list, PublicWebView.class);
		// Request code 91 is the code the investment list started the add page with, so
		// receiveResult routes the result through that case.
		list.startActivityForResult(add, 91);
		shadowOf(list).receiveResult(add, Activity.RESULT_OK, r);
		// Example: account 3, client 5, upper 10 and lower -5 give
		// BindAccInvest('3','5',user,'10','-5').
		assertEquals("javascript:BindAccInvest('3','5','" + Web.UID + "','10','-5')", Web.web(list, R.id.webView).getLastLoadedUrl());
		host = page(56);
		r = closes(() -> js.openGoToPageAccIndex("3", "5", "160501"));
		assertEquals("3", r.getStringExtra("accountid"));
		assertEquals("160501", new FundDAO(host).getHistory().get(0).fjysdm);
	}

	/**
	 * With the user logged out, GoToLogin from the new-fund page (name 51) starts Login_UI with
	 * type 1 and closes the page. It writes type 2 and the fund's code and name to the preferences
	 * for use after login.
	 */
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

	/**
	 * From Fund_BaseInfo the same call writes type 1 and also finishes the page.
	 */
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

	/**
	 * Attention restarts the attention list (MenuWebView type 2), and UpdAttention from page 61
	 * restarts that same page; each closes the old screen.
	 */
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
		// OpenAddPage starts the add form for a result. The form is then launched from that very
		// intent, so its bridge call sets the result the list receives.
		js.OpenAddPage();
		ShadowActivity.IntentForResult add = shadowOf(host).getNextStartedActivityForResult();
		Activity form = TestSupport.launch(add.intent);
		((CallJavascript) Web.web(form, R.id.webView).getJavascriptInterface("openFundListner")).closeAddUser();
		// The form's own result code and intent are handed back as they are, chaining the two
		// screens the way Android would.
		shadowOf(host).receiveResult(add.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		assertEquals("javascript:AccIndexReady('" + Web.UID + "')", Web.web(host, R.id.webView).getLastLoadedUrl());
		// The flags are set to the opposite values first, so the assertion shows that ResetInfo
		// changed each one.
		textactivity.isjj = false;
		textactivity.answers = "A";
		js.ResetInfo();
		assertTrue(textactivity.isjj && textactivity.isexit && textactivity.answers.isEmpty());
	}
}
