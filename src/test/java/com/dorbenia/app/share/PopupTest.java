/*
 * Exercises the app's popup menus under Robolectric. A screen is launched with the extras its
 * caller would send, and the action that shows the popup is invoked. The popup that Robolectric
 * last recorded is then inspected and its items clicked. Results are read from the activity
 * shadow's queue of started intents, which getNextStartedActivity consumes one at a time, so each
 * is checked right after the click that should start it.
 */
package com.dorbenia.app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorbenia.app.Dorbenia_App_Login;
import com.dorbenia.app.R;
import com.dorbenia.app.TestSupport;
import com.dorbenia.app.activity.MyRecommendOrMyAttention;
import com.dorbenia.app.information_details;
import com.dorbenia.app.webview.Fund_BaseInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorbenia.app.share_edit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The popup menus, each through one screen that opens it. */
@RunWith(RobolectricTestRunner.class)
public class PopupTest {

	/**
	 * Returns the popup most recently shown, so call it right after the action that opens the one
	 * under test.
	 */
	static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** An article opened from the news list (LoginFWFragment's extras). */
	static information_details article() {
		Intent it = TestSupport.intent(information_details.class);
		it.putExtra("url_message", "http://wap2.fundsite.example/Share_ArticleDet.asp?userid=0&a_id=12");
		it.putExtra("url_Title", "基金周报");
		it.putExtra("url_Sum", "本周市场回顾");
		// The extras set above are what the share check later expects to see passed through.
		return TestSupport.launch(it);
	}

	@Test
	public void menuShowsTheAskedItemsAndShareOpensShareEdit() {
		information_details page = article();
		// The clicked view is passed as null, and the menu still opens, as the next assertion
		// shows.
		page.moreFunctions(null);
		PopupWindow pop = latestPopup();
		assertTrue(pop.isShowing());
		View menu = pop.getContentView();
		assertEquals("首页\n刷新\n分享\n", TestSupport.texts(menu));
		// The dividers are checked along with the item texts, so a change in which items show is
		// caught.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.line1).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.line2).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.line3).getVisibility());

		menu.findViewById(R.id.share).performClick();
		// The share item closes the popup as well as starting share_edit.
		assertFalse(pop.isShowing());
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(share_edit.class.getName(), next.getComponent().getClassName());
		assertEquals("share", next.getStringExtra("Type"));
		assertEquals("http://wap2.fundsite.example/Share_ArticleDet.asp?userid=0&a_id=12", next.getStringExtra("url_message"));
		assertEquals("基金周报", next.getStringExtra("url_Title"));
		assertEquals("本周市场回顾", next.getStringExtra("url_Sum"));
	}

	@Test
	public void menuHomeLeavesForTheGuestHome() {
		information_details page = article();
		page.moreFunctions(null);
		latestPopup().getContentView().findViewById(R.id.home).performClick();
		assertEquals(Dorbenia_App_Login.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		// Home also finishes the article instead of leaving it on the back stack.
		assertTrue(page.isFinishing());
	}

	@Test
	public void rowChooserOpensFundDetailOrCloses() {
		TestSupport.login("zhangming", "zm123456");
		Intent it = TestSupport.intent(MyRecommendOrMyAttention.class);
		it.putExtra("recome", false);
		MyRecommendOrMyAttention list = TestSupport.launch(it);
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listview)).getRefreshableView();
		View[] row = new View[1];
		// Robolectric lays nothing out by itself, so each poll measures the list and lays it out
		// 4000 pixels tall to create rows. Only a row whose message view is visible counts. The
		// one-element array lets the lambda hand that row out, and the assignment returns true
		// because the row is non-null.
		assertTrue("a row with a client count", TestSupport.idleUntil(() -> {
			rows.measure(0, 0);
			rows.layout(0, 0, 480, 4000);
			for (int i = 0; i < rows.getChildCount(); i++)
				if (rows.getChildAt(i).findViewById(R.id.message) != null
						&& rows.getChildAt(i).findViewById(R.id.message).getVisibility() == View.VISIBLE)
					return (row[0] = rows.getChildAt(i)) != null;
			return false;
		}, 10000));
		String code = ((TextView) row[0].findViewById(R.id.f_jysdm)).getText().toString();
		// performItemClick takes the adapter position: for example, first visible position 1 and
		// child index 2 give 3.
		int pos = rows.getFirstVisiblePosition() + rows.indexOfChild(row[0]);

		rows.performItemClick(row[0], pos, 0);
		PopupWindow pop = latestPopup();
		assertTrue(pop.isShowing());
		// Cancel closes the popup and, as checked next, starts nothing.
		pop.getContentView().findViewById(R.id.cancel).performClick();
		assertFalse(pop.isShowing());
		assertNull(shadowOf(list).getNextStartedActivity());

		// The popup was closed by cancel, so the row is clicked again to reopen it.
		rows.performItemClick(row[0], pos, 0);
		latestPopup().getContentView().findViewById(R.id.fund_detail).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(Fund_BaseInfo.class.getName(), next.getComponent().getClassName());
		// The fund detail screen gets the code read from the row that was clicked.
		assertEquals(code, next.getStringExtra("f_jysdm"));
	}
}
