/*
 * Tests the expert question list (Funds_Health_Experts), which shows one question type at a time,
 * 15 rows a page. They also cover the question screen (QuestionContent) and the older diagnose
 * list (Fund_Diagnose). Asking goes through QuestionContent: empty text shows a toast, otherwise a
 * confirm dialog sends the question. On success the screen closes with RESULT_OK, and that result
 * makes the list reload from page one. setUp logs in before each test, and questions sent by one
 * test stay on the server for later tests.
 */
package com.dorbenia.app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dorbenia.app.R;
import com.dorbenia.app.TestSupport;
import com.dorbenia.app.activity.Funds_Health_Experts;
import com.dorbenia.app.activity.QuestionContent;
import com.dorbenia.app.diagnose.Fund_Diagnose;
import com.dorbenia.app.webview.MenuWebView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Expert Q&A: the question list by type, asking a question. */
@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {

	@Before
	public void setUp() {
		TestSupport.login("zhangming", "zm123456");
	}

	/** Confirms the question dialog and waits for the screen to close. */
	private static void send(QuestionContent q, String text) {
		((EditText) q.findViewById(R.id.content)).setText(text);
		q.ask(null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(TestSupport.idleUntil(q::isFinishing, 5000));
	}

	/**
	 * Shows one type's rows, a question without an answer, an empty second page, and a new
	 * question that appears at the top after the result comes back.
	 */
	@Test
	public void expertsListEachTypeAndReloadAfterAQuestion() {
		Funds_Health_Experts experts = TestSupport.launch(TestSupport.intent(Funds_Health_Experts.class));
		PullToRefreshListView lv = experts.findViewById(R.id.p_listview);
		assertTrue(TestSupport.idleUntil(() -> TestSupport.rows(lv) > 0, 5000));
		String text = TestSupport.texts(TestSupport.row(lv, TestSupport.rows(lv) - 1)); // the oldest, below any asked in another test
		assertTrue(text, text.startsWith("类型：基金\n2015-06-20 10:12:00\n恒远成长股票(160501)近期回撤较大"));
		assertTrue(text, text.contains("建议继续持有"));

		experts.findViewById(R.id.zjz).performClick(); // 健诊: its question has no answer yet
		assertTrue(TestSupport.idleUntil(() -> TestSupport.rows(lv) == 1
				&& TestSupport.texts(TestSupport.row(lv, 0)).startsWith("类型：健诊"), 5000));
		// The answer block of a row is hidden when its question has no answer yet.
		assertEquals(View.GONE, TestSupport.row(lv, 0).findViewById(R.id.ly).getVisibility());
		experts.onPullUpToRefresh(null); // page 2 is empty ("N"): the list stays
		assertTrue(TestSupport.idleUntil(() -> "暂无数据！".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(1, TestSupport.rows(lv));

		// Asking from the list starts QuestionContent for result code 1001, carrying the question
		// type of the current tab.
		experts.ask(null);
		ShadowActivity.IntentForResult asked = shadowOf(experts).getNextStartedActivityForResult();
		assertEquals(1001, asked.requestCode);
		assertEquals("3", asked.intent.getStringExtra("questypeid"));
		QuestionContent q = TestSupport.launch(asked.intent);
		// The info view is shown when no fund is passed; the fund test below expects it hidden.
		assertEquals(View.VISIBLE, q.findViewById(R.id.info).getVisibility());
		q.ask(null); // nothing written: not sent
		assertEquals("请填写问题内容", ShadowToast.getTextOfLatestToast());
		// No dialog was created in this test, so empty text never reaches the confirmation step.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		send(q, "客户想调整为保守配置，怎么做？");
		assertEquals(Activity.RESULT_OK, shadowOf(q).getResultCode());
		// RESULT_OK makes the list reload from page one, so the new question leads the rows and
		// the count becomes 2.
		shadowOf(experts).receiveResult(asked.intent, Activity.RESULT_OK, null);
		assertTrue(TestSupport.idleUntil(() -> TestSupport.rows(lv) == 2
				&& TestSupport.texts(TestSupport.row(lv, 0)).contains("客户想调整为保守配置，怎么做？"), 5000));
	}

	/**
	 * The paged type holds 16 questions. A pull-up gives 16 rows, a pull-down goes back to 15, and
	 * a second pull-up reaches 16 again, which it can do only if the page counter was reset by the
	 * reload. A result from asking also reloads to 15.
	 */
	@Test
	public void aReloadAfterPagingStartsAtPageOne() {
		Funds_Health_Experts experts = TestSupport.launch(TestSupport.intent(Funds_Health_Experts.class));
		PullToRefreshListView lv = experts.findViewById(R.id.p_listview);
		assertTrue(TestSupport.idleUntil(() -> TestSupport.rows(lv) > 0, 5000));
		experts.findViewById(R.id.txq).performClick(); // 需求: 16 questions, 15 a page
		assertTrue(TestSupport.idleUntil(() -> TestSupport.rows(lv) == 15, 5000));
		experts.onPullUpToRefresh(null);
		assertTrue(TestSupport.idleUntil(() -> TestSupport.rows(lv) == 16, 5000));
		experts.onPullDownToRefresh(null);
		// A pull-down replaces the rows with page one instead of keeping all 16.
		assertTrue(TestSupport.idleUntil(() -> TestSupport.rows(lv) == 15, 5000));
		experts.onPullUpToRefresh(null);
		assertTrue(TestSupport.idleUntil(() -> TestSupport.rows(lv) == 16, 5000));
		experts.ask(null);
		shadowOf(experts).receiveResult(shadowOf(experts).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertTrue(TestSupport.idleUntil(() -> TestSupport.rows(lv) == 15, 5000));
	}

	@Test
	public void aQuestionAboutAFundOpensTheExpertsPage() {
		// With a fund code and name passed, the text is prefilled as name(code) and the info view
		// is hidden. After sending, the screen opens the question list page (MenuWebView type 12)
		// with its bridge.
		QuestionContent q = TestSupport.launch(TestSupport.intent(QuestionContent.class).putExtra("questypeid", "1")
				.putExtra("Pub_Jysdm", "160501").putExtra("Pub_FName", "恒远成长股票"));
		assertEquals(View.GONE, q.findViewById(R.id.info).getVisibility());
		assertEquals("专家您好，我想咨询一下恒远成长股票(160501)该如何操作。",
				((EditText) q.findViewById(R.id.content)).getText().toString());
		send(q, "专家您好，我想咨询一下恒远成长股票(160501)该如何操作。");
		Intent next = shadowOf(q).getNextStartedActivity();
		assertEquals(MenuWebView.class.getName(), next.getComponent().getClassName());
		assertEquals(12, next.getIntExtra("type", 0));
		assertTrue(next.getBooleanExtra("interface", false));
	}

	@Test
	public void aRefusedQuestionKeepsTheScreen() {
		// Empty ids make the server refuse the question; the screen shows the failure toast and
		// stays open.
		TestSupport.prefs().edit().putString("id", "").putString("tempid", "").commit(); // the server knows no such user
		QuestionContent q = TestSupport.launch(TestSupport.intent(QuestionContent.class).putExtra("questypeid", "2"));
		((EditText) q.findViewById(R.id.content)).setText("问题");
		q.ask(null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(TestSupport.idleUntil(() -> "网络异常或提交失败，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(q.isFinishing());
	}

	@Test
	public void oldDiagnoseScreenListsTheFundQuestionsOfUserTen() {
		// The old screen lists the questions of type 1 for its fixed user.
		Fund_Diagnose d = TestSupport.launch(TestSupport.intent(Fund_Diagnose.class));
		PullToRefreshListView lv = d.findViewById(R.id.activity_dorbenia_app_specialist_diagnose_listview);
		assertTrue(TestSupport.idleUntil(() -> TestSupport.rows(lv) == 2, 5000)); // typeid=1: its two 基金 questions, newest first
		assertTrue(TestSupport.texts(TestSupport.row(lv, 0)).contains("恒远成长股票现在适合加仓吗？"));
		assertTrue(TestSupport.texts(TestSupport.row(lv, 1)).contains("每季度再平衡一次"));
	}

	@Test
	public void oldDiagnoseScreenAsksForResult() {
		// The old screen asks through the same QuestionContent screen and uses the same request
		// code 1001.
		Fund_Diagnose d = TestSupport.launch(TestSupport.intent(Fund_Diagnose.class));
		d.ask(null);
		ShadowActivity.IntentForResult asked = shadowOf(d).getNextStartedActivityForResult();
		assertEquals(QuestionContent.class.getName(), asked.intent.getComponent().getClassName());
		assertEquals(1001, asked.requestCode);
	}


	@Test
	public void expertsListScrollsWhileATabOrAReloadWaits() {
		Funds_Health_Experts experts = TestSupport.launch(TestSupport.intent(Funds_Health_Experts.class));
		PullToRefreshListView lv = experts.findViewById(R.id.p_listview);
		assertTrue(TestSupport.idleUntil(() -> TestSupport.rows(lv) > 0, 5000));
		experts.findViewById(R.id.txq).performClick();
		assertTrue(TestSupport.idleUntil(() -> TestSupport.rows(lv) == 15, 5000));
		TestSupport.frame();
		experts.findViewById(R.id.zjz).performClick();
		TestSupport.scrollList(lv);
		assertTrue(TestSupport.idleUntil(() -> TestSupport.rows(lv) == 1, 5000));
		experts.findViewById(R.id.txq).performClick();
		assertTrue(TestSupport.idleUntil(() -> TestSupport.rows(lv) == 15, 5000));
		TestSupport.frame();
		experts.ask(null);
		shadowOf(experts).receiveResult(shadowOf(experts).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		TestSupport.scrollList(lv);
		assertTrue(TestSupport.idleUntil(() -> TestSupport.rows(lv) == 15, 5000));
	}

	@Test
	public void oldDiagnoseScreenEndsARefreshThatFails() throws Exception {
		Fund_Diagnose d = TestSupport.launch(TestSupport.intent(Fund_Diagnose.class));
		PullToRefreshListView lv = d.findViewById(R.id.activity_dorbenia_app_specialist_diagnose_listview);
		assertTrue(TestSupport.idleUntil(() -> TestSupport.rows(lv) == 2, 5000));
		try {
			TestSupport.stub("get_question_list.ashx", null);
			lv.setRefreshing(false); // a pull, as the list reports it to its screen
			d.onRefresh(lv);
			assertTrue(TestSupport.idleUntil(() -> !lv.isRefreshing(), 5000));
			assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
			TestSupport.stub("get_question_list.ashx", "{}"); // no data array
			lv.setRefreshing(false);
			d.onRefresh(lv);
			assertTrue(TestSupport.idleUntil(() -> !lv.isRefreshing(), 5000));
			// The empty answer leaves the earlier rows in place rather than clearing the list.
			assertEquals(2, TestSupport.rows(lv));
		} finally {
			// Cleared in finally so that a failed check does not stub later requests.
			TestSupport.stub(null, null);
		}
	}
}
