/*
 * Completes a WeChat login: the WeChat SDK delivers the authorization response here, and a success
 * starts a chain of four asynchronous GETs, each launched from the previous one's success
 * callback. The chain swaps the code for an access token and openid, fetches the user info for its
 * unionid, looks up the app account by that unionid, and logs in with the returned account name.
 * The login response is saved to SharedPreferences before LoginedMain opens. State is shared
 * through Login_UI's static fields (the api, the load progress view, isremenber, type and the
 * login activity); most failure paths hide Login_UI.load.
 */
package com.dorbenia.app.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dorbenia.app.R;
import com.dorbenia.app.activity.Login_UI;
import com.dorbenia.app.activity.LoginedMain;
import com.dorbenia.app.activity.MyApplication;
import com.dorbenia.app.util.Tools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	/**
	 * Name of the private SharedPreferences file that login writes the session fields into.
	 */
	private static final String SHAREDPREFERENCES_NAME = "my_pref";
	private Context context;
	/**
	 * Replaced by the login response body before it is read; the initial value is never used.
	 */
	private String data="失败";
	private SharedPreferences save;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		save = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		// If no API instance exists yet, one is created and registered here so that handleIntent
		// below has an instance to call.
		if (Login_UI.api == null) {
			Login_UI.api = WXAPIFactory.createWXAPI(this, "WX_APP_ID", true);
			Login_UI.api.registerApp("WX_APP_ID");
		}
		Login_UI.api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new delivery, so handleIntent processes this
		// response and not the one from onCreate.
		setIntent(intent);
		Login_UI.api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
	}

	@Override
	public void onResp(BaseResp baseResp) {
		Log.e("DATA",baseResp.errCode+"");
		// Only ERR_OK continues the login; any other code, such as a cancel or a denial, hides the
		// loader and closes this activity.
		switch (baseResp.errCode) {

		case BaseResp.ErrCode.ERR_OK:
			try {// 授权成功
				// If the response is not a SendAuth.Resp, the cast throws and the catch below
				// finishes the activity.
				SendAuth.Resp resp = ((SendAuth.Resp) baseResp);
				String code = resp.code;
				if (code != null) {
					// Exchanges the one-time authorization code at WeChat's OAuth endpoint for an
					// access token and openid.
					getToken("https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code="
							+ code + "&grant_type=authorization_code");
				}

			} catch (Exception e) {
				e.printStackTrace();
				this.finish();
			}

			break;
		default:
			Login_UI.load.setVisibility(View.GONE);
			this.finish();
			break;
		}
	}

	/**
	 * 获取openID accessToken值用于后期操作
	 * 
	 * @param path
	 *            请求地址
	 */
	public void getToken(String path) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(path, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Decoded with the platform default charset.
				String responseText = new String(responseBody);

				try {
					// An error body without access_token or openid makes getString throw, which
					// leads to the toast, the hidden loader and finish.
					JSONObject bean = new JSONObject(responseText);
					String reqUrl = "https://api.weixin.qq.com/sns/userinfo?access_token="
							+ bean.getString("access_token")
							+ "&openid="
							+ bean.getString("openid");

					getInfo(reqUrl);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "微信登录失败请重试",
							Toast.LENGTH_SHORT).show();
					Login_UI.load.setVisibility(View.GONE);
					WXEntryActivity.this.finish();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
				Login_UI.load.setVisibility(View.GONE);
				WXEntryActivity.this.finish();
			}
		});
	}

	public void getInfo(String path) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(path, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String responseText = new String(responseBody);
				// Cheap filter: a body without "nickname" is treated as a failed user-info call
				// and is never parsed.
				if (responseText.contains("nickname")) {
					try {
						JSONObject personInfor = new JSONObject(responseText);
						// The value is discarded; the call only throws if nickname is not a
						// top-level key.
						personInfor.getString("nickname");
						// The unionid, not the openid, is what is sent to the account lookup as
						// openId.
						String openId = personInfor.getString("unionid");
						otherLogingetInfo(openId, "wx");
						// This activity finishes while the lookup request is still pending; its
						// callbacks, and the login chain after them, still run with this activity
						// as their context.
						WXEntryActivity.this.finish();
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "登录异常,请稍后重试",
								Toast.LENGTH_SHORT).show();
						Login_UI.load.setVisibility(View.GONE);
						WXEntryActivity.this.finish();
					}
				}else{
					Toast.makeText(context, "登录异常,请稍后重试",
							Toast.LENGTH_SHORT).show();
					Login_UI.load.setVisibility(View.GONE);
					WXEntryActivity.this.finish();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
				Login_UI.load.setVisibility(View.GONE);
				WXEntryActivity.this.finish();
			}
		});
	}
	private void otherLogingetInfo(String openId, String source) {
		AsyncHttpClient client = new AsyncHttpClient();
		String path = "https://wap2.fundportal.example/WebService/jsondata/reguserbywxorqq.aspx?"
				+ "openid=" + openId + "&ftype=" + source ;
		Log.e("data", "url:" + path);
		client.get(path, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String loginText = new String(responseBody);
				// An empty body counts as no matching account and shows the wrong-credentials
				// toast.
				if (loginText != null && !"".equals(loginText)) {
					Intent intent = new Intent(context,
							LoginedMain.class);
					intent.addCategory(Intent.CATEGORY_HOME);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						JSONObject object = new JSONObject(loginText);
						// The account name is taken from the first element of the "data" array; a
						// missing or empty array throws, and the catch hides the loader without a
						// toast.
						String acount = object.getJSONArray("data")
								.getJSONObject(0).getString("loginname");
						login(acount);
					} catch (Exception e) {
						Login_UI.load.setVisibility(View.GONE);
						e.printStackTrace();
					}
				} else {
					Toast.makeText(context,
							"用户名或密码错误", Toast.LENGTH_SHORT)
							.show();
					Login_UI.load.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				Login_UI.load.setVisibility(View.GONE);
				Toast.makeText(context,
						"登录失败或当前网络有问题", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}
	public void login(final String acount) {
		AsyncHttpClient client = new AsyncHttpClient();
		// Logs in with the looked-up account name and a fixed password, which is the same value
		// saved as "password" when remembering.
		String path = "https://wap2.fundportal.example/WebService/JsonData/UserLogin.aspx?"
				+ "user_name=" + acount + "&user_pwd=123456";
		 Log.e("OK",path);
		client.get(path, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				data = new String(responseBody);
				if (data != null && !"".equals(data)) {
					intent = new Intent(WXEntryActivity.this,
							LoginedMain.class);
					intent.addCategory(Intent.CATEGORY_HOME);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					String id;
					try {
						JSONObject json = new JSONObject(data);
						// id and encryptId are both read from "encryptId", so the id, tempid and
						// encryptId preferences always hold the same value.
						id = json.getJSONArray("data").getJSONObject(0)
								.getString("encryptId");
						String bankName = json.getJSONArray("data")
								.getJSONObject(0).getString("bankName");
						String encryptId = json.getJSONArray("data")
								.getJSONObject(0).getString("encryptId");
						String bankID = json.getJSONArray("data").getJSONObject(0)
								.getString("bankID");
						String Account_Id = json.getJSONArray("data")
								.getJSONObject(0).getString("Account_Id");
						String GameUserName = json.getJSONArray("data")
								.getJSONObject(0).getString("GameUserName");
						String GameUrl = json.getJSONArray("data")
								.getJSONObject(0).getString("GameUrl");
						String EnterImgUrl = json.getJSONArray("data")
								.getJSONObject(0).getString("EnterImgUrl");
						SharedPreferences.Editor editor = save.edit();
						// When remembering, id, bankName and the password are stored; otherwise
						// only the password is cleared, and any id or bankName saved earlier stays
						// in the file.
						if(Login_UI.isremenber){
							editor.putString("id", id);
							editor.putString("bankName", bankName);
							editor.putString("password", "123456");
						}else{
							editor.putString("password", "");
						}
						editor.putString("acount", acount);
						editor.putBoolean("isremember", Login_UI.isremenber);
						editor.putString("tempid", id);
						editor.putString("tempbankName", bankName);
						editor.putString("encryptId", encryptId);
						editor.putString("bankID", bankID);
						editor.putString("Account_Id", Account_Id);
						editor.putString("GameUserName", GameUserName);
						editor.putString("GameUrl", GameUrl);
						editor.putString("EnterImgUrl", EnterImgUrl);
						// commit writes synchronously, so every value is saved before postData
						// runs and LoginedMain starts.
						editor.commit();
						Tools.postData(WXEntryActivity.this);
						// If the application holds an activity reference, that activity is
						// finished so it does not stay underneath LoginedMain.
						Activity aty = ((MyApplication) WXEntryActivity.this
								.getApplication()).getActivity();
						if (aty != null) {
							aty.finish();
						}
						// LoginedMain receives login=true and Login_UI.type as "state".
						intent.putExtra("login", true);
						intent.putExtra("state", Login_UI.type);
						startActivity(intent);
						WXEntryActivity.this.overridePendingTransition(R.anim.in, R.anim.out);
						WXEntryActivity.this.finish();
						// The login screen is also closed, so no login activity is left behind
						// LoginedMain.
						Login_UI.activity.finish();
						Login_UI.load.setVisibility(View.GONE);
					} catch (Exception e) {
						Login_UI.load.setVisibility(View.GONE);
						e.printStackTrace();
					}
				} else {
					Toast.makeText(WXEntryActivity.this,
							"用户名或密码错误", Toast.LENGTH_SHORT)
							.show();
					Login_UI.load.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				Toast.makeText(WXEntryActivity.this,
						"登录失败或当前网络有问题", Toast.LENGTH_SHORT)
						.show();
				Login_UI.load.setVisibility(View.GONE);
			}
		});
	}
}
