/*
 * Tests the AccountManage screen: a pie of client counts above a list of the user's clients. Each
 * test logs in, launches the screen and waits for a client name. The client list is found as the
 * innermost ListView that shows 刘建国. The tests cover row and button navigation, deletes that empty
 * the screen, the add and filter pages, failed paging, an empty state that fills once a first
 * client is added, header sorting, and redrawing after the pie counts change. Each stubbed answer
 * is reset in a finally block.
 */
package com.dorbenia.app.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbenia.app.Interface.CallJavascript;
import com.dorbenia.app.R;
import com.dorbenia.app.TestSupport;
import com.dorbenia.app.activity.AccountList;
import com.dorbenia.app.activity.AccountManage;
import com.dorbenia.app.activity.CustomerFundDetails;
import com.dorbenia.app.activity.FilterPage;
import com.dorbenia.app.webview.PublicWebView;
import com.github.mikephil.charting.charts.PieChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Acc.TALL)
public class AccountManageTest {

	private AccountManage screen;

	private void open(String name, String password, String client) {
		TestSupport.login(name, password);
		screen = TestSupport.launch(TestSupport.intent(AccountManage.class));
		assertTrue(Acc.shows(screen, client));
	}

	/**
	 * Null when no list shows 刘建国, as while the list is rebuilt; callers that poll must allow for
	 * that.
	 */
	private ListView clients() {
		return Acc.listWith(screen.getWindow().getDecorView(), "刘建国");
	}

	@Test
	public void pieCountsAndClientRows() {
		open("zhangming", "zm123456", "周丽");
		String shown = TestSupport.texts(screen.getWindow().getDecorView());
		// user 4 has four clients; 周丽 holds nothing (空仓)
		assertEquals("4", ((TextView) screen.findViewById(R.id.account_num)).getText().toString());
		// The count of clients who hold nothing carries the 人 suffix.
		assertEquals("1人", ((TextView) screen.findViewById(R.id.nosy_num)).getText().toString());
		PieChart pie = (PieChart) screen.findViewById(R.id.pie_chart);
		// The pie's second entry is 1, matching the 1人 count.
		assertEquals(1f, pie.getData().getDataSet().getYVals().get(1).getVal(), 0);
		assertTrue(shown.contains("刘建国") && shown.contains("陈晓燕") && shown.contains("杨光"));
	}

	@Test
	public void rowOpensClientAndSwipeModifies() {
		open("zhangming", "zm123456", "陈晓燕");
		ListView list = clients();
		Acc.tap(list, "陈晓燕");
		Intent next = TestSupport.nextStarted(screen, 1000);
		assertEquals(CustomerFundDetails.class.getName(), next.getComponent().getClassName());
		// The row passes the account id, the client id and a SyDown value of -5 to the holdings
		// page.
		assertEquals("A10002", next.getStringExtra("accid"));
		assertEquals("1002", next.getStringExtra("cid"));
		assertEquals("-5", next.getStringExtra("SyDown"));

		// The row's modify button opens PublicWebView with name 60 and the same client id.
		Acc.row(list, "陈晓燕").findViewById(R.id.modify).performClick();
		next = TestSupport.nextStarted(screen, 1000);
		assertEquals(PublicWebView.class.getName(), next.getComponent().getClassName());
		assertEquals(60, next.getIntExtra("name", 0));
		assertEquals("1002", next.getStringExtra("cid"));
	}

	@Test
	public void deleteAsksThenServerDropsClient() {
		open("wx_wangfang", "123456", "郑强");
		Acc.row(Acc.listWith(screen.getWindow().getDecorView(), "郑强"), "郑强").findViewById(R.id.delete).performClick();
		Acc.confirm();
		// user 9 had one client: the pie answers 0 and the screen shows its empty state
		assertTrue(TestSupport.idleUntil(() -> screen.findViewById(R.id.nodata).getVisibility() == View.VISIBLE, 5000));
		// The name must be gone from every view, not only from the list.
		assertFalse(TestSupport.texts(screen.getWindow().getDecorView()).contains("郑强"));
	}

	@Test
	public void addAndFilterOpenTheirPages() {
		open("zhangming", "zm123456", "周丽");
		screen.findViewById(R.id.add).performClick();
		ShadowActivity.IntentForResult add = shadowOf(screen).getNextStartedActivityForResult();
		// Add opens for result 52 and also passes 52 as the name extra.
		assertEquals(52, add.requestCode);
		assertEquals(52, add.intent.getIntExtra("name", 0));
		screen.findViewById(R.id.filter_account).performClick();
		Intent filter = TestSupport.nextStarted(screen, 1000);
		assertEquals(FilterPage.class.getName(), filter.getComponent().getClassName());
		// Unlike the AccountList filter, this one is not started for a result and gets iscz=true,
		// so fun3 opens a search list instead of answering.
		assertTrue(filter.getBooleanExtra("iscz", false));
		assertEquals(3, filter.getIntExtra("type", 0));
		// its page hands the values to the bridge, which opens the search list with them
		FilterPage page = TestSupport.launch(filter);
		new CallJavascript(page).fun3("杨", "", "", "", "");
		// FilterPage has no calling activity here, so it starts AccountList itself; this picks up
		// that intent.
		Intent found = shadowOf(page).getNextStartedActivity();
		assertTrue(found.getBooleanExtra("iscz", false));
		AccountList list = TestSupport.launch(found);
		assertTrue(TestSupport.idleUntil(() -> TestSupport.texts(list.getWindow().getDecorView()).contains("杨光"), 5000));
		assertFalse(TestSupport.texts(list.getWindow().getDecorView()).contains("周丽"));
	}

