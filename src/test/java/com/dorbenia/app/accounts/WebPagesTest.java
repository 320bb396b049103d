/*
 * Tests the acc_list and funddetails web screens with one shared check. check launches a screen
 * and reads its title. It then watches the WebView's last loaded URL: the fixed start page on
 * opening, another page after the up button, and the start page again after the menu's refresh
 * item. It also checks that the menu's share item starts dialog_share with the current URL and the
 * screen title.
 */
package com.dorbenia.app.accounts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbenia.app.FundDetails.funddetails;
import com.dorbenia.app.R;
import com.dorbenia.app.TestSupport;
import com.dorbenia.app.account.acc_list;
import com.dorbenia.app.dialog_share;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** acc_list and funddetails: a fixed page, the up button, and the TitlePopup menu (refresh, share). */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	/**
	 * The ids are passed in because the two screens use different view ids for the same parts:
	 * title, web view, up button and menu button.
	 */
	private void check(Class<? extends Activity> cls, int title, int web, int up, int more, String name) {
		Activity screen = TestSupport.launch(TestSupport.intent(cls));
		assertEquals(name, ((TextView) screen.findViewById(title)).getText().toString());
		WebView page = (WebView) screen.findViewById(web);
		// The page loaded on opening; the share and refresh checks below expect this same URL.
		assertEquals("http://www.baidu.com", shadowOf(page).getLastLoadedUrl());
		screen.findViewById(up).performClick();
		// The up button loads another page, so the refresh check below can tell whether the start
		// page is loaded again.
		assertEquals("http://wap2.fundsite.example", shadowOf(page).getLastLoadedUrl());

		screen.findViewById(more).performClick();
		// The menu is the content of the latest popup window, read through the Robolectric
		// application shadow.
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(2, menu.getCount());
		// Position 1 is share; its intent must carry the start URL even though the up button has
		// since loaded another page.
		menu.performItemClick(null, 1, 1);
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(dialog_share.class.getName(), share.getComponent().getClassName());
		assertEquals("http://www.baidu.com", share.getStringExtra("url_message"));
		assertEquals(name, share.getStringExtra("url_Title"));
		// Position 0 is refresh; after it the web view is back on the start page.
		menu.performItemClick(null, 0, 0);
		assertEquals("http://www.baidu.com", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void accountPage() {
		check(acc_list.class, R.id.layout_acc_list_details_textView_titel, R.id.layout_acc_list_details_webView_show,
				R.id.layout_acc_list_details_imageBtn_up, R.id.layout_acc_list_details_imageBtn_more, "客户基金资产管理");
	}

	@Test
	public void fundPage() {
		check(funddetails.class, R.id.layout_funddetails_details_textView_titel,
				R.id.layout_funddetails_details_webView_show, R.id.layout_funddetails_details_imageBtn_up,
				R.id.layout_funddetails_details_imageBtn_more, "单支基金详情页");
	}
}
