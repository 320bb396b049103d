/*
 * Follows a share from its start to the intent aimed at WeChat or QQ. A CallJavascript method run
 * on a bare host activity starts share_edit, and editFrom opens it. Tapping 分享 there, through
 * share, starts dialog_share with the final link. choose opens that dialog and taps a target, and
 * sentTo reads back the intent the SDK started toward that app's package. Several tests also
 * depend on the test server, for login, the stored link read by get, and the icon list, upload and
 * delete. Every helper takes intents off Robolectric's queues, so each step consumes what the step
 * before it started.
 */
package com.dorbenia.app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorbenia.app.R;
import com.dorbenia.app.TestSupport;
import com.dorbenia.app.dialog_share;
import com.dorbenia.app.Interface.CallJavascript;
import com.dorbenia.app.activity.Login_UI;
import com.dorbenia.app.share_edit;
import com.dorbenia.app.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** share_edit → dialog_share → share_all → the WeChat/QQ stand-ins, from the callers of each kind. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * icon_url is this prefix followed by the path in the second element of the chosen icon's tag.
	 */
	static final String SHARE_HOST = "http://wap2.fundshare.example/";
	static final String WECHAT = "com.tencent.mm";

	static final String UID = "7F3A9C21D4E8B605"; // the id the server gives zhangming (data/users.txt)

	/**
	 * A set-up plain Activity is enough to host CallJavascript calls; what they start is read from
	 * its shadow.
	 */
	static Activity jsHost() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The share_edit a JS call of the host page starts, opened. */
	static share_edit editFrom(Activity host) {
		// This consumes the host's next started intent, so each JS call needs its own editFrom, as
		// the alert-text test does.
		Intent it = shadowOf(host).getNextStartedActivity();
		assertEquals(share_edit.class.getName(), it.getComponent().getClassName());
		return TestSupport.launch(it);
	}

	static String text(share_edit edit) {
		return ((EditText) edit.findViewById(R.id.dialog_share_editText)).getText().toString();
	}

	/** Taps 分享 and returns the dialog_share intent it starts. */
	static Intent share(share_edit edit) {
		edit.findViewById(R.id.dialog_share_edit_layout_tv_share).performClick();
		// Waits up to 5 s, since the start can follow a server round trip, as with the stored
		// alert share whose link carries a ShareId.
		Intent it = TestSupport.nextStarted(edit, 5000);
		assertNotNull("no dialog_share started", it);
		assertEquals(dialog_share.class.getName(), it.getComponent().getClassName());
		// share_edit finishes itself once it hands over to dialog_share.
		assertTrue(edit.isFinishing());
		return it;
	}

	/** Opens dialog_share and taps one of llayout01/02/03. */
	static dialog_share choose(Intent it, int item) {
		dialog_share d = TestSupport.launch(it);
		d.findViewById(item).performClick();
		assertTrue(d.isFinishing());
		return d;
	}

	/** The intent the SDK started toward the app of that package (WeChat or QQ), the message in its extras. */
	static Intent sentTo(String app) {
		Intent it;
		// Drains the application's queue and skips intents for other packages. Those are lost, so
		// later calls only see newer intents, and an empty queue fails.
		while ((it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
			if (app.equals(it.getPackage()))
				return it;
		throw new AssertionError("nothing reached " + app);
	}

	static Bitmap thumb(Intent toWeChat) {
		byte[] data = toWeChat.getByteArrayExtra("thumbData");
		assertNotNull(data);
		// The SDK carries the thumbnail as encoded bytes under thumbData.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The "\A" delimiter makes the whole body one token; an empty body gives "".
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}

	@Test
	public void alertShareIsStoredThenSentToWeChatFriendByItsId() throws Exception {
		TestSupport.login("zhangming", "zm123456");
		Activity host = jsHost();
		new CallJavascript(host).openFundShare("王经理", "000001", "华夏成长", "12.5");
		share_edit edit = editFrom(host);
		String summary = "尊敬的王经理,您持有的基金华夏成长(000001)收益率已经达到12.5,请注意市场波动风险!";
		assertEquals(summary, text(edit));
		// The contact checkbox is only visible when logged in; the logged-out test expects it
		// GONE.
		assertEquals(View.VISIBLE, edit.findViewById(R.id.lxrxx).getVisibility());
		((android.widget.CheckBox) edit.findViewById(R.id.lxrxx)).setChecked(true);

		Intent it = share(edit);
		String link = it.getStringExtra("url_message");
		// Stored alert shares carry v=1 and a ShareId, while page URL shares only get v=0 and uid
		// appended.
		assertTrue(link, link.matches("http://wap2\\.fundshare\\.example/ShareById\\.asp\\?ShareId=\\w+&v=1&uid=" + UID));
		assertTrue("the server keeps the record", get(link).contains(summary));

		choose(it, R.id.llayout01);
		Intent wx = sentTo(WECHAT);
		// llayout01 sends to a WeChat chat, llayout02 to Moments and llayout03 to QQ.
		assertEquals(SendMessageToWX.Req.WXSceneSession, wx.getIntExtra("scene", -1));
		assertEquals("赚钱啦", wx.getStringExtra("title"));
		assertEquals(summary, wx.getStringExtra("description"));
		assertEquals(link, wx.getStringExtra("webpageUrl"));
		// the default icon (rd1 is checked) fetched from the server and scaled to 100x100
		Bitmap t = thumb(wx);
		assertEquals(100, t.getWidth());
		assertEquals(100, t.getHeight());
	}

	@Test
	public void everyAlertTypeBuildsItsText() {
		TestSupport.login("zhangming", "zm123456");
		Activity host = jsHost();
		CallJavascript js = new CallJavascript(host);
		js.openFundShareH("王经理", "000001", "华夏成长", "-8.1");
		// Each call is followed by its own editFrom, because each consumes one started intent.
		assertEquals("尊敬的王经理,您持有的基金华夏成长(000001)亏损率已经达到-8.1,请注意市场波动风险!", text(editFrom(host)));
		js.openFqlShare("华夏成长", "000001", "0.05元", "2016-05-06", "3");
		assertEquals("华夏成长(000001)基金2016-05-06分红0.05元,您有3个客户持有,请及时查阅!", text(editFrom(host)));
		js.openFqlShare("华夏成长", "000001", "0.05元", "2016-05-06", "0");
		// A client count of "0" drops the "您有N个客户持有" clause.
		assertEquals("华夏成长(000001)基金2016-05-06分红0.05元,请及时查阅!", text(editFrom(host)));
		js.openNoTouch("华夏成长", "000001", "2");
		assertEquals("华夏成长(000001),您有2个客户持有,收益波动偏大,请谨慎持有!", text(editFrom(host)));
		js.openNoTouch("华夏成长", "000001", "0");
		assertEquals("华夏成长(000001),收益波动偏大,请谨慎持有!", text(editFrom(host)));
		js.openHrlShare("华夏成长", "000001", "张三", "离任", "2016/05/06 00:00:00", "1");
		// The date "2016/05/06 00:00:00" is shown as 2016-05-06: the slashes become dashes and the
		// time is dropped.
		assertEquals("华夏成长(000001)基金,[张三]基金经理2016-05-06离任，您有1个客户持有该基金,请及时查阅!", text(editFrom(host)));
		js.openHrlShare("华夏成长", "000001", "张三", "上任", "2016/05/06", "0");
		assertEquals("华夏成长(000001)基金,[张三]基金经理2016-05-06上任,请及时查阅!", text(editFrom(host)));
		js.openFundTomakemoneyShareZH("李四", "1200.5", "8.2", "Tzh");
		assertEquals("尊敬的李四,您的总账户收益已经达到1200.5元(收益率8.2%),请注意市场波动风险!", text(editFrom(host)));
		js.openFundTomakemoneyShareZH("李四", "-300", "-2.1", "Hzh");
		// The "Tzh" and "Hzh" kinds build the same sentence; only the figures differ.
		assertEquals("尊敬的李四,您的总账户收益已经达到-300元(收益率-2.1%),请注意市场波动风险!", text(editFrom(host)));
	}

	@Test
	public void urlShareOfAWebPageGoesToMomentsWithVAndUid() {
		TestSupport.login("zhangming", "zm123456");
		Activity host = jsHost();
		String page = "http://wap.fundranking.example/Share_ListNav.asp?n=3&f_type=13";
		new CallJavascript(host).shareNavList(page, "收益排行", "这是最新收益排行数据");
		share_edit edit = editFrom(host);
		assertEquals("这是最新收益排行数据", text(edit));
		Intent it = share(edit);
		// The page URL already has a query, so v and uid are joined with "&".
		assertEquals(page + "&v=0&uid=" + UID, it.getStringExtra("url_message"));

		choose(it, R.id.llayout02);
		Intent wx = sentTo(WECHAT);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, wx.getIntExtra("scene", -1));
		assertEquals("收益排行", wx.getStringExtra("title"));
		assertEquals("这是最新收益排行数据", wx.getStringExtra("description"));
		assertEquals(page + "&v=0&uid=" + UID, wx.getStringExtra("webpageUrl"));
	}

	@Test
	public void directCallerWithoutIconSharesToQQAndWeChatWithBuiltInIcon() {
		// the extras Dorbenia_App_Fund_Det, acc_list and funddetails send: no icon_url
		Intent it = TestSupport.intent(dialog_share.class);
		it.putExtra("url_message", "http://wap2.fundapp.example/Share_TxFund.asp?f_jysdm=000001");
		it.putExtra("url_Title", "华夏成长");
		it.putExtra("url_Sum", "基金详情");
		// With no icon_url extra, QQ gets an empty imageUrl.
		choose(it, R.id.llayout03);
		Intent qq = sentTo("com.tencent.mobileqq");
		assertEquals("http://wap2.fundapp.example/Share_TxFund.asp?f_jysdm=000001", qq.getStringExtra("targetUrl"));
		assertEquals("华夏成长", qq.getStringExtra("title"));
		assertEquals("基金详情", qq.getStringExtra("summary"));
		assertEquals("", qq.getStringExtra("imageUrl"));

		// The same intent is reused, so both targets get the same extras.
		choose(it, R.id.llayout01);
		Intent wx = sentTo(WECHAT);
		assertEquals("华夏成长", wx.getStringExtra("title"));
		// The built-in icon comes out 150 wide, while fetched icons are scaled to 100.
		assertEquals(150, thumb(wx).getWidth());
	}

	@Test
	public void weChatAnswersAGuestWhoNeverOpenedTheLoginAndTheAnswerCloses() {
		Login_UI.api = null; // only Login_UI.onCreate made it
		Intent it = TestSupport.intent(dialog_share.class).putExtra("url_message", "http://wap2.fundapp.example/Share_TxFund.asp?f_jysdm=000001")
				.putExtra("url_Title", "华夏成长").putExtra("url_Sum", "基金详情");
		dialog_share d = choose(it, R.id.llayout01);
		Intent answer = TestSupport.nextStarted(d, 1000);
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		// WXEntryActivity finishes as soon as it is launched.
		assertTrue(TestSupport.launch(answer).isFinishing());
	}

	@Test
	public void loggedOutShareHidesIconAddAndContactAndSendsNoUid() {
		Activity host = jsHost();
		new CallJavascript(host).shareVoteRank("http://wap.fundsite.example/Share_ZtFund.asp?id=2", "主题基金", "看看");
		share_edit edit = editFrom(host);
		// Nobody is logged in, so the add button and contact box are hidden and the uid below is
		// empty.
		assertEquals(View.GONE, edit.findViewById(R.id.add).getVisibility());
		assertEquals(View.GONE, edit.findViewById(R.id.lxrxx).getVisibility());
		assertEquals("http://wap.fundsite.example/Share_ZtFund.asp?id=2&v=0&uid=", share(edit).getStringExtra("url_message"));
	}

	/** Icons that the server lists for the logged-in user once the screen has asked for them. */
	static share_edit iconsLoaded() {
		Activity host = jsHost();
		new CallJavascript(host).shareNavList("http://wap.fundranking.example/Share_ListNav.asp?n=3", "收益排行", "看看");
		share_edit edit = editFrom(host);
		RadioButton rd2 = edit.findViewById(R.id.rd2);
		// rd2 only becomes visible once the server's icon list has arrived, so this polls for up
		// to 10 s. Callers log in first, because this helper does not.
		assertTrue("bank icon listed", TestSupport.idleUntil(() -> rd2.getVisibility() == View.VISIBLE, 10000));
		return edit;
	}

	@Test
	public void bankIconReplacesTheDefaultOneAndIsPicked() {
		TestSupport.login("zhangming", "zm123456");
		share_edit edit = iconsLoaded();
		// Tags are {name, path}: the bank icon takes rd1, the default's place, and the other icon
		// goes to rd2.
		assertArrayEquals(new String[] { "bank_101", "ShareImg/bank/bank_101.png" },
				(String[]) edit.findViewById(R.id.rd1).getTag());
		assertArrayEquals(new String[] { "dorbenia", "/webservice/shareImg/dorbenia.jpg" },
				(String[]) edit.findViewById(R.id.rd2).getTag());
		((RadioButton) edit.findViewById(R.id.rd2)).setChecked(true);
		assertEquals(SHARE_HOST + "/webservice/shareImg/dorbenia.jpg", share(edit).getStringExtra("icon_url"));
	}

	@Test
	public void uploadedIconIsListedPickedSharedAndDeleted() {
		TestSupport.login("zhangming", "zm123456");
		share_edit edit = iconsLoaded();
		RadioGroup group = edit.findViewById(R.id.radioGroup);
		int before = group.getChildCount(); // rd1, rd2, add
		// 添加 → 拍照 → the camera's photo comes back
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The storage state was set to mounted just before this, so the camera option goes ahead.
		edit.findViewById(R.id.add).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.camera_camera).performClick();
		Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(32, 160, 64));
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// The new button goes in just before the add button, at index before - 1, and pushes add
		// to the end.
		RadioButton mine = (RadioButton) group.getChildAt(before - 1);
		assertEquals(before + 1, group.getChildCount());
		assertTrue(mine.isChecked());
		// The tag is only set when the server answers the upload, so this polls for it.
		assertTrue("upload answered", TestSupport.idleUntil(() -> mine.getTag() != null, 5000));
		String[] tag = (String[]) mine.getTag();

		// listed on the next visit
		share_edit again = iconsLoaded();
		// A fresh share_edit reloads the list, and the upload appears in the same slot with the
		// same tag.
		RadioGroup g2 = again.findViewById(R.id.radioGroup);
		assertEquals(before + 1, g2.getChildCount());
		assertArrayEquals(tag, (String[]) g2.getChildAt(before - 1).getTag());

		// picked: its picture is the share's thumbnail
		Intent it = share(edit);
		// This shares from the first screen, where the uploaded icon is still checked.
		assertEquals(SHARE_HOST + tag[1], it.getStringExtra("icon_url"));
		choose(it, R.id.llayout01);
		Bitmap t = thumb(sentTo(WECHAT));
		assertEquals(100, t.getWidth());
		// The photo was filled with green 160. The tolerance of 8 allows for scaling and
		// compression in the 100x100 thumbnail.
		assertEquals(160, Color.green(t.getPixel(50, 50)), 8);

		// long press → 删除
		g2.getChildAt(before - 1).performLongClick();
		// A long press on an uploaded icon shows the delete control.
		assertEquals(View.VISIBLE, again.findViewById(R.id.delete).getVisibility());
		TestSupport.click(again, "删除");
		assertEquals(before, g2.getChildCount());
		// Deleting the checked icon checks rd1 again.
		assertTrue(((RadioButton) again.findViewById(R.id.rd1)).isChecked());
		// The condition never holds, so this only waits 800 ms for the delete request to reach the
		// server.
		TestSupport.idleUntil(() -> false, 800); // the delete request reaches the server
		assertEquals(before, ((RadioGroup) iconsLoaded().findViewById(R.id.radioGroup)).getChildCount());
	}

	@Test
	public void picturesBeforeTheirUploadAndWithoutAFilePath() {
		TestSupport.login("zhangming", "zm123456");
		share_edit edit = iconsLoaded();
		RadioGroup group = edit.findViewById(R.id.radioGroup);
		int before = group.getChildCount();
		// 添加 → 相册: a provider that gives the picture but no file path
		edit.findViewById(R.id.add).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.camera_phone).performClick();
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		android.net.Uri uri = android.net.Uri.parse("content://com.example.pictures/1");
		// The content URI is given a stream but no file, so the picture must be read through the
		// resolver.
		shadowOf(edit.getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream(png.toByteArray()));
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		assertEquals(before + 1, group.getChildCount());
		// The picked picture is added and checked straight away, before any upload answer.
		assertTrue(((RadioButton) group.getChildAt(before - 1)).isChecked());
		// 分享 before its upload answered: the default icon goes with the share
		assertEquals(SHARE_HOST + "ShareImg/bank/bank_101.png", share(edit).getStringExtra("icon_url"));

		// an icon that cannot be fetched: nothing is sent, and the user is told
		Intent it = TestSupport.intent(dialog_share.class).putExtra("url_message", "http://wap2.fundapp.example/Share_TxFund.asp?f_jysdm=000001")
				.putExtra("url_Title", "华夏成长").putExtra("url_Sum", "基金详情").putExtra("icon_url", SHARE_HOST + "ShareImg/user/none.png");
		// Drains earlier intents, so none of them is taken for this dialog's outcome.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			; // what went before
		choose(it, R.id.llayout01);
		// The icon URL cannot be fetched, so the dialog shows this toast.
		assertEquals("网络异常，无法分享", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}
}