	@Test
	public void pagingFailureMenuRefreshAndFirstClient() throws Exception {
		open("zhangming", "zm123456", "周丽");
		com.handmark.pulltorefresh.library.PullToRefreshListView lv = screen.findViewById(R.id.listview);
		try {
			TestSupport.stub("get_account_new.aspx", null);
			lv.setRefreshing(); // a pull-up (its spinner, then the call for page 2) that fails ends, and the next one asks page 2 again
			screen.onPullUpToRefresh(lv);
			assertTrue(TestSupport.idleUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()) && !lv.isRefreshing(), 5000));
			// Logs and toasts are cleared so only the retry's Url log and toast are seen.
			ShadowLog.clear();
			ShadowToast.reset();
			screen.onPullUpToRefresh(lv);
			assertTrue(ShadowLog.getLogsForTag("Url").get(0).msg.contains("&pageNum=2&"));
			// Any toast shows the retry's call has finished, whatever its message.
			assertTrue(TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
		} finally {
			TestSupport.stub(null, null);
		}
		// after paging on, 更多 > 刷新 loads the first page again
		screen.onPullUpToRefresh(lv);
		// The server is answering again, so page 2 comes back empty.
		assertTrue(TestSupport.idleUntil(() -> "暂无更多数据".equals(ShadowToast.getTextOfLatestToast()), 5000));
		ShadowLog.clear();
		// moreFunctions(null) opens the popup; popupClick then taps its refresh item.
		screen.moreFunctions(null);
		TestSupport.popupClick(R.id.refresh);
		assertTrue(TestSupport.idleUntil(() -> !ShadowLog.getLogsForTag("Url").isEmpty(), 5000));
		// Refresh starts over from pageNum=1 even after paging moved on.
		assertTrue(ShadowLog.getLogsForTag("Url").get(0).msg.contains("&pageNum=1&"));
	}

	@Test
	public void firstClientAddedShowsBottomBar() throws Exception {
		try {
			// A pie answer of all zeros makes the screen show its nodata view and hide the bottom
			// bar.
			TestSupport.stub("getaccindexpie.aspx", "{\"data\":[{\"totalCount\":0,\"zsy\":0,\"fsy\":0,\"kc\":0}]}");
			TestSupport.login("zhangming", "zm123456");
			screen = TestSupport.launch(TestSupport.intent(AccountManage.class));
			assertTrue(TestSupport.idleUntil(() -> screen.findViewById(R.id.nodata).getVisibility() == View.VISIBLE, 5000));
			assertEquals(View.GONE, screen.findViewById(R.id.bottom).getVisibility());
		} finally {
			TestSupport.stub(null, null);
		}
		screen.findViewById(R.id.add_account).performClick();
		ShadowActivity.IntentForResult add = shadowOf(screen).getNextStartedActivityForResult();
		// Returning RESULT_OK from the add page makes the screen load again, now with real data
		// since the stub was reset.
		shadowOf(screen).receiveResult(add.intent, android.app.Activity.RESULT_OK, null);
		assertTrue(Acc.shows(screen, "周丽"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.bottom).getVisibility());
	}

	@Test
	public void headerSortAsksServerAgain() {
		open("zhangming", "zm123456", "周丽");
		// Before sorting, 刘建国 is the first row.
		assertTrue(TestSupport.texts(clients().getChildAt(0)).contains("刘建国"));
		// 累计收益↓ -> ↑: the server sorts by profit ascending, so the loss comes first
		screen.findViewById(R.id.ljsy1).performClick();
		assertTrue(TestSupport.idleUntil(() -> {
			// clients() is called on every poll and may be null mid-reload.
			ListView list = clients();
			return list != null && TestSupport.texts(list.getChildAt(0)).contains("杨光");
		}, 5000));
		// The header text carries the new arrow.
		assertEquals("累计收益↑", ((TextView) screen.findViewById(R.id.ljsy)).getText().toString());
	}

	@Test
	public void refreshAfterCountsChangeDrawsTheNewHeadRows() throws Exception {
		open("zhangming", "zm123456", "周丽");
		try {
			// now every client holds nothing: the pie row goes, the list is the header row and the clients
			TestSupport.stub("getaccindexpie.aspx", "{\"data\":[{\"totalCount\":4,\"zsy\":0,\"fsy\":0,\"kc\":4}]}");
			// Refreshes through the 更多 popup, so the stubbed counts are fetched again.
			screen.moreFunctions(null);
			TestSupport.popupClick(R.id.refresh);
			ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) screen.findViewById(R.id.listview)).getRefreshableView();
			assertTrue(TestSupport.idleUntil(() -> {
				Acc.relayout(list); // the next frame
				// Passes once the pie chart view is gone from the hierarchy and a list still shows
				// 刘建国.
				return screen.findViewById(R.id.pie_chart) == null && clients() != null;
			}, 5000));
			assertTrue(Acc.shows(screen, "周丽"));
		} finally {
			TestSupport.stub(null, null);
		}
	}
}
