/*
 * Exercises the fund search screen: lookup by code, alternative code, pinyin initials or name, a
 * paged result list, a remembered history, manager lookup on the server, and a picker mode that
 * returns the chosen fund to the calling page. Every test calls fundDb() before launching the
 * screen. Searches are driven by setting the search field's text, and results are read from the
 * pull-to-refresh list through the shared helpers. Manager replies are checked to land only on the
 * query and mode still current when they arrive, and the custom number keyboard to type into the
 * code field and hand its text to the system-keyboard field.
 */
package com.dorbenia.app.funds;

import static com.dorbenia.app.TestSupport.*;
import static com.dorbenia.app.funds.FundsSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.dorbenia.app.R;
import com.dorbenia.app.TestSupport;
import com.dorbenia.app.activity.FundSearch;
import com.dorbenia.app.webview.Fund_BaseInfo;
import com.dorbenia.app.webview.MenuWebView;
import com.dorbenia.app.webview.PublicWebView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FundSearchTest {

	@Test
	public void searchesByCodePinyinOrNameThenOpensAndRemembersTheFund() {
		fundDb();
		FundSearch s = TestSupport.launch(TestSupport.intent(FundSearch.class));
		PullToRefreshListView lv = (PullToRefreshListView) s.findViewById(R.id.lv);
		EditText et = (EditText) s.findViewById(R.id.et);
		// the bundled database holds funds 1-8 (恒远, 青禾); the rest, the 8 北辰 ones too, arrive from the server's fund list when the screen opens
		assertTrue(idle(() -> {
			et.setText("北辰");
			return rows(lv) == 8;
		}));
		assertEquals("北辰蓝筹混合", cell(lv, 0, R.id.FNAME));
		// A code prefix matches every code starting with it, here seven, in ascending order.
		et.setText("2701");
		assertEquals("270101 270102 270103 270104 270111 270112 270115", codes(lv, R.id.fjysdm));
		// 270113 is not among the listed codes, yet it finds 270103.
		et.setText("270113"); // the alternative code
		assertEquals("270103", codes(lv, R.id.fjysdm));
		et.setText("qhjz"); // pinyin initials
		assertEquals("270101", codes(lv, R.id.fjysdm));
		et.setText("北辰");
		click(lv, 0);
		Intent detail = started(s);
		assertOpens(Fund_BaseInfo.class, detail);
		assertEquals("519801", detail.getStringExtra("f_jysdm"));
		assertEquals("北辰蓝筹混合", detail.getStringExtra("f_name"));

		// the next search starts from the history, newest first, until it is cleared
		et.setText("160502");
		click(lv, 0);
		FundSearch again = TestSupport.launch(TestSupport.intent(FundSearch.class));
		PullToRefreshListView lv2 = (PullToRefreshListView) again.findViewById(R.id.lv);
		assertEquals("160502 519801", codes(lv2, R.id.fjysdm));
		// The clear button shows only while there is history; clearing empties the list and hides
		// the button.
		View clear = again.findViewById(R.id.clear);
		assertEquals(View.VISIBLE, clear.getVisibility());
		clear.performClick();
		assertEquals(0, rows(lv2));
		assertEquals(View.GONE, clear.getVisibility());
	}

	@Test
	public void fundsShowFifteenAPageAndTheNextFifteenOnAPullAtTheEnd() {
		fundDb();
		FundSearch s = TestSupport.launch(TestSupport.intent(FundSearch.class));
		PullToRefreshListView lv = (PullToRefreshListView) s.findViewById(R.id.lv);
		EditText et = (EditText) s.findViewById(R.id.et);
		// every code holds a 1: the 8 bundled funds at first, the first 15 of all 22 once the fund list is synced
		assertTrue(idle(() -> {
			et.setText("1");
			return rows(lv) == 15;
		}));
		assertEquals("519801", cell(lv, 14, R.id.fjysdm));
		// Rows are counted right after the pull with no idle, so the added rows must be there as
		// soon as the pull returns.
		pullUp(lv);
		assertEquals(22, rows(lv));
		assertEquals("519802", cell(lv, 15, R.id.fjysdm));
		assertEquals("519814", lastShown(lv, R.id.fjysdm));
		// A second pull at the end adds nothing and keeps 22 rows.
		pullUp(lv); // nothing past the end
		assertEquals(22, rows(lv));
	}

	@Test
	public void searchesManagersOnTheServerAndKeepsTheirHistory() {
		fundDb();
		FundSearch s = TestSupport.launch(TestSupport.intent(FundSearch.class));
		PullToRefreshListView lv = (PullToRefreshListView) s.findViewById(R.id.lv);
		((RadioButton) s.findViewById(R.id.jjjl)).performClick();
		// Switching to managers retitles the screen and swaps the custom-keyboard field et for
		// et1.
		assertEquals("基金经理搜索", text(s, R.id.title));
		EditText et1 = (EditText) s.findViewById(R.id.et1);
		assertEquals(View.VISIBLE, et1.getVisibility()); // managers are typed on the system keyboard
		assertEquals(View.GONE, s.findViewById(R.id.et).getVisibility());
		et1.setText("wx");
		// Manager matches come from the server, so the row is awaited with idle rather than read
		// at once.
		assertTrue(idle(() -> rows(lv) == 1));
		assertEquals("王雪", cell(lv, 0, R.id.fjysdm));
		// The manager page gets name 112 and the manager id 30002.
		click(lv, 0);
		Intent page = started(s);
		assertOpens(PublicWebView.class, page);
		assertEquals(112, page.getIntExtra("name", 0));
		assertEquals("30002", page.getStringExtra("manage"));
		// Emptying the field brings back the manager history, now holding 王雪; clearing it empties
		// the list.
		et1.setText("");
		assertEquals("王雪", cell(lv, 0, R.id.fjysdm));
		s.findViewById(R.id.clear).performClick();
		assertEquals(0, rows(lv));
	}

	@Test
	public void pickerModeHandsTheFundBackToThePage() {
		fundDb();
		// The compare page is MenuWebView opened with type 8 and interface true; its bridge's
		// openNewSearch starts the search for a result with request code 101.
		Intent i = TestSupport.intent(MenuWebView.class).putExtra("type", 8).putExtra("interface", true);
		Activity compare = TestSupport.launch(i);
		bridge(compare).openNewSearch("Fname");
		ShadowActivity.IntentForResult req = shadowOf(compare).getNextStartedActivityForResult();
		assertEquals(101, req.requestCode);
		FundSearch s = TestSupport.launch(req.intent);
		assertEquals("定投分析", text(s, R.id.title));
		// In picker mode the fund and manager switch is hidden.
		assertEquals(View.GONE, s.findViewById(R.id.radioGroup).getVisibility());
		PullToRefreshListView lv = (PullToRefreshListView) s.findViewById(R.id.lv);
		((EditText) s.findViewById(R.id.et)).setText("160503");
		click(lv, 0);
		// A click finishes the screen with RESULT_OK, echoing the id given to openNewSearch along
		// with the fund's code and name.
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		Intent back = shadowOf(s).getResultIntent();
		assertEquals("Fname", back.getStringExtra("id"));
		assertEquals("160503", back.getStringExtra("f_jysdm"));
		assertEquals("恒远沪深300指数", back.getStringExtra("f_name"));
	}

	@Test
	public void managerRepliesLandOnlyOnTheQueryAndModeTheyAnswer() {
		fundDb();
		FundSearch s = TestSupport.launch(TestSupport.intent(FundSearch.class));
		PullToRefreshListView lv = (PullToRefreshListView) s.findViewById(R.id.lv);
		RadioButton jj = (RadioButton) s.findViewById(R.id.jj), jjjl = (RadioButton) s.findViewById(R.id.jjjl);
		EditText et1 = (EditText) s.findViewById(R.id.et1);
		jjjl.performClick();
		et1.setText("wx");
		// After a switch back to funds before the manager reply, no row appears within 2000 of
		// idling, so the late reply is dropped.
		jj.performClick(); // back to funds before the managers come: the fund history (empty) stays
		assertFalse(TestSupport.idleUntil(() -> rows(lv) > 0, 2000));
		jjjl.performClick();
		et1.setText("w");
		// Only one row for "wx" ever shows; the reply for "w" must not be added on top, which a
		// further 2000 of idling checks.
		et1.setText("wx"); // the answer to "w" comes too late to count
		assertTrue(idle(() -> rows(lv) == 1));
		assertFalse(TestSupport.idleUntil(() -> rows(lv) > 1, 2000));
		assertEquals("王雪", cell(lv, 0, R.id.fjysdm));
		// after a pull-up for more managers, a switch to funds and back still shows the managers found
		pullUp(lv);
		assertTrue(idle(() -> !lv.isRefreshing()));
		jj.performClick();
		jjjl.performClick();
		et1.setText("wx");
		assertTrue(idle(() -> rows(lv) == 1));
		click(lv, 0);
		assertEquals("30002", started(s).getStringExtra("manage"));
	}

	@Test
	public void fundTableReadsUpToItsLimit() {
		fundDb();
		// getFunds stops at the given limit, 3 here from a table holding more.
		assertEquals(3, new com.dorbenia.app.DBOperation.FundDAO(org.robolectric.RuntimeEnvironment.getApplication()).getFunds(3).size());
	}

	/**
	 * getOnKeyboardActionListener is protected in KeyboardView, so it is called by reflection to
	 * press keys as the keyboard itself would.
	 */
	private static KeyboardView.OnKeyboardActionListener keys(KeyboardView kv) {
		return org.robolectric.util.ReflectionHelpers.callInstanceMethod(kv, "getOnKeyboardActionListener");
	}

	@Test
	public void customKeyboardTypesCodesAndSwitchesToTheSystemOne() {
		fundDb();
		FundSearch s = TestSupport.launch(TestSupport.intent(FundSearch.class));
		EditText et = (EditText) s.findViewById(R.id.et);
		KeyboardView kv = (KeyboardView) s.findViewById(R.id.keyboard_view);
		long t = SystemClock.uptimeMillis();
		// A touch on the code field brings up the custom keyboard rather than the system one.
		et.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(View.VISIBLE, kv.getVisibility());
		// Each key's primary code is the character itself, '5' being 53, so onKey types it into
		// et.
		for (char c : "5198".toCharArray())
			keys(kv).onKey(c, new int[] { c });
		PullToRefreshListView lv = (PullToRefreshListView) s.findViewById(R.id.lv);
		assertEquals("5198", et.getText().toString());
		// Setting the same text on each poll reruns the search until the synced list yields the
		// eight matching codes.
		assertTrue(idle(() -> {
			et.setText("5198");
			return rows(lv) == 8;
		}));
		// The mode-change key hides the custom keyboard, shows et1 and copies the typed code into
		// it.
		keys(kv).onKey(Keyboard.KEYCODE_MODE_CHANGE, new int[] { Keyboard.KEYCODE_MODE_CHANGE });
		EditText et1 = (EditText) s.findViewById(R.id.et1);
		assertEquals(View.GONE, kv.getVisibility());
		assertEquals(View.VISIBLE, et1.getVisibility());
		assertEquals("5198", et1.getText().toString());
		// et1 searches by name as well, listing 519802 first.
		et1.setText("北辰医疗");
		assertEquals("519802", cell(lv, 0, R.id.fjysdm));
	}
}
