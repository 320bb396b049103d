package com.dorbenia.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dorbenia.app.Interface.CallJavascript;
import com.dorbenia.app.R;
import com.dorbenia.app.TestSupport;
import com.dorbenia.app.activity.Login_UI;
import com.dorbenia.app.activity.LoginedMain;
import com.dorbenia.app.activity.Registered;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Login_UI: password login, remember/auto-login, register and forgotten password, QQ and WeChat login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * The type is echoed to the started home as its state, as the checks with 401, -123, 402, 403
	 * and 756 show.
	 */
	static Login_UI open(int type) {
		return TestSupport.launch(TestSupport.intent(Login_UI.class).putExtra("type", type));
	}

	/**
	 * Only sets the two fields; the caller clicks login.
	 */
	static void fill(Login_UI ui, String name, String pwd) {
		((EditText) ui.findViewById(R.id.et_acount)).setText(name);
		((EditText) ui.findViewById(R.id.et_password)).setText(pwd);
	}

	/** The home the splash opened before the login, as MyApplication knows it. */
	static LoginedMain oldHome() {
		// Launched before the login so the test can check that a successful login finishes it.
		return TestSupport.launch(TestSupport.intent(LoginedMain.class));
	}

	@Test
	public void emptyFieldOrWrongPasswordShowsItsMessage() {
		Login_UI ui = open(401);
		// A password of a single space is rejected as empty, with the toast shown at once and no
		// request.
		fill(ui, "zhangming", " ");
		ui.findViewById(R.id.login).performClick();
		assertEquals("账户或密码不能为空", ShadowToast.getTextOfLatestToast());

		fill(ui, "zhangming", "wrong");
		ui.findViewById(R.id.login).performClick();
		// The load view shows while the request runs and must be hidden again once the error toast
		// appears.
		assertEquals(View.VISIBLE, ui.findViewById(R.id.load).getVisibility());
		TestSupport.idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, ui.findViewById(R.id.load).getVisibility());
		assertFalse(ui.isFinishing());
	}

	@Test
	public void loginSavesTheUserAndOpensHomeOnTheAskedTab() {
		LoginedMain old = oldHome();
		Login_UI ui = open(401);
		fill(ui, "zhangming", "zm123456");
		ui.findViewById(R.id.login).performClick();
		Intent next = TestSupport.nextStarted(ui, 5000);
		assertEquals(LoginedMain.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("login", false));
		assertEquals(401, next.getIntExtra("state", 0));
		// A successful login finishes both the earlier home and the login screen.
		assertTrue(old.isFinishing());
		assertTrue(ui.isFinishing());
		SharedPreferences p = TestSupport.prefs();
		// With "remember password" on by default, id and tempid hold the same session id, and the
		// bank, account and user name are saved too.
		assertEquals("7F3A9C21D4E8B605", p.getString("id", ""));
		assertEquals("7F3A9C21D4E8B605", p.getString("tempid", ""));
		assertEquals("zm123456", p.getString("password", ""));
		assertEquals("101", p.getString("bankID", ""));
		assertEquals("800004", p.getString("Account_Id", ""));
		assertEquals("张明", p.getString("GameUserName", ""));

		// without "remember password" the session holds, but neither the id (auto-login) nor the password is kept
		p.edit().putString("id", "").commit();
		// -123 is an arbitrary type that must come back unchanged as the state.
		Login_UI again = open(-123);
		((CheckBox) again.findViewById(R.id.remember_password)).setChecked(false);
		fill(again, "lihua", "lh654321");
		again.findViewById(R.id.login).performClick();
		assertEquals(-123, TestSupport.nextStarted(again, 5000).getIntExtra("state", 0));
		assertEquals("", p.getString("id", ""));
		assertEquals("", p.getString("password", ""));
		assertEquals("B2D94E07A1C3F658", p.getString("tempid", ""));
		// isremember is stored as false, and the default true is passed so a missing key would
		// fail.
		assertFalse(p.getBoolean("isremember", true));
	}

	@Test
	public void splashAutoLoginUsesTheRememberedAccount() {
		// Seeds the remembered id, account and password that the splash extras point to.
		TestSupport.prefs().edit().putString("id", "7F3A9C21D4E8B605").putString("acount", "zhangming")
				.putString("password", "zm123456").commit();
		Login_UI ui = TestSupport.launch(TestSupport.intent(Login_UI.class).putExtra("isremember", true)
				.putExtra("id", "7F3A9C21D4E8B605").putExtra("splashy", true));
		// In auto-login mode info_note is hidden. The home starts without any click, and tempid
		// takes the remembered id.
		assertEquals(View.GONE, ui.findViewById(R.id.info_note).getVisibility());
		assertEquals("zhangming", ((TextView) ui.findViewById(R.id.et_acount)).getText().toString());
		Intent next = TestSupport.nextStarted(ui, 5000);
		assertEquals(LoginedMain.class.getName(), next.getComponent().getClassName());
		assertEquals("7F3A9C21D4E8B605", TestSupport.prefs().getString("tempid", ""));
	}

	@Test
	public void registerPageHandsTheNewAccountBackToLogIn() {
		Login_UI ui = open(402);
		ui.findViewById(R.id.register).performClick();
		// Register starts Registered for a result with request code 1234.
		org.robolectric.shadows.ShadowActivity.IntentForResult req = shadowOf(ui).getNextStartedActivityForResult();
		assertEquals(Registered.class.getName(), req.intent.getComponent().getClassName());
		assertEquals(1234, req.requestCode);
		// The same start is also queued as a plain start. Draining it leaves the home intent as
		// the next one read below.
		shadowOf(ui).getNextStartedActivity();
		Registered reg = TestSupport.launch(req.intent);
		assertEquals("用户注册", ((TextView) reg.findViewById(R.id.title)).getText().toString());
		assertEquals("https://cs.fundsite.example/user/app/input_code.aspx?sys=1",
				shadowOf((WebView) reg.findViewById(R.id.webView)).getLastLoadedUrl());

		// the page calls the JS bridge with the new account when registration is done
		new CallJavascript(reg).LoginInfo("zhangming", "zm123456");
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		assertTrue(reg.isFinishing());
		// Handing RESULT_OK back to the login fills the account field and logs in at once with the
		// original type 402.
		shadowOf(ui).receiveResult(req.intent, Activity.RESULT_OK, null);
		assertEquals("zhangming", ((TextView) ui.findViewById(R.id.et_acount)).getText().toString());
		Intent next = TestSupport.nextStarted(ui, 5000);
		assertEquals(LoginedMain.class.getName(), next.getComponent().getClassName());
		assertEquals(402, next.getIntExtra("state", 0));

		Login_UI other = open(0);
		// Forgotten password reuses Registered, with a different title and page URL.
		other.findViewById(R.id.forget_password).performClick();
		Registered forgot = TestSupport.launch(TestSupport.nextStarted(other, 1000));
		assertEquals("忘记密码", ((TextView) forgot.findViewById(R.id.title)).getText().toString());
		assertEquals("https://wap2.fundsite.example/user/forgetpassword.html",
				shadowOf((WebView) forgot.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void qqLoginRegistersTheOpenidAndLogsIn() {
		Login_UI ui = open(403);
		((CheckBox) ui.findViewById(R.id.otherlogin_head)).setChecked(true);
		assertEquals(View.VISIBLE, ui.findViewById(R.id.other_login_content).getVisibility());
		ui.qqlogin(null);
		Intent next = TestSupport.nextStarted(ui, 5000);
		assertEquals(LoginedMain.class.getName(), next.getComponent().getClassName());
		assertEquals(403, next.getIntExtra("state", 0));
		// A QQ sign-in is saved as an account prefixed "qq_", with a fixed placeholder password
		// and a 16-character tempid.
		assertTrue(TestSupport.prefs().getString("acount", ""), TestSupport.prefs().getString("acount", "").startsWith("qq_"));
		assertEquals("THIRD_PARTY_PASSWORD", TestSupport.prefs().getString("password", ""));
		assertEquals(16, TestSupport.prefs().getString("tempid", "").length());

		String account = TestSupport.prefs().getString("acount", ""); // the same QQ user again: the same account
		Login_UI again = open(403);
		again.qqlogin(null);
		assertEquals(LoginedMain.class.getName(), TestSupport.nextStarted(again, 5000).getComponent().getClassName());
		assertEquals(account, TestSupport.prefs().getString("acount", ""));
	}

	@Test
	public void weChatLoginGoesThroughWeChatsApiToHome() {
		Login_UI ui = open(756);
		ui.wxlogin(null);
		// The two reads split the two starts: the answer, launched next as the callback activity,
		// and the request addressed to the WeChat package.
		Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // started after the request
		assertEquals("com.tencent.mm", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getPackage());
		Activity wx = TestSupport.launch(answer);
		// The callback activity does its own requests, so up to 8000 ms are allowed for the home
		// to start.
		Intent next = TestSupport.nextStarted(wx, 8000);
		assertEquals(LoginedMain.class.getName(), next.getComponent().getClassName());
		assertEquals(756, next.getIntExtra("state", 0));
		// A WeChat account is saved with the prefix "wx_" and the password "123456". The original
		// login screen is finished with its load view hidden.
		assertTrue(TestSupport.prefs().getString("acount", "").startsWith("wx_"));
		assertEquals("123456", TestSupport.prefs().getString("password", ""));
		assertTrue(ui.isFinishing());
		assertEquals(View.GONE, ui.findViewById(R.id.load).getVisibility());
	}

	@Test
	public void passwordWithSignsReachesTheServerWhole() {
		Login_UI ui = open(401);
		// The wait accepts either outcome, so a login that succeeds fails the assertions below
		// instead of timing out. Cutting "zm123456&x" at the & would leave "zm123456", the real
		// password, and the login would succeed.
		fill(ui, "zhangming", "zm123456&x"); // not zhangming's password
		ui.findViewById(R.id.login).performClick();
		TestSupport.idleUntil(() -> ui.isFinishing() || "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(ui.isFinishing());
	}

	@Test
	public void weChatMissingOrABadUserInfoHidesTheLoadingView() throws Exception {
		Login_UI ui = open(756);
		// Every method of the proxy returns false, so the WeChat check fails. The real api is put
		// back right after the call.
		com.tencent.mm.sdk.openapi.IWXAPI wx = Login_UI.api;
		Login_UI.api = (com.tencent.mm.sdk.openapi.IWXAPI) java.lang.reflect.Proxy.newProxyInstance(wx.getClass().getClassLoader(),
				new Class<?>[] { com.tencent.mm.sdk.openapi.IWXAPI.class }, (p, m, a) -> false); // WeChat not installed
		ui.wxlogin(null);
		Login_UI.api = wx;
		assertEquals("请安装微信客户端之后再进行登录", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, ui.findViewById(R.id.load).getVisibility());

		ui.findViewById(R.id.load).setVisibility(View.VISIBLE); // a sign-in under way
		try {
			TestSupport.stub("userinfo", "{\"nickname\":\"微信用户\",\"openid\":\"o_1\"}"); // no unionid
			com.dorbenia.app.wxapi.WXEntryActivity entry = TestSupport.launch(TestSupport.intent(com.dorbenia.app.wxapi.WXEntryActivity.class));
			// getInfo is called directly with a token URL. The stubbed reply lacks unionid, so the
			// entry must finish, hide the login screen's load view and show the error toast.
			entry.getInfo("https://api.weixin.qq.com/userinfo?access_token=ACCESS_1&openid=o_1");
			TestSupport.idleUntil(entry::isFinishing, 5000);
			assertTrue(entry.isFinishing());
			assertEquals(View.GONE, ui.findViewById(R.id.load).getVisibility());
			assertEquals("登录异常,请稍后重试", ShadowToast.getTextOfLatestToast());
		} finally {
			TestSupport.stub(null, null);
		}
	}

}
