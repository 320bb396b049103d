/*
 * Sends web-page shares to WeChat (chat or Moments) and QQ, and logs each share as an analytics
 * event through StatService. The constructor creates and registers the WeChat API handle in the
 * api field, and sendWebFriends, unregister, register and open all act on that one field.
 * sendWebFriends replaces the handle on every call. QQ sharing uses the Tencent instance and
 * Activity held in static fields of dialog_share, so those must be set before sendQQFriends runs.
 * onReq and onResp only turn WeChat callback codes into printed numbers.
 */
package com.dorbenia.app.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.dorbenia.app.R;
import com.dorbenia.app.dialog_share;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.net.URL;

public class share_all {

	private IWXAPI api;
	private static final int THUMB_SIZE = 150;
	private static final String SDCARD_ROOT = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	private static final int FILE_SELECT_CODE = 0;

	private static String fileName = "";
	private static share_all instance;
	Tencent mTencent;
	Context con;
	private String APP_ID = "YOUR_WX_APP_ID";
    
	public share_all(Context con) {
	
		// The static instance is overwritten by every construction, so it refers to the most
		// recently created object.
		instance = this;
		api = WXAPIFactory.createWXAPI(con, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");
		this.con = con;
	}

	/**
	 * Any exception here, such as a failed image download or a null webimgUrl, is caught below: a
	 * toast is shown and nothing is sent.
	 */
	public void sendWebFriends(String weburl,String webtitle,String webdesc,String webimgUrl,boolean webisSendToTimeline,
			Context context) {
		api = WXAPIFactory.createWXAPI(con, APP_ID);
		api.registerApp(APP_ID);

		WXWebpageObject webpage = new WXWebpageObject(); // 微信自带的网页类
		webpage.webpageUrl = weburl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = webtitle;
		msg.description = webdesc;
		try {
			// An empty image URL uses the bundled icon scaled to THUMB_SIZE (150x150). Otherwise
			// the image is downloaded on the calling thread and scaled to 100x100.
			if (webimgUrl.equals("")) {
				// 没有图片地址时使用应用内置图标
				context = context.getApplicationContext();
				Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.icbc);
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
						THUMB_SIZE, true);
				// Only the scaled copy is sent, so the full-size bitmap is released right away.
				bmp.recycle();
				msg.thumbData = com.dorbenia.app.wxapi.Util
						.bmpToByteArray(thumbBmp, true); // 缩略图
			} else {
				Bitmap bmp = BitmapFactory.decodeStream((new URL(webimgUrl))
						.openStream());
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100,
						true);
				bmp.recycle();
				msg.thumbData = com.dorbenia.app.wxapi.Util
						.bmpToByteArray(thumbBmp, true); // 缩略图
			}

			SendMessageToWX.Req req = new SendMessageToWX.Req();

			// Gives a tag such as "webpage" followed by the current millisecond count, so separate
			// requests get different transaction strings.
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			
			// The check compares the WeChat support level against a fixed threshold. Below it, a
			// toast is shown, but the request still goes out with the chat scene.
			if (api.getWXAppSupportAPI() >= 553779201) { // 判断微信版本号是否支持朋友圈分享
				if (webisSendToTimeline) {
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
				} else {
					req.scene = SendMessageToWX.Req.WXSceneSession;
				}
			} else { // 否则toast提示无法分享
				Toast.makeText(context.getApplicationContext(),
						"您的微信版本过低或未安装微信，无法分享", Toast.LENGTH_LONG).show();
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}

			api.sendReq(req);
			//分享统计
			 if(webisSendToTimeline){
			 	// Timeline shares are logged as event "2", chat shares as "3", and QQ shares as
			 	// "1".
			 	StatService.onEvent(con, "2", "Share", 1);
			 }else{
			 	StatService.onEvent(con, "3", "Share", 1);
			 }
		} catch (Exception e) {
			e.printStackTrace();
			// 缩略图取不到时没有发出分享，告诉用户
			Toast.makeText(context.getApplicationContext(), "网络异常，无法分享",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A null type gives the millisecond count alone.
	 */
	public String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	public void sendQQFriends(String weburl,String webtitle,String webdesc,String webimgUrl) {
		Bundle params = new Bundle();
		
		params.putString("imageUrl", webimgUrl);
		// 这条分享消息被好友点击后的跳转URL。
		params.putString("targetUrl", weburl);
		// 分享的标题。
		params.putString("title", webtitle);

		params.putString("summary", webdesc);

		
		// Needs dialog_share.m_Tencent and dialog_share.ActivityMain to be non-null, or this line
		// throws before the analytics event is logged.
		dialog_share.m_Tencent.shareToQQ(dialog_share.ActivityMain, params, qqShareListener);
		StatService.onEvent(con, "1", "Share", 1);
	}

	/**
	 * QQ回调监听
	 */
	IUiListener qqShareListener = new IUiListener() {
		// None of the three callbacks does anything, so the result of a QQ share is not acted on
		// here.
		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(Object response) {
		}

		@Override
		public void onError(UiError e) {
		}
	};
	
	
	
	public void unregister(){
		api.unregisterApp();
	}

	/**
	 * Replaces the handle with one built from the application context of dialog_share.ActivityMain
	 * and with signature checking off.
	 */
	public void register(String appId){
		api = WXAPIFactory.createWXAPI(dialog_share.ActivityMain.getApplicationContext(), appId, false);
		
		api.registerApp(appId);
	}

	
	public void open(){
		api.openWXApp();
	}
	
	/**
	 * Only request types 3 and 4 are recognised, and they are just printed.
	 */
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		case 3: // 微信请求获取消息
			System.out.println(3);
			break;
		case 4: // 微信请求显示消息
			System.out.println(4);
			break;
		default:
			break;
		}
	}

	/**
	 * The error code is mapped to 1 for OK, 2 for user cancel, 3 for auth denied and 4 for
	 * anything else. The result is only printed.
	 */
	public void onResp(BaseResp resp) {
		int result = 0;

		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = 1;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = 2;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = 3;
			break;
		default:
			result = 4;
			break;
		}
		System.out.println(result);
	}
	
}
