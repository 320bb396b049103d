/*
 * Drives the AccountList client screen. Each test logs in through TestSupport.login against the
 * server, launches the screen and waits until a known client name shows before acting. The tests
 * cover row taps opening holdings, paging and reloads, server-side sorting, filters returned by
 * FilterPage, deletes reported back to the caller, failed loads, and mailing the list. The screen
 * field holds the activity that open() started, and rows() and names() read from it, so open()
 * must run first.
 */
package com.dorbenia.app.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbenia.app.Interface.CallJavascript;
import com.dorbenia.app.R;
import com.dorbenia.app.TestSupport;
import com.dorbenia.app.activity.AccountList;
import com.dorbenia.app.activity.CustomerFundDetails;
import com.dorbenia.app.activity.FilterPage;
import com.dorbenia.app.activity.MyApplication;
import com.dorbenia.app.bean.Account;
import com.dorbenia.app.view.ZListView;
import com.dorbenia.app.webview.ProductDescribeWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Acc.TALL)
public class AccountListTest {

	private AccountList screen;

	/**
	 * Login comes first so the screen starts as that user. It asserts that the client's text shows
	 * within 5 s, so the checks that follow see loaded rows.
	 */
	private AccountList open(String name, String password, Intent intent, String client) {
		TestSupport.login(name, password);
		screen = TestSupport.launch(intent);
		assertTrue(Acc.shows(screen, client));
		return screen;
	}

	private ListView rows() {
		// The rows live in the ListView that the pull-to-refresh view wraps.
		return ((ZListView) screen.findViewById(R.id.listview)).getRefreshableView();
	}

	/** The client names in the order the list shows them. */
	private String names() {
		// Keeps only lines of two or three Han characters, which picks client names out of the row
		// texts. The row buttons 修改 and 删除 also match, so they are dropped. For example, a row
		// showing 刘建国, some numbers, 修改 and 删除 yields 刘建国.
		StringBuilder sb = new StringBuilder();
		for (String line : TestSupport.texts(rows()).split("\n"))
			if (line.matches("\\p{IsHan}{2,3}") && !line.equals("修改") && !line.equals("删除"))
				sb.append(line).append(' ');
		return sb.toString().trim();
	}

	@Test
	public void listsClientsAndRowOpensHoldings() {
		open("zhangming", "zm123456", TestSupport.intent(AccountList.class), "周丽");
		assertEquals("客户列表", ((TextView) screen.findViewById(R.id.title)).getText().toString());
		assertEquals("刘建国 陈晓燕 周丽 杨光", names());
		Acc.tap(rows(), "刘建国");
		// Holdings open for a result with request code 54 and carry the account id, the client
		// name and a true haveinterface flag.
		ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(54, next.requestCode);
		assertEquals(CustomerFundDetails.class.getName(), next.intent.getComponent().getClassName());
		assertEquals("A10001", next.intent.getStringExtra("accid"));
		assertEquals("刘建国", next.intent.getStringExtra("cname"));
		assertTrue(next.intent.getBooleanExtra("haveinterface", false));
	}

