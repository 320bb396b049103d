/*
 * Drives the settings screen, the push receiver, the notice page and the older guest home under
 * Robolectric, and checks their views, the saved preferences and the activities each one starts.
 * Most tests log in through TestSupport first, so the preferences and the application object carry
 * the user into every activity a test launches. Each click's started intent is read back before
 * the next click, so the order of steps matters. The guest-home tests relax the strict-mode VM
 * policy between onCreate and start. The empty-news test passes null to TestSupport.stub in a
 * finally block, which runs whatever the outcome.
 */
package com.dorbenia.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbenia.app.Dorbenia_App_Login;
import com.dorbenia.app.R;
import com.dorbenia.app.TestSupport;
import com.dorbenia.app.activity.AboutSoftware;
import com.dorbenia.app.activity.Login_UI;
import com.dorbenia.app.activity.LoginedMain;
import com.dorbenia.app.activity.MyApplication;
import com.dorbenia.app.activity.NotifyActivity;
import com.dorbenia.app.getui.PushDemoReceiver;
import com.dorbenia.app.util.Constant;
import com.dorbenia.app.webview.ProductDescribeWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** AboutSoftware (log out, push switch, QR code, version, help), the push receivers and NotifyActivity, the old guest home. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndPushTest {

	/**
	 * Checks the logged-in settings screen: the version label, the QR image loaded after launch,
	 * the push switch and the intents from the three buttons.
	 */
	@Test
	public void settingsShowVersionQrCodeAndSwitchPush() {
		TestSupport.login("zhangming", "zm123456");
		AboutSoftware about = TestSupport.launch(TestSupport.intent(AboutSoftware.class));
		assertEquals("当前版本1.0", ((TextView) about.findViewById(R.id.app_versioncode)).getText().toString());
		ImageView qr = about.findViewById(R.id.icon);
		// The QR image is set some time after launch, so the test keeps the first drawable and
		// waits up to 5000 ms for a different one, which must then be a bitmap.
		android.graphics.drawable.Drawable art = qr.getDrawable();
		TestSupport.idleUntil(() -> qr.getDrawable() != art, 5000);
		assertTrue(qr.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);

		CheckBox push = about.findViewById(R.id.info_note);
		// Push starts checked, and each click flips the "notice" preference. Each read uses the
		// default opposite to the expected value, so only a stored value can pass: false after the
		// first click, true after the second.
		assertTrue(push.isChecked());
		push.performClick();
		assertFalse(TestSupport.prefs().getBoolean("notice", true));
		push.performClick();
		assertTrue(TestSupport.prefs().getBoolean("notice", false));

		about.findViewById(R.id.product_describe).performClick();
		assertEquals(ProductDescribeWebView.class.getName(), TestSupport.nextStarted(about, 1000).getComponent().getClassName());
		about.findViewById(R.id.uppassword).performClick();
		// The change-password page gets 107 under "name" and the logged-in user's id under
		// "jmuserid". The profile button below sends 108 instead.
		Intent next = TestSupport.nextStarted(about, 1000);
		assertEquals(107, next.getIntExtra("name", 0));
		assertEquals("7F3A9C21D4E8B605", next.getStringExtra("jmuserid"));
		about.findViewById(R.id.upzl).performClick();
		assertEquals(108, TestSupport.nextStarted(about, 1000).getIntExtra("name", 0));
	}

	/**
	 * Logging out must finish both the home and the settings screen, blank the stored user ids and
	 * reopen the home, which then shows the guest layout.
	 */
	@Test
	public void logoutClearsTheUserAndReopensHomeForGuests() {
		TestSupport.login("zhangming", "zm123456");
		// Home is launched first so the test can see that the logout confirmation also finishes
		// it.
		LoginedMain home = TestSupport.launch(TestSupport.intent(LoginedMain.class));
		AboutSoftware about = TestSupport.launch(TestSupport.intent(AboutSoftware.class));
		about.findViewById(R.id.exit).performClick();
		// The exit button only asks first; the positive button of the latest dialog runs the
		// logout.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idleUntil(home::isFinishing, 2000);
		assertTrue(home.isFinishing());
		assertTrue(about.isFinishing());
		// The "x" defaults show that both keys are kept as empty strings rather than removed: a
		// removed key would return "x".
		assertEquals("", TestSupport.prefs().getString("tempid", "x"));
		assertEquals("", TestSupport.prefs().getString("id", "x"));
		assertEquals(LoginedMain.class.getName(), TestSupport.nextStarted(about, 1000).getComponent().getClassName());

		// With no user stored, a fresh settings screen hides both the exit and the change-password
		// buttons.
		AboutSoftware guest = TestSupport.launch(TestSupport.intent(AboutSoftware.class));
		assertEquals(View.GONE, guest.findViewById(R.id.exit).getVisibility());
		assertEquals(View.GONE, guest.findViewById(R.id.uppassword).getVisibility());
	}

	/** A pass-through message, as the push service hands it to the app's receiver. */
	private Intent push(String payload) {
		// Sends the broadcast explicitly to PushDemoReceiver with action 10001 and the JSON
		// payload as bytes, then polls up to 2000 ms for the activity it starts.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RuntimeEnvironment.getApplication(), PushDemoReceiver.class)
				.putExtra("action", 10001).putExtra("payload", payload.getBytes()));
		// A one-slot array, because the lambda below can only capture effectively final locals but
		// has to hand the polled intent back out.
		Intent[] found = new Intent[1];
		TestSupport.idleUntil(() -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 2000);
		return found[0];
	}

	@Test
	public void pushOpensTheNoticeWhenLoggedInAndLoginOtherwise() {
		// With no user logged in, a type "1" push opens the login page and passes the type on as
		// "f_type".
		Intent guest = push("{\"type\":\"1\",\"Title\":\"赚钱啦\",\"url\":\"\"}");
		assertEquals(Login_UI.class.getName(), guest.getComponent().getClassName());
		assertEquals("1", guest.getStringExtra("f_type"));

		TestSupport.login("zhangming", "zm123456");
		// Once logged in, a push with a type and a url opens NotifyActivity. The test launches
		// that intent to see the title and the page loaded from it.
		Intent notice = push("{\"type\":\"9\",\"Title\":\"基金公告\",\"url\":\"http://wap2.fundsite.example/notice/9.html\"}");
		assertEquals(NotifyActivity.class.getName(), notice.getComponent().getClassName());
		NotifyActivity page = TestSupport.launch(notice);
		assertEquals("基金公告", ((TextView) page.findViewById(R.id.title)).getText().toString());
		assertEquals("http://wap2.fundsite.example/notice/9.html",
				shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		MyApplication app = (MyApplication) page.getApplication();
		// The application counts open notice pages: 1 while this one is shown, 0 after back. Back
		// is called with a null view, as a click handler.
		assertEquals(1, app.getpagnum());
		page.back(null);
		assertTrue(page.isFinishing());
		assertEquals(0, app.getpagnum());
		// the only notice page open: back opens the home
		assertEquals(LoginedMain.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noticeListOpensOutsideLinksInTheBrowser() {
		TestSupport.login("zhangming", "zm123456");
		// With f_type "1" and an empty url, the page loads the bundled AccountNotice.html asset.
		NotifyActivity page = TestSupport.launch(TestSupport.intent(NotifyActivity.class).putExtra("f_type", "1").putExtra("url", ""));
		android.webkit.WebView w = page.findViewById(R.id.webView);
		String local = shadowOf(w).getLastLoadedUrl();
		assertEquals("file:///android_asset/AccountNotice.html", local);
		// True from shouldOverrideUrlLoading means the WebView does not navigate, so the last
		// loaded URL stays the asset and the link goes out as an ACTION_VIEW intent.
		assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "http://www.fundnews.example/a.html"));
		assertEquals(local, shadowOf(w).getLastLoadedUrl());
		Intent out = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("http://www.fundnews.example/a.html", out.getDataString());
	}

	@Test
	public void oldGuestHomeShowsNewsAndOffersANewerVersionOnce() throws Exception {
		// Constant.updata set to "Y" and an installed versionCode of 0 make the home offer an
		// update. It sets updata to "N" once it has offered, which the test checks.
		Constant.updata = "Y";
		android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(pm).getInternalMutablePackageInfo("com.dorbenia.app").versionCode = 0;
		// its onCreate sets a VM policy that ends the process on any leaked Closeable (exit 10): collect the earlier
		// tests' garbage first and lift the policy right after onCreate, so that the test run goes on
		System.gc();
		System.runFinalization();
		// Only create runs here, so the VM policy can be relaxed before start and resume.
		org.robolectric.android.controller.ActivityController<Dorbenia_App_Login> c =
				org.robolectric.Robolectric.buildActivity(Dorbenia_App_Login.class, TestSupport.intent(Dorbenia_App_Login.class)).create();
		android.os.StrictMode.setVmPolicy(android.os.StrictMode.VmPolicy.LAX);
		Dorbenia_App_Login guest = c.start().resume().visible().get();
		TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
		assertEquals("发现新版本 1.0，是否现在更新？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("N", Constant.updata);
		// The news text arrives some time after launch, so the test waits up to 5000 ms for the
		// intro view to fill. It then expects the application's getIsread flag to be true.
		TestSupport.idleUntil(() -> ((TextView) guest.findViewById(R.id.tv_intro)).length() > 0, 5000);
		assertEquals("六月市场回顾：震荡中的结构性机会", ((TextView) guest.findViewById(R.id.tv_intro)).getText().toString());
		assertTrue(((MyApplication) guest.getApplication()).getIsread());
		// login is called directly as a click handler with a null view and must open Login_UI.
		guest.login(null);
		assertEquals(Login_UI.class.getName(), TestSupport.nextStarted(guest, 1000).getComponent().getClassName());
	}

	@Test
	public void oldGuestHomeWithoutNewsStaysUp() throws Exception {
		System.gc(); // as above: the leaked-Closeable policy of its onCreate is lifted right after it
		System.runFinalization();
		try {
			// An empty data array for the article request checks that the home copes with no news
			// at all.
			TestSupport.stub("get_article.aspx", "{\"data\":[]}");
			org.robolectric.android.controller.ActivityController<Dorbenia_App_Login> c =
					org.robolectric.Robolectric.buildActivity(Dorbenia_App_Login.class, TestSupport.intent(Dorbenia_App_Login.class)).create();
			android.os.StrictMode.setVmPolicy(android.os.StrictMode.VmPolicy.LAX);
			Dorbenia_App_Login guest = c.start().resume().visible().get();
			// The condition is never true, so this waits the full 1000 ms.
			TestSupport.idleUntil(() -> false, 1000);
			// Advancing the looper 4 more seconds lets the carousel try its first turn over an
			// empty list. The intro must stay empty and the activity must not finish.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4)); // past the carousel's first turn
			assertEquals("", ((TextView) guest.findViewById(R.id.tv_intro)).getText().toString());
			assertFalse(guest.isFinishing());
		} finally {
			TestSupport.stub(null, null);
		}
	}

}
