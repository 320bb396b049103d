/*
 * Robolectric tests drive the article lists (MoreHotInfo, MoreHotInfos,
 * Dorbenia_App_Sharing_Strategy) and the article page (information_details) through TestSupport.
 * Each test launches a screen, then idles the main looper until the list reaches an expected row
 * count. It then clicks rows or calls the screen's pull callbacks, and checks the started Intent's
 * extras, the latest toast or the loaded URL. The MoreHotInfos tests write the tab cache into the
 * shared preferences before launching, because the screen reads it while it is being created.
 */
package com.dorbenia.app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.webkit.WebView;

import com.dorbenia.app.Dorbenia_App_Sharing_Strategy;
import com.dorbenia.app.R;
import com.dorbenia.app.TestSupport;
import com.dorbenia.app.activity.MoreHotInfo;
import com.dorbenia.app.activity.MoreHotInfos;
import com.dorbenia.app.information_details;
import com.dorbenia.app.share_edit;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** News: the article lists and the article page. */
@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {

	/**
	 * Starts on the all-articles list, which shows one full page of 12 rows, and checks that a row
	 * click hands information_details the url and title extras. It then switches to the category
	 * with only 3 articles, where a pull-up brings no further page.
	 */
	@Test
	public void moreHotInfoPagesTheFourCategories() {
		MoreHotInfo more = TestSupport.launch(TestSupport.intent(MoreHotInfo.class));
		PullToRefreshListView lv = more.findViewById(R.id.p_listview);
		// idleUntil returns whether the condition came true within the limit, and the assertion
		// fails the test if the list never reaches 12 rows. Rows arrive asynchronously, so a
		// direct count right after launch would not see them.
		assertTrue(TestSupport.idleUntil(() -> TestSupport.rows(lv) == 12, 5000));
		View first = TestSupport.row(lv, 0);
		assertTrue(TestSupport.texts(first).contains("六月市场回顾：震荡中的结构性机会"));
		TestSupport.click(lv, 0);
		// getNextStartedActivity takes the intent off the shadow's queue, so the later call after
		// the second click returns only that click's intent.
		Intent open = shadowOf(more).getNextStartedActivity();
		assertEquals(information_details.class.getName(), open.getComponent().getClassName());
		assertEquals("http://wap.fundportal.example/Share_ArticleDet.asp?userid=0&a_id=1201",
				open.getStringExtra("url_message"));
		assertEquals("六月市场回顾：震荡中的结构性机会", open.getStringExtra("url_Title"));
		TestSupport.click(lv, 3);
		// Row 3 carries a page on another host, and its url is passed on unchanged.
		assertEquals("http://wap2.fundnews.example/news/20150624.html", shadowOf(more).getNextStartedActivity().getStringExtra("url_message"));

		more.findViewById(R.id.hjtj).performClick(); // 好基推荐, class 3
		assertTrue(TestSupport.idleUntil(() -> TestSupport.rows(lv) == 3, 5000));
		for (int i = 0; i < 3; i++)
			assertTrue(TestSupport.texts(TestSupport.row(lv, i)).contains("好基推荐"));
		more.onPullUpToRefresh(null); // fewer than 12: no next page
		// A fixed idle is used here instead of idleUntil, because the expected outcome is that the
		// rows do not change; 2 seconds lets the posted toast appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("已经没有数据", ShadowToast.getTextOfLatestToast());
		assertEquals(3, TestSupport.rows(lv));
	}

	/**
	 * 13 articles in all. The first page gives 12 rows and the first pull adds 1 (13). Because
	 * that last page held fewer than 12, the second pull ends with the toast and adds nothing.
	 */
	@Test
	public void moreHotInfoEndsAllArticlesAfterTheLastPage() {
		MoreHotInfo more = TestSupport.launch(TestSupport.intent(MoreHotInfo.class));
		PullToRefreshListView lv = more.findViewById(R.id.p_listview);
		assertTrue(TestSupport.idleUntil(() -> TestSupport.rows(lv) == 12, 5000)); // 全部: 12 of the 13 articles
		more.onPullUpToRefresh(null);
		assertTrue(TestSupport.idleUntil(() -> TestSupport.rows(lv) == 13, 5000)); // a page of one: fewer than 12, the end
		more.onPullUpToRefresh(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("已经没有数据", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A failed load shows the reload view and a toast. Share hands share_edit the article url with
	 * a suffix. After the page follows another link, refresh still loads the article url, and a
	 * load without error hides the reload view again.
	 */
	@Test
	public void articlePageSharesAndRefreshes() {
		String url = "http://wap2.dorbenia.com/Share_ArticleDet.asp?userid=0&a_id=1202";
		information_details page = TestSupport.launch(TestSupport.intent(information_details.class)
				.putExtra("url_message", url).putExtra("url_Title", "配置策略").putExtra("url_Sum", "均衡"));
		WebView web = page.findViewById(R.id.layout_message_details_webView_show);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertEquals("配置策略", ((TextView) page.findViewById(R.id.title)).getText().toString());
		// The WebViewClient callbacks are called directly to act out a failed load: first the
		// error, then the finish. The reload view is checked only after both have run.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "down", url);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertEquals(View.VISIBLE, page.findViewById(R.id.reload).getVisibility());
		assertEquals("网络异常！", ShadowToast.getTextOfLatestToast());

		// moreFunctions opens the popup menu; popupClick then clicks the menu item with the given
		// id.
		page.moreFunctions(null);
		TestSupport.popupClick(R.id.share);
		Intent share = shadowOf(page).getNextStartedActivity();
		assertEquals(share_edit.class.getName(), share.getComponent().getClassName());
		assertEquals("share", share.getStringExtra("Type"));
		// Example: a url ending in a_id=1202 reaches share_edit ending in a_id=1202&vdown=1.
		assertEquals(url + "&vdown=1", share.getStringExtra("url_message"));
		assertEquals("均衡", share.getStringExtra("url_Sum"));
		// A link to another page is followed. The refresh below still loads the article's own url
		// with the suffix, not the followed page.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://wap2.dorbenia.com/other.html");
		page.moreFunctions(null);
		TestSupport.popupClick(R.id.refresh);
		assertEquals(url + "&vdown=1", shadowOf(web).getLastLoadedUrl());
		// This finish comes with no error before it, so the reload view is hidden and the earlier
		// error state does not persist.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertEquals(View.GONE, page.findViewById(R.id.reload).getVisibility());
	}

	/**
	 * With 2 tabs cached, the server's answer grows the radio group to 4 tabs and rewrites the
	 * cache to match. Checking tab 1 moves the pager and sets MoreHotInfos.pageid, and the page
	 * for tag 3 lists its 3 funds.
	 */
	@Test
	public void moreHotInfosBuildsItsTabsFromTheServer() {
		// two tabs an earlier run cached (with none, the pager's first layout finds no tab 0 to mark)
		TestSupport.prefs().edit().putInt("hottypelen", 2).putString("type0", "全部").putInt("tag0", 0)
				.putString("type1", "好基推荐").putInt("tag1", 3).commit();
		MoreHotInfos infos = TestSupport.launch(TestSupport.intent(MoreHotInfos.class));
		RadioGroup tabs = infos.findViewById(R.id.radioGroup);
		// The tab count goes from the 2 cached tabs to 4 only once the server's list has arrived.
		assertTrue(TestSupport.idleUntil(() -> tabs.getChildCount() == 4, 5000));
		assertEquals("投资策略", ((RadioButton) tabs.getChildAt(2)).getText().toString());
		// The cache now holds the server's list: a count of 4, with tag 5 stored for the fourth
		// tab.
		assertEquals(4, TestSupport.prefs().getInt("hottypelen", 0));
		assertEquals(5, TestSupport.prefs().getInt("tag3", 0));
		ViewPager pager = infos.findViewById(R.id.vPager);
		((RadioButton) tabs.getChildAt(1)).setChecked(true);
		// The result is not asserted here; the pageid check below is what fails if the pager never
		// moved.
		TestSupport.idleUntil(() -> pager.getCurrentItem() == 1, 2000);
		assertEquals(1, MoreHotInfos.pageid);
		// A ViewPager does not keep its children in page order and holds only some pages, so the
		// poll searches every child for the list with 3 rows whose first row names the expected
		// fund.
		assertTrue(TestSupport.idleUntil(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) { // the pages the pager holds, each with its list
				PullToRefreshListView lv = pager.getChildAt(i).findViewById(R.id.p_listview);
				if (TestSupport.rows(lv) == 3 && TestSupport.texts(TestSupport.row(lv, 0))
						.contains("北辰蓝筹混合"))
					return true;
			}
			return false;
		}, 5000));
	}

	/**
	 * The list shows 5 rows a page, with the title and summary cut short. A click passes the
	 * shortened title. A pull after a full page replaces the rows with the next page. On the short
	 * 3-row category, a pull only shows the done toast.
	 */
	@Test
	public void sharingStrategyListsFiveAPageAndOpensTheArticle() {
		Dorbenia_App_Sharing_Strategy s = TestSupport.launch(TestSupport.intent(Dorbenia_App_Sharing_Strategy.class));
		PullToRefreshListView lv = s.findViewById(R.id.activity_dorbenia_app_sharing_strategy_listview);
		assertTrue(TestSupport.idleUntil(() -> TestSupport.rows(lv) == 5, 8000));
		String first = TestSupport.texts(TestSupport.row(lv, 0));
		// The row's texts are joined by newlines as title, summary and date. The text is also the
		// assertion message, so a failure shows what the row really held.
		assertTrue(first, first.startsWith("六月市场回顾：震...\n本月市场先扬后抑，成长板块波动加大，...\n2015-06-30"));
		TestSupport.click(lv, 0);
		Intent open = shadowOf(s).getNextStartedActivity();
		assertEquals("http://wap.fundportal.example/Share_ArticleDet.asp?userid=0&a_id=1201",
				open.getStringExtra("url_message"));
		assertEquals("六月市场回顾：震...", open.getStringExtra("url_Title"));
		// A condition that is never true just runs the looper for 500 ms, so both first-page
		// answers arrive before the pull asks for the next page.
		TestSupport.idleUntil(() -> false, 500); // onCreate asks for the first page twice
		s.onRefresh(null); // a full page: the next one
		// The count is still 5, not 10, because the next page replaces the rows; only the first
		// row's new title shows that the page moved on.
		assertTrue(TestSupport.idleUntil(() -> TestSupport.rows(lv) == 5 && TestSupport
				.texts(TestSupport.row(lv, 0)).startsWith("好基推荐：青禾纯..."), 8000));
		s.findViewById(R.id.activity_dorbenia_app_sharing_strategy_tv_wjx).performClick(); // 好基推荐
		assertTrue(TestSupport.idleUntil(() -> TestSupport.rows(lv) == 3, 8000));
		// 3 rows is fewer than 5, so the pull ends at once with the toast, and no idling is needed
		// before the check.
		s.onRefresh(null);
		assertEquals("亲，数据已经加载完了哟！", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A pull whose request fails must end the refreshing state and show a toast. It must not
	 * advance the page, so the next pull loads the same page that failed. A pull on a short page
	 * that loads nothing must also end refreshing.
	 */
	@Test
	public void sharingStrategyPullsEndTheirLoadingAndAFailedPageComesAgain() throws Exception {
		Dorbenia_App_Sharing_Strategy s = TestSupport.launch(TestSupport.intent(Dorbenia_App_Sharing_Strategy.class));
		PullToRefreshListView lv = s.findViewById(R.id.activity_dorbenia_app_sharing_strategy_listview);
		assertTrue(TestSupport.idleUntil(() -> TestSupport.rows(lv) == 5, 8000));
		TestSupport.idleUntil(() -> false, 500); // onCreate asks for the first page twice
		try {
			// A null body for that endpoint makes the next-page request fail.
			TestSupport.stub("ds_articleop.aspx", null); // the next page fails
			// setRefreshing puts the list into the state a real pull leaves it in, so the test can
			// check that the screen ends it.
			lv.setRefreshing();
			s.onRefresh(lv);
			assertTrue("failed pull still loading", TestSupport.idleUntil(() -> !lv.isRefreshing(), 5000));
			assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
		} finally {
			// Clearing the stub in finally keeps a failed assertion from leaving later requests
			// failing.
			TestSupport.stub(null, null);
		}
		lv.setRefreshing();
		s.onRefresh(lv); // the same page again
		// Five rows led by the second page's first article show that the failed attempt did not
		// move the page counter.
		assertTrue("next page", TestSupport.idleUntil(() -> !lv.isRefreshing() && TestSupport.rows(lv) == 5
				&& TestSupport.texts(TestSupport.row(lv, 0)).startsWith("好基推荐：青禾纯..."), 8000));
		s.findViewById(R.id.activity_dorbenia_app_sharing_strategy_tv_wjx).performClick(); // 好基推荐: 3
		assertTrue(TestSupport.idleUntil(() -> TestSupport.rows(lv) == 3, 8000));
		lv.setRefreshing();
		s.onRefresh(lv); // a short page: no next one
		assertTrue("last pull still loading", TestSupport.idleUntil(() -> !lv.isRefreshing(), 3000));
	}


	/**
	 * On a first run with no cache the tabs still come from the server. On a second launch with a
	 * cache in reverse order, tab 0 and the fragment at page 0 follow the server's order, so page
	 * 0 lists all 12 articles.
	 */
	@Test
	public void moreHotInfosFirstRunAndChangedCategories() {
		MoreHotInfos infos = TestSupport.launch(TestSupport.intent(MoreHotInfos.class)); // nothing cached yet
		RadioGroup tabs = infos.findViewById(R.id.radioGroup);
		assertTrue(TestSupport.idleUntil(() -> tabs.getChildCount() == 4, 5000));
		// a cache in another order than the server's: each page follows the server's tabs
		TestSupport.prefs().edit().putInt("hottypelen", 2).putString("type0", "好基推荐").putInt("tag0", 3)
				.putString("type1", "全部").putInt("tag1", 0).commit();
		MoreHotInfos again = TestSupport.launch(TestSupport.intent(MoreHotInfos.class));
		RadioGroup tabs2 = again.findViewById(R.id.radioGroup);
		assertTrue(TestSupport.idleUntil(() -> tabs2.getChildCount() == 4, 5000));
		assertEquals("全部", ((RadioButton) tabs2.getChildAt(0)).getText().toString());
		ViewPager pager = again.findViewById(R.id.vPager);
		assertTrue(TestSupport.idleUntil(() -> {
			// instantiateItem returns the fragment the adapter holds for page 0. Its view can be
			// null until it is created, so the poll checks for null before looking for the list.
			android.support.v4.app.Fragment f = (android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, 0);
			PullToRefreshListView lv = f.getView() == null ? null : f.getView().findViewById(R.id.p_listview);
			return lv != null && TestSupport.rows(lv) == 12;
		}, 5000));
	}
}
