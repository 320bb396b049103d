/*
 * Tests for the home screen as a guest and after TestSupport.login. They check the recommendation
 * list, the market index header, the six-item grid, and the intents that clicks start. The helpers
 * text, list and clickItem wrap the lookups and waits the tests repeat. Index values come either
 * from the screen's own request or from the "com.dorbenia.myService" broadcast that myService
 * sends and the home receives. Tests that change server replies use stub inside try and reset it
 * in finally.
 */
package com.dorbenia.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbenia.app.R;
import com.dorbenia.app.TestSupport;
import com.dorbenia.app.activity.AboutSoftware;
import com.dorbenia.app.activity.IncomeRanking;
import com.dorbenia.app.activity.Login_UI;
import com.dorbenia.app.activity.LoginedMain;
import com.dorbenia.app.activity.NewFund;
import com.dorbenia.app.information_details;
import com.dorbenia.app.service.myService;
import com.dorbenia.app.webview.MenuWebView;
import com.dorbenia.app.webview.PublicWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** LoginedMain and its three tabs (LoginGZFrament, LoginFWFragment, LoginXXFragment), as the splash and the login open it. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Casts the view to TextView, so the id must belong to one.
	 */
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Waits up to 5000 ms for lv to get an adapter and a first row. The idleUntil result is
	 * ignored, so a timeout shows up in the caller's count assertions.
	 */
	static ListView list(LoginedMain home) {
		ListView lv = home.findViewById(R.id.lv);
		TestSupport.idleUntil(() -> lv.getAdapter() != null && lv.getCount() > 0, 5000);
		return lv;
	}

	/**
	 * Clicks a grid item with no view, using the position as the id. It returns the next started
	 * intent, waiting up to 1000 ms.
	 */
	static Intent clickItem(LoginedMain home, int position) {
		GridView grid = home.findViewById(R.id.grid);
		grid.performItemClick(null, position, position);
		return TestSupport.nextStarted(home, 1000);
	}

	@Test
	public void guestHomeShowsMarketAndNewFundsAndSendsLoginNeedsToLogin() {
		LoginedMain home = TestSupport.launch(TestSupport.intent(LoginedMain.class));
		ListView lv = list(home);
		// A guest gets five new funds. The header formats the change as "change (percent%)".
		assertEquals(5, lv.getCount());
		TestSupport.idleUntil(() -> text(home, R.id.left2).length() > 0, 5000);
		assertEquals("3210.55", text(home, R.id.left2));
		assertEquals("-12.34 (-0.38%)", text(home, R.id.left3));
		assertEquals("38.35 (0.35%)", text(home, R.id.center3));
		assertEquals("查看更多新发基金", text(home, R.id.more_tv));
		assertEquals(6, ((GridView) home.findViewById(R.id.grid)).getCount());

		View row = lv.getAdapter().getView(0, null, lv);
		lv.performItemClick(row, 0, 0);
		Intent next = TestSupport.nextStarted(home, 1000);
		assertEquals(PublicWebView.class.getName(), next.getComponent().getClassName());
		assertEquals(51, next.getIntExtra("name", 0));
		assertEquals("519924", next.getCharSequenceExtra("f_jysdm").toString()); // top recommendation, latest start

		home.findViewById(R.id.getmore).performClick();
		assertEquals(NewFund.class.getName(), TestSupport.nextStarted(home, 1000).getComponent().getClassName());

		// A guest's "my attention" goes to Login_UI with type 401. LoginTest shows that type
		// coming back as the home's state, so the user returns to this tab.
		home.findViewById(R.id.my_attention).performClick();
		next = TestSupport.nextStarted(home, 1000);
		assertEquals(Login_UI.class.getName(), next.getComponent().getClassName());
		assertEquals(401, next.getIntExtra("type", 0));

		// Grid item 0 needs a login (type 5), while item 5 opens IncomeRanking directly with type
		// 13.
		next = clickItem(home, 0);
		assertEquals(Login_UI.class.getName(), next.getComponent().getClassName());
		assertEquals(5, next.getIntExtra("type", 0));
		next = clickItem(home, 5);
		assertEquals(IncomeRanking.class.getName(), next.getComponent().getClassName());
		assertEquals(13, next.getIntExtra("type", 0));

		home.findViewById(R.id.dpzs).performClick();
		// The dpzs header opens the page whose name extra is 93.
		assertEquals(93, TestSupport.nextStarted(home, 1000).getIntExtra("name", 0));
	}

	@Test
	public void afterLoginTheAskedTabOpensWithItsListTitleAndBadges() {
		TestSupport.login("zhangming", "zm123456");
		// The login flag and state 402 pick the recommendation tab, which lists three funds headed
		// "(推荐以来)".
		LoginedMain home = TestSupport.launch(TestSupport.intent(LoginedMain.class).putExtra("login", true).putExtra("state", 402));
		ListView lv = list(home);
		assertEquals(3, lv.getCount());
		assertEquals("(推荐以来)", text(home, R.id.column1));
		assertEquals("北辰中证500指数", TestSupport.texts(lv.getAdapter().getView(0, null, lv)).split("\n")[0]);
		// other_recomme is filled by a later reply, so it is polled before the check.
		TestSupport.idleUntil(() -> text(home, R.id.other_recomme).equals("城东推荐"), 5000);
		assertEquals("城东推荐", text(home, R.id.other_recomme));
		GridView grid = home.findViewById(R.id.grid);
		// Grid item 1 shows a badge count line ("3") before its label once its reply arrives. Item
		// 5 has no badge, only its label.
		TestSupport.idleUntil(() -> TestSupport.texts(grid.getAdapter().getView(1, null, grid)).startsWith("3\n"), 5000);
		assertEquals("3\n赚钱啦\n", TestSupport.texts(grid.getAdapter().getView(1, null, grid)));
		assertEquals("收益排行\n", TestSupport.texts(grid.getAdapter().getView(5, null, grid)));

		// "My attention" switches the same list and headers to the followed funds.
		home.findViewById(R.id.my_attention).performClick();
		TestSupport.idleUntil(() -> lv.getAdapter() != null && lv.getCount() > 0, 5000);
		assertEquals("查看更多我的关注", text(home, R.id.more_tv));
		assertEquals("(关注以来)", text(home, R.id.column1));
		// Logged in, grid item 1 opens MenuWebView with type 3 instead of asking for a login.
		Intent next = clickItem(home, 1);
		assertEquals(MenuWebView.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra("type", 0));

		// going to another tab and back builds the grid again, once
		home.change(home.findViewById(R.id.fw));
		home.change(home.findViewById(R.id.gz));
		TestSupport.idleUntil(() -> false, 200);
		// Six items, not twelve, shows that coming back to the tab did not append the grid a
		// second time.
		assertEquals(6, ((GridView) home.findViewById(R.id.grid)).getCount());
	}

	@Test
	public void marketServiceBroadcastsIndicesThatTheHomeShows() {
		LoginedMain home = TestSupport.launch(TestSupport.intent(LoginedMain.class));
		// startCommand(0, 1) runs the service as a started command, with no flags and start id 1.
		org.robolectric.android.controller.ServiceController<myService> service = Robolectric.buildService(myService.class).create().startCommand(0, 1);
		TestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.dorbenia.myService".equals(i.getAction())), 8000);
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.dorbenia.myService".equals(i.getAction())).findFirst().get();
		// The service is destroyed once its first broadcast has been captured.
		service.destroy();
		assertTrue(sent.getStringExtra("data"), sent.getStringExtra("data").startsWith("上证指数,3210.55,-12.34,"));

		// Each index is "name,value,change,percent", and entries are separated by semicolons.
		home.sendBroadcast(new Intent("com.dorbenia.myService").putExtra("data", "上证指数,3001.456,5.5,0.18;深证成指,1,-2,-0.1;创业板指,,0,0"));
		// 3001.456 is shown with two decimals as "3001.46". "5.5" and "0.18" become "5.5 (0.18%)",
		// and "-2" is shown as "-2.0". The third index's empty value falls back to "0.00".
		TestSupport.idleUntil(() -> text(home, R.id.left2).equals("3001.46"), 3000);
		assertEquals("5.5 (0.18%)", text(home, R.id.left3));
		assertEquals("-2.0 (-0.1%)", text(home, R.id.center3));
		assertEquals("0.00", text(home, R.id.right2));
	}

	@Test
	public void serviceTabShowsArticlesAndGatesItsGrid() {
		LoginedMain home = TestSupport.launch(TestSupport.intent(LoginedMain.class));
		home.change(home.findViewById(R.id.fw));
		// The service tab's views appear only after the tab has been built, so the test waits for
		// the banner pager.
		TestSupport.idleUntil(() -> home.findViewById(R.id.viewPager) != null, 2000);
		ListView lv = list(home);
		// Two articles go to the list and four to the banner, and the first banner page's title is
		// shown in tv_intro.
		assertEquals(2, lv.getCount());
		ViewPager banner = home.findViewById(R.id.viewPager);
		assertEquals(4, banner.getAdapter().getCount());
		assertEquals("六月市场回顾：震荡中的结构性机会", text(home, R.id.tv_intro));
		((View) banner.getAdapter().instantiateItem(banner, 0)).performClick();
		Intent next = TestSupport.nextStarted(home, 1000);
		assertEquals(information_details.class.getName(), next.getComponent().getClassName());
		assertEquals("http://wap2.fundsite.example/Share_ArticleDet.asp?userid=0&a_id=1201", next.getStringExtra("url_message"));
		assertTrue(next.getBooleanExtra("login", false));

		// A list row opens its article with the title passed as url_Title.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		assertEquals("定投的三个常见误区", TestSupport.nextStarted(home, 1000).getStringExtra("url_Title"));

		// Service grid item 4 needs a login (type 234), but item 3 opens MenuWebView with type 8
		// for a guest.
		next = clickItem(home, 4);
		assertEquals(Login_UI.class.getName(), next.getComponent().getClassName());
		assertEquals(234, next.getIntExtra("type", 0));
		next = clickItem(home, 3);
		assertEquals(MenuWebView.class.getName(), next.getComponent().getClassName());
		assertEquals(8, next.getIntExtra("type", 0));
	}

	@Test
	public void messageTabShowsCountsAndOpensEachList() {
		TestSupport.login("zhangming", "zm123456");
		LoginedMain home = TestSupport.launch(TestSupport.intent(LoginedMain.class));
		home.change(home.findViewById(R.id.xx));
		// The message counts arrive with a reply, so the test waits for the system count before
		// reading the others.
		TestSupport.idleUntil(() -> text(home, R.id.xtxx_message).length() > 0, 5000);
		assertEquals("3", text(home, R.id.zql_message));
		assertEquals("4", text(home, R.id.fql_message));
		// icon3 opens the page named 55 and passes its category as the string "4" in f_type.
		home.findViewById(R.id.icon3).performClick();
		Intent next = TestSupport.nextStarted(home, 1000);
		assertEquals(55, next.getIntExtra("name", 0));
		assertEquals("4", next.getStringExtra("f_type"));
	}

	@Test
	public void backTwiceLeavesAndForgetsTheSession() {
		TestSupport.login("zhangming", "zm123456");
		LoginedMain home = TestSupport.launch(TestSupport.intent(LoginedMain.class));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back only shows the toast and does not finish the home.
		home.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		// no launcher here: with checked starts, going home throws before System.exit is reached
		assertNull(home.getPackageManager().resolveActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0));
		// With checked activities on, Robolectric throws ActivityNotFoundException for an intent
		// no activity resolves. The second back therefore throws at the home-screen start.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertThrows(ActivityNotFoundException.class, () -> home.dispatchKeyEvent(back));
		// tempid is already cleared to "" and the home marked finishing before that start throws.
		assertEquals("", TestSupport.prefs().getString("tempid", null));
		assertTrue(home.isFinishing());
	}

	@Test
	public void moreOpensSettingsAndLogoutBroadcastClosesHome() {
		LoginedMain home = TestSupport.launch(TestSupport.intent(LoginedMain.class));
		// more takes a View argument that it does not need here, so null is passed.
		home.more(null);
		assertEquals(AboutSoftware.class.getName(), TestSupport.nextStarted(home, 1000).getComponent().getClassName());
		// The "Loginmainfinish" broadcast is sent app-wide, and the home must finish on receiving
		// it.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("Loginmainfinish"));
		TestSupport.idleUntil(home::isFinishing, 2000);
		assertTrue(home.isFinishing());
	}

	@Test
	public void tabsKeepOneMarketReceiverOverResumes() {
		org.robolectric.android.controller.ActivityController<LoginedMain> c =
				Robolectric.buildActivity(LoginedMain.class, TestSupport.intent(LoginedMain.class)).setup();
		LoginedMain home = c.get();
		list(home);
		for (int tab : new int[] { R.id.gz, R.id.fw, R.id.gz }) {
			home.change(home.findViewById(tab));
			TestSupport.idleUntil(() -> false, 200);
			c.pause().resume().pause().resume(); // e.g. the user switches apps twice
			TestSupport.idleUntil(() -> false, 1000);
			// After each tab switch and two pause/resume cycles, exactly one receiver must listen
			// for the market action; a duplicate registration would make the count 2.
			assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
					.filter(w -> w.getIntentFilter().hasAction("com.dorbenia.myService")).count());
		}
	}

	@Test
	public void emptyOrShortValuesAndNoArticlesStillDraw() throws Exception {
		TestSupport.login("zhangming", "zm123456");
		try {
			// F_0002 and syl are empty strings, so the row must still draw F_0003 ("1.5") and show
			// "暂无数据" in place of the missing values.
			TestSupport.stub("fund_attention.ashx", "{\"data\":[{\"f_date\":\"2016-06-30\",\"F_0003\":\"1.5\",\"f_name\":\"华夏成长\","
					+ "\"f_jysdm\":\"000001\",\"counts\":\"0\",\"gz\":\"1\",\"tj\":\"0\",\"date1\":\"2016-05-06\",\"F_0002\":\"\",\"syl\":\"\"}]}");
			// An empty article list must still give the banner an adapter, with zero pages.
			TestSupport.stub("get_article.aspx", "{\"data\":[]}");
			LoginedMain home = TestSupport.launch(TestSupport.intent(LoginedMain.class).putExtra("login", true).putExtra("state", 401));
			ListView lv = list(home);
			TestSupport.idleUntil(() -> false, 500);
			String row = TestSupport.texts(lv.getAdapter().getView(0, null, lv));
			assertTrue(row, row.contains("\n1.5\n") && row.contains("暂无数据"));

			home.change(home.findViewById(R.id.fw));
			TestSupport.idleUntil(() -> home.findViewById(R.id.viewPager) != null
					&& ((ViewPager) home.findViewById(R.id.viewPager)).getAdapter() != null, 5000);
			assertEquals(0, ((ViewPager) home.findViewById(R.id.viewPager)).getAdapter().getCount());
		} finally {
			TestSupport.stub(null, null);
		}
	}


	@Test
	public void serviceTabWithFiveArticlesListsTheOneAfterTheBanner() throws Exception {
		// Builds five articles with IDs 1 to 5, putting a comma before every entry but the first.
		StringBuilder five = new StringBuilder("{\"data\":[");
		for (int i = 1; i <= 5; i++)
			five.append(i > 1 ? "," : "").append("{\"ID\":\"").append(i).append("\",\"Image\":\"/a.png\",\"Title\":\"文章").append(i)
					.append("\",\"Summary\":\"\",\"PostDate\":\"2015-06-30\",\"ToUrl\":\"\"}");
		try {
			TestSupport.stub("get_article.aspx", five.append("]}").toString());
			LoginedMain home = TestSupport.launch(TestSupport.intent(LoginedMain.class));
			home.change(home.findViewById(R.id.fw));
			TestSupport.idleUntil(() -> home.findViewById(R.id.viewPager) != null, 2000);
			ListView lv = list(home);
			TestSupport.idleUntil(() -> false, 500);
			assertEquals(1, lv.getCount()); // four go to the banner
			// The single list row is article 5, so the banner takes the first four in order.
			assertTrue(TestSupport.texts(lv.getAdapter().getView(0, null, lv)).contains("文章5"));
		} finally {
			TestSupport.stub(null, null);
		}
	}
}