	@Test
	public void pullUpAsksNextPageAndPullDownReloads() {
		open("zhangming", "zm123456", TestSupport.intent(AccountList.class), "周丽");
		ZListView list = (ZListView) screen.findViewById(R.id.listview);
		screen.onPullUpToRefresh(list); // 20 a page: page 2 is empty
		// Waits for the 暂无更多数据 toast; the four rows of page 1 stay as they were.
		assertTrue(TestSupport.idleUntil(() -> "暂无更多数据".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals("刘建国 陈晓燕 周丽 杨光", names());
		screen.onPullDownToRefresh(list);
		// The reload counts as done only once the spinner is off as well as the names restored.
		assertTrue(TestSupport.idleUntil(() -> names().equals("刘建国 陈晓燕 周丽 杨光") && !list.isRefreshing(), 5000));
	}

	@Test
	public void marketValueSortTogglesDirection() {
		open("zhangming", "zm123456", TestSupport.intent(AccountList.class), "周丽");
		// The first tap on dqsz sorts by market value descending and shows ↓. A second tap
		// reverses the order, so the names come back mirrored.
		screen.findViewById(R.id.dqsz).performClick();
		assertTrue(TestSupport.idleUntil(() -> names().equals("陈晓燕 刘建国 杨光 周丽"), 5000));
		assertEquals("↓", ((TextView) screen.findViewById(R.id.jiantou)).getText().toString());
		screen.findViewById(R.id.dqsz).performClick();
		assertTrue(TestSupport.idleUntil(() -> names().equals("周丽 杨光 刘建国 陈晓燕"), 5000));
		// back to 累计收益 resets the market-value arrow
		screen.findViewById(R.id.ljsy).performClick();
		assertTrue(TestSupport.idleUntil(() -> names().equals("刘建国 陈晓燕 周丽 杨光"), 5000));
		// The arrow is hidden entirely rather than given another direction.
		assertEquals(View.GONE, screen.findViewById(R.id.jiantou).getVisibility());
	}

	@Test
	public void filterFromFilterPageNarrowsList() {
		open("zhangming", "zm123456", TestSupport.intent(AccountList.class), "周丽");
		TestSupport.click(screen, "筛选");
		ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		// The filter page opens for result 666 with type 3.
		assertEquals(666, asked.requestCode);
		assertEquals(FilterPage.class.getName(), asked.intent.getComponent().getClassName());
		assertEquals(3, asked.intent.getIntExtra("type", 0));
		// FilterPage's page hands the values to the bridge; started for a result, it answers with them
		FilterPage filter = TestSupport.launch(asked.intent);
		// Naming the caller makes FilterPage see it was started for a result, so fun3 sets a
		// result and finishes instead of opening a new list.
		shadowOf(filter).setCallingActivity(screen.getComponentName());
		new CallJavascript(filter).fun3("", "0", "", "50000", "");
		assertTrue(filter.isFinishing());
		// Hands the filter's result code and intent to the screen as Android would on return; only
		// 陈晓燕 meets the values given.
		shadowOf(screen).receiveResult(asked.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
		assertTrue(TestSupport.idleUntil(() -> names().equals("陈晓燕"), 5000));
	}

	@Test
	public void searchListOpensWithFilterOfItsCaller() {
		// With iscz true and the filter extras, the screen becomes a search list titled 查找列表 that
		// shows only matches for 杨.
		Intent found = TestSupport.intent(AccountList.class).putExtra("iscz", true).putExtra("filtercname", "杨")
				.putExtra("filtersystart", "").putExtra("filtersyend", "").putExtra("filterszstart", "")
				.putExtra("filterszend", "");
		open("zhangming", "zm123456", found, "杨光");
		assertEquals("查找列表", ((TextView) screen.findViewById(R.id.title)).getText().toString());
		assertEquals("杨光", names());
	}

	@Test
	public void deleteRefreshesAndTellsCaller() {
		open("lihua", "lh654321", TestSupport.intent(AccountList.class), "黄伟");
		// Delete asks through an alert, and Acc.confirm taps its positive button.
		Acc.row(rows(), "黄伟").findViewById(R.id.delete).performClick();
		Acc.confirm();
		assertTrue(TestSupport.idleUntil(() -> names().equals("林芳"), 5000));
		TestSupport.click(screen, "返回");
		// After a delete, 返回 finishes with RESULT_OK and the application's change flag is set.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(((MyApplication) RuntimeEnvironment.getApplication()).getChange());
	}

	@Test
	@Config(qualifiers = "w400dp-h240dp") // more rows than the screen shows
	public void reloadWhileAnswerPendingAndFailedLoads() throws Exception {
		open("zhangming", "zm123456", TestSupport.intent(AccountList.class), "刘建国");
		ZListView list = (ZListView) screen.findViewById(R.id.listview);
		// the user scrolls while an answer is on its way
		screen.onPullDownToRefresh(list);
		// Scrolls while the reply is pending. getCount includes header and footer rows; position 0
		// is a header, so position 1 is the first client.
		rows().scrollListBy(rows().getHeight());
		assertTrue(TestSupport.idleUntil(() -> rows().getCount() == 6 && !list.isRefreshing(), 5000));
		screen.findViewById(R.id.dqsz).performClick();
		rows().scrollListBy(rows().getHeight());
		// After the market-value sort, position 1 holds 陈晓燕, first in descending order as in the
		// sort test.
		assertTrue(TestSupport.idleUntil(() -> rows().getCount() == 6 && ((Account) rows().getItemAtPosition(1)).CUST_NAME.equals("陈晓燕"), 5000));
		try {
			// Answering get_account_new.aspx with null text makes the list calls fail with the
			// 网络异常 toast. The finally block resets the server so other tests are unaffected.
			TestSupport.stub("get_account_new.aspx", null);
			list.setRefreshing(); // a pull-down (its spinner, then the call) that fails ends with a message
			screen.onPullDownToRefresh(list);
			assertTrue(TestSupport.idleUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()) && !list.isRefreshing(), 5000));
			// The toast is cleared so the next wait sees only the page-2 failure.
			ShadowToast.reset();
			screen.onPullUpToRefresh(list); // page 2 fails, so the next pull-up asks page 2 again
			assertTrue(TestSupport.idleUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()), 5000));
			org.robolectric.shadows.ShadowLog.clear();
			screen.onPullUpToRefresh(list);
			// The retry's first Url log still asks for pageNum=2, so the failed page did not move
			// the page counter on.
			assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("Url").get(0).msg.contains("&pageNum=2&"));
		} finally {
			TestSupport.stub(null, null);
		}
	}

	@Test
	public void mailSendsListWithItsOrder() throws Exception {
		open("zhangming", "zm123456", TestSupport.intent(AccountList.class), "周丽");
		TestSupport.click(screen, "更多");
		TestSupport.popupClick(R.id.e_mail);
		// The e_mail item of the 更多 popup starts the web page with email=true and a URL carrying
		// the uid and the current order (orderBy 0, desc).
		Intent mail = TestSupport.nextStarted(screen, 1000);
		assertEquals(ProductDescribeWebView.class.getName(), mail.getComponent().getClassName());
		assertTrue(mail.getBooleanExtra("email", false));
		assertTrue(mail.getStringExtra("url"), mail.getStringExtra("url")
				.contains("SendEmail.html?1=1&type=2&uid=" + Acc.ZHANG + "&orderBy=0&orderSx=desc"));
		// Acc.mail fetches that URL and returns the reply and the single new outbox file.
		String[] sent = Acc.mail(mail);
		assertTrue(sent[0], sent[0].contains("《客户列表》已发送至 张明（zhangming@mail.fundapp.example）"));
		// The mail numbers the clients in the same order the screen showed them.
		assertTrue(sent[1], sent[1].matches("To: zhangming@mail.fundapp.example\nSubject: 客户列表\n\n1\\. 刘建国（A10001）：收益率 .*\n"
				+ "2\\. 陈晓燕（A10002）.*\n3\\. 周丽（A10004）.*\n4\\. 杨光（A10003）.*\n"));
	}
}
