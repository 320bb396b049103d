/*
 * Static helpers over the "my_pref" preferences and the network. The login getters read keys such
 * as tempid, which LoginedMain.exit clears, and isunlogin is true whenever tempid is empty. Other
 * helpers format numbers and dates, set up WebViews, sync funds through FundDAO, post device data
 * and fetch the market index text used by myService. The AsyncHttpClient helpers return at once
 * and finish in callbacks; doHttpGet blocks, so it has to run off the main thread.
 */
package com.dorbenia.app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dorbenia.app.DBOperation.FundDAO;
import com.dorbenia.app.Dorbenia_App_Login;
import com.dorbenia.app.Interface.CallJavascript;
import com.dorbenia.app.bean.Newfund;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * 公共工具：登录信息、格式化、网页初始化和基金列表同步。
 */
public class Tools {

	private static final String SHAREDPREFERENCES_NAME = "my_pref";
	private static final String FUND_LIST_URL = "http://wap2.fundsite.example/WebService/JsonData/GetFundList.aspx?maxID=";
	private static final String MARKET_INDEX_URL = "http://wap2.fundsite.example/WebService/JsonData/GetMarketIndex.aspx";
	private static final String DEVICE_INFO_URL = "http://wap2.fundsite.example/WebService/JsonData/PostDeviceInfo.aspx";

	private static SharedPreferences pref(Context context) {
		// The platform caches preferences by name, so fetching them on each call doesn't reload
		// the file.
		return context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/** 本次登录的用户id，未登录时为空串 */
	public static String getUserId(Context context) {
		return pref(context).getString("tempid", "");
	}

	public static String getencryptId(Context context) {
		return pref(context).getString("encryptId", "");
	}

	public static boolean isunlogin(Context context) {
		// An empty tempid, including a missing key, means not logged in.
		return "".equals(getUserId(context));
	}

	public static String bankID(Context context) {
		return pref(context).getString("bankID", "");
	}

	public static String getBankName(Context context) {
		return pref(context).getString("tempbankName", "");
	}

	/** 其他推荐标签的标题 */
	public static String getTitle(Context context) {
		// Returns the default until saveTitle stores another title.
		return pref(context).getString("title", "其他推荐");
	}

	public static void saveTitle(Context context, String title) {
		pref(context).edit().putString("title", title).commit();
	}

	/** 模拟大赛：账户id、用户名、地址 */
	public static String[] getGameInfo(Context context) {
		SharedPreferences sp = pref(context);
		// Missing keys come back as empty strings, so all three entries are non-null and always in
		// the same order.
		return new String[] { sp.getString("Account_Id", ""), sp.getString("GameUserName", ""),
				sp.getString("GameUrl", "") };
	}

	/**
	 * 打开网页；haveInterface 时加入 JS 接口 openFundListner，页面第一次加载完后执行 initFunction。
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	public static void initWeb(Activity activity, WebView webView, String url,
			final String initFunction, boolean haveInterface) {
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setDomStorageEnabled(true);
		setting.setAllowFileAccess(true);
		if (haveInterface) {
			webView.addJavascriptInterface(new CallJavascript(activity), "openFundListner");
		}
		webView.setWebViewClient(new WebViewClient() {
			// A flag per WebViewClient: initFunction runs after the first finished page only, not
			// after later navigations or reloads.
			private boolean loaded = false;

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// A null initFunction skips this step. Otherwise it goes through loadUrl, so a
				// javascript: string runs in the loaded page.
				if (!loaded && initFunction != null) {
					loaded = true;
					view.loadUrl(initFunction);
				}
			}
		});
		webView.loadUrl(url);
	}

	/** 登录后上报设备信息（推送id、位置、系统版本） */
	public static void postData(Context context) {
		SharedPreferences sp = pref(context);
		RequestParams params = new RequestParams();
		params.put("user_id", getUserId(context));
		params.put("cid", sp.getString("cid", ""));
		params.put("province", sp.getString("province", ""));
		params.put("city", sp.getString("city", ""));
		params.put("district", sp.getString("district", ""));
		params.put("version", sp.getString("version", ""));
		// The default handler does not read the response.
		new AsyncHttpClient().get(DEVICE_INFO_URL, params, new JsonHttpResponseHandler());
	}

	/** 2016-05-12 00:00:00 → 2016-05-12 */
	public static String formatDate(String date) {
		if (date == null)
			return "";
		// Slashes become dashes, and everything past the first 10 characters is cut; the result
		// has the yyyy-MM-dd shape only when month and day are zero-padded.
		date = date.replace('/', '-');
		return date.length() > 10 ? date.substring(0, 10) : date;
	}

	/** 保留两位小数，不是数字时原样返回 */
	public static String formatData(String data) {
		return format(data, "0.00");
	}

	/** 保留四位小数（净值） */
	public static String formatData2(String data) {
		return format(data, "0.0000");
	}

	private static String format(String data, String pattern) {
		try {
			// "3.14159" with "0.00" gives "3.14", and "12" gives "12.00". Non-numeric input and
			// null both land in the catch and come back unchanged.
			return new DecimalFormat(pattern).format(Double.parseDouble(data));
		} catch (Exception e) {
			return data;
		}
	}

	/** 同步本地没有的基金（ID 大于本地最大 ID 的） */
	public static void addData(final FundDAO dao) {
		String maxID = dao.getMaxID();
		// A null maximum ID is sent as "0".
		new AsyncHttpClient().get(FUND_LIST_URL + (maxID == null ? "0" : maxID),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						try {
							// A response without a data array is logged and otherwise ignored, so
							// nothing is added.
							dao.addData(response.getJSONArray("data"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null manager and no active network both count as offline.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns an empty string when the package lookup fails.
			return "";
		}
	}

	public static void setImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView);
	}

	public static Newfund analyticalNewfundJson(JSONObject json) {
		Newfund newfund = new Newfund();
		newfund.f_name = json.optString("f_name");
		newfund.f_jysdm = json.optString("f_jysdm");
		newfund.f_bank = json.optString("f_bank");
		newfund.f_mana = json.optString("f_mana");
		newfund.f_startdate = json.optString("f_startdate");
		newfund.f_enddate = json.optString("f_enddate");
		newfund.f_type = json.optString("f_type");
		newfund.ROWSTAT = json.optString("ROWSTAT");
		// The optString fields get an empty string for missing keys; optInt gives 0 for a present
		// value that isn't a number.
		newfund.f_tjxj = json.has("f_tjxj") ? json.optInt("f_tjxj") : null;
		return newfund;
	}

	public static int screenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static boolean checkColumnExist(SQLiteDatabase db, String tableName, String columnName) {
		Cursor cursor = null;
		try {
			// limit 0 returns no rows but still carries the column names, so the schema can be
			// checked without reading any data; a missing table throws and yields false.
			cursor = db.rawQuery("select * from " + tableName + " limit 0", null);
			return cursor.getColumnIndex(columnName) != -1;
		} catch (Exception e) {
			return false;
		} finally {
			// The cursor is closed on every path, including the early return.
			if (cursor != null)
				cursor.close();
		}
	}

	/** 大盘指数：名称,点位,涨跌,涨跌幅;…（在子线程里调用），失败时返回 null */
	public static String doHttpGet(Context context) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(MARKET_INDEX_URL).openConnection();
			// Both waits are limited to 5000 ms, so an unreachable server ends in the catch
			// instead of holding myService's polling thread indefinitely.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			// The body is decoded as UTF-8. Any exception, including the one getInputStream throws
			// for an error status, returns null, and myService skips the broadcast for that round.
			return new String(Dorbenia_App_Login.readStream(conn.getInputStream()), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
