/*
 * Shows a paged list of articles under four category tabs, fetching each page as JSON and turning
 * its rows into list items with thumbnails. Picking a tab resets the page counter and request URL,
 * then fetches page one. Pulling up at the end of the list asks for the next page only when the
 * previous reply held a full five rows. The response callback downloads each thumbnail, rebuilds
 * the per-page arrays and refills one shared row list, so the list and the arrays read by item
 * taps describe only the latest page. Tapping an item opens a details screen with the row's
 * shortened text and a link built from its ID.
 */
package com.dorbenia.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbenia.app.util_relistview.MyListView;
import com.dorbenia.app.view.LoadListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dorbenia_App_Sharing_Strategy extends Activity  implements  LoadListView.ILoadListener, PullToRefreshBase.OnRefreshListener<ListView> {

	private TextView activity_dorbenia_app_sharing_strategy_tv_jjx;// 全部
	private TextView activity_dorbenia_app_sharing_strategy_tv_wjx;// 好基推荐
	private TextView activity_dorbenia_app_sharing_strategy_tv_bsx;// 投资策略
	private TextView activity_dorbenia_app_sharing_strategy_tv_jdsy;// 市场跟踪

	private MyListView ds_share_strategy_list;

	private ImageView sharing_strategy_imageview;

	/**
	 * View ID of the highlighted tab; get_type reads it to restore the previous tab's look, so it
	 * is meaningful only after the first get_type call.
	 */
	private int selectedTabId;

	public Bitmap bitmap;

	private SimpleAdapter simpleAdapter;

	private boolean isfirst = true;

	/**
	 * page and geturl must agree: when page is N, geturl contains "pageNum=N", because onRefresh
	 * finds the old page number by its text and swaps it.
	 */
	private int page = 1;// 页码
	/**
	 * 采用网址链接
	 */
	private String geturl = "http://wap.fundportal.example/JsonData/Article/Ds_ArticleOp.aspx?class_id=全部&action=CLASSName&pageNum="
			+ page + "&pageSize=5";
	/**
	 * Per-page lists, replaced on every successful response; the arrays below are copies in the
	 * same order, so index i in each one describes row i.
	 */
	private List<Bitmap> img_url = null;
	private List<String> title = null;
	private List<String> content = null;
	private List<String> time = null;
	private List<String> id = null;
	private List<String> ToUrl = null;  // 跳转链接字符串

	private String[] title_arr;
	private String[] content_arr;
	private String[] time_arr;
	private Bitmap[] img_url_arr;
	private String[] id_arr;
	private String[] ToUrl_arr = null; // 跳转链接地址组
	private List<Map<String, Object>> list;

	private PullToRefreshListView myListView;
	boolean isfirst2 = true; // 为 true 时创建适配器并绑定到列表

	@Override
	public void onLoad() {
	}

	/**
	 * Row count of the last successful reply; onRefresh treats 5, the page size, as a sign that
	 * more pages may exist.
	 */
	private int rowNum = 0;

	/**
	 * 上拉加载：上一页返回满 5 条时继续加载，否则提示已无数据
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Example: page 2 becomes 3 and "pageNum=2" becomes "pageNum=3". After a failure has
		// stepped page back, geturl still holds the failed number, so replace finds nothing and
		// that same page is asked for again.
		if (rowNum == 5) {
			page++;
			geturl = geturl.replace("pageNum=" + (page - 1), "pageNum=" + page);
			Toast.makeText(this, "PP" + page, Toast.LENGTH_LONG).show();
			get_data_list(geturl);
		} else {
			Toast.makeText(this, "亲，数据已经加载完了哟！", Toast.LENGTH_LONG).show();
			// The footer's label and icon are swapped for the no-more-data text, and completion is
			// posted 1000 ms later so that text stays visible for a moment.
			myListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("亲，已经没有数据了哟！");
			myListView.getLoadingLayoutProxy(false, true).setLoadingDrawable(null);
			myListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					myListView.onRefreshComplete();
				}
			}, 1000);
		}
	}

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dorbenia_app_sharing_strategy);
		// 严格模式：主线程磁盘/网络操作只记录日志
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());
		// Leaked SQLite objects or unclosed closeables are logged and then end the process, so
		// every stream opened here has to be closed.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
				.penaltyLog().penaltyDeath().build());

		activity_dorbenia_app_sharing_strategy_tv_jjx = (TextView) findViewById(R.id.activity_dorbenia_app_sharing_strategy_tv_jjx);
		activity_dorbenia_app_sharing_strategy_tv_wjx = (TextView) findViewById(R.id.activity_dorbenia_app_sharing_strategy_tv_wjx);
		activity_dorbenia_app_sharing_strategy_tv_bsx = (TextView) findViewById(R.id.activity_dorbenia_app_sharing_strategy_tv_bsx);
		activity_dorbenia_app_sharing_strategy_tv_jdsy = (TextView) findViewById(R.id.activity_dorbenia_app_sharing_strategy_tv_jdsy);

		/**
		 * 上拉加载列表
		 */
		myListView = (PullToRefreshListView) findViewById(R.id.activity_dorbenia_app_sharing_strategy_listview);
		// 设置模式，只允许上拉加载
		myListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		myListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");// 设置上拉的时候改变label文字
		myListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开开始加载");// 设置松开的时候改变label文字
		myListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");// 正在加载中的label
		myListView.setOnRefreshListener(this);

		sharing_strategy_imageview = (ImageView) findViewById(R.id.activity_dorbenia_app_sharing_strategy_imageview);

		// Selecting the first tab already fetches page one, and the next line sends the same
		// request again; whichever reply arrives second takes the notifyDataSetChanged path.
		get_type(activity_dorbenia_app_sharing_strategy_tv_jjx);
		get_data_list(geturl);

	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, closes both streams and returns
	 * the bytes; an empty stream gives an empty array, and read errors propagate.
	 */
	public static byte[] readStream(InputStream inputStream) throws Exception {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			bout.write(buffer, 0, len);
		}
		bout.close();
		inputStream.close();

		return bout.toByteArray();
	}


	/**
	 * 加载数据
	 */

	private void get_data_list(String url) {

		// A new client is made per call and earlier requests are not cancelled, so each reply
		// rewrites the shared fields whenever it arrives.
		AsyncHttpClient client = new AsyncHttpClient();

		client.get(url, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				// 进行json解析
				try {
					// A missing "data" key throws JSONException before any field changes, so the
					// list, arrays and rowNum keep their previous values.
					JSONArray jsonArray = response.getJSONArray("data");
					rowNum = jsonArray.length();
					img_url = new ArrayList<Bitmap>();
					title = new ArrayList<String>();
					content = new ArrayList<String>();
					time = new ArrayList<String>();
					id = new ArrayList<String>();
					ToUrl = new ArrayList<String>();
					// The adapter keeps the list it was built with, so later pages refill that list.
					if (isfirst2) {
						list = new ArrayList<Map<String, Object>>();
					} else {
						list.clear();
					}

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						System.err.print("jfjfjfj" + i);

						String shortTitle = null;
						// Titles shorter than 8 characters stay whole; otherwise the first 8 are
						// kept and "..." is added, so a 12-character title and an exactly
						// 8-character title both show 8 characters plus "...".
						if (jsonObject.getString("Title").length() == 0
								|| jsonObject.getString("Title").length() < 8) {
							shortTitle = jsonObject.getString("Title");
						} else {
							shortTitle = jsonObject.getString("Title").substring(0,
									8)
									+ "...";
						}
						// Same rule as the title with a limit of 18, e.g. a 30-character summary
						// shows its first 18 characters plus "...".
						String shortSummary = null;
						if (jsonObject.getString("Summary").length() == 0
								|| jsonObject.getString("Summary").length() < 18) {
							shortSummary = jsonObject.getString("Summary");
						} else {
							shortSummary = jsonObject.getString("Summary").substring(0,
									18)
									+ "...";
						}
						// Thumbnails are fetched one row at a time inside this callback before the
						// list updates; a null result falls back to a bundled drawable, so every
						// row gets a bitmap and all the lists keep the same length.
						Bitmap mBitmap = getBitmap("http://wap.fundportal.example/webadmin"
								+ jsonObject.getString("Image"));

						if (mBitmap == null) {
							mBitmap = BitmapFactory.decodeResource(
									getResources(), R.drawable.a);

							img_url.add(mBitmap);
						} else {
							img_url.add(mBitmap);
						}

						title.add(shortTitle);
						content.add(shortSummary);
						id.add(jsonObject.getString("ID"));
						time.add(jsonObject.getString("PostDate"));
						ToUrl.add(jsonObject.getString("ToUrl"));
					}

					// Array copies let the click listener index rows by position.
					img_url_arr = img_url.toArray(new Bitmap[img_url.size()]);

					title_arr = title.toArray(new String[title.size()]);
					content_arr = content.toArray(new String[content.size()]);
					time_arr = time.toArray(new String[time.size()]);
					id_arr = id.toArray(new String[id.size()]);
					ToUrl_arr = ToUrl.toArray(new String[ToUrl.size()]);
					// Row keys match the adapter's from-array; ID and ToUrl are not stored in
					// rows, and taps read them from the arrays by position.
					for (int i = 0; i < time_arr.length; i++) {
						Map<String, Object> row = new HashMap<String, Object>();

						// 添加键值

						row.put("img_url_arr", img_url_arr[i]);
						row.put("title_arr", title_arr[i]);
						row.put("content_arr", content_arr[i]);

						row.put("time_arr", time_arr[i]);

						list.add(row);
					}

					// The first successful reply builds the adapter over list; later replies only
					// notify, because list stays the same object.
					if (isfirst2) {
						simpleAdapter = new SimpleAdapter(
								Dorbenia_App_Sharing_Strategy.this, list,
								R.layout.activity_dorbenia_app_sharing_strategy_item,
								new String[] { "img_url_arr", "title_arr",
										"content_arr", "time_arr" },
								new int[] {
										R.id.activity_dorbenia_app_sharing_strategy_imageview,
										R.id.activity_dorbenia_app_sharing_strategy_textView_title,
										R.id.activity_dorbenia_app_sharing_strategy_textView_com,
										R.id.activity_dorbenia_app_sharing_strategy_textView_data });
						// 对图片进行加载
						simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {

							@Override
							public boolean setViewValue(View view,
									Object data, String textRepresentation) {
								boolean isok = false;
								// Bitmaps are set on image views here; returning false for other
								// pairs lets SimpleAdapter fall back to its default text binding.
								// The field is also reassigned, so it ends up pointing at the last
								// bound row's image.
								if (view instanceof ImageView
										&& data instanceof Bitmap) {
									sharing_strategy_imageview = (ImageView) view;

									sharing_strategy_imageview
											.setImageBitmap((Bitmap) data);
									isok = true;
								}
								return isok;
							}
						});

						myListView.setAdapter(simpleAdapter);
						isfirst2 = false;
						// The listener is attached once, together with the adapter, and always
						// reads whichever arrays the latest reply left behind.
						myListView
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										TextView tv_title = (TextView) view
												.findViewById(R.id.activity_dorbenia_app_sharing_strategy_textView_title);
										TextView tv_com = (TextView) view
												.findViewById(R.id.activity_dorbenia_app_sharing_strategy_textView_com);

										// position counts the list's pull-to-refresh header row first;
										// less one it indexes the arrays from the latest response.
										position--;
										String zxid = id_arr[position];

										// 跳转到详情页
										Intent intent = new Intent(
												Dorbenia_App_Sharing_Strategy.this,
												information_details.class);
										// Passes the text as shown in the row, i.e. the shortened
										// title and summary, not the full strings.
										intent.putExtra("url_Title",
												tv_title.getText());
										intent.putExtra("url_Sum",
												tv_com.getText());
										if (ToUrl_arr[position] != ""
												&& ToUrl_arr[position].equals("")) {
										}
										// The details link depends only on the article ID, with
										// userid fixed at 0.
										intent.putExtra(
												"url_message",
												"http://wap.fundportal.example/Share_ArticleDet.asp?"
														+ "userid=0" + "&a_id="
														+ zxid); // 跳转链接

										Dorbenia_App_Sharing_Strategy.this
												.startActivity(intent);

										// 切换动画
										Dorbenia_App_Sharing_Strategy.this
										.overridePendingTransition(
												R.anim.in, R.anim.out);

									}
								});
					} else {
						// Later pages and tab switches arrive here and also finish a pending pull.
						simpleAdapter.notifyDataSetChanged();
						myListView.onRefreshComplete();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);

				// On failure the pull indicator is closed and the toast is shown whatever the
				// cause.
				Toast.makeText(Dorbenia_App_Sharing_Strategy.this, "网络异常",
											Toast.LENGTH_LONG).show();
				myListView.onRefreshComplete();
				// The page that failed is asked for again on the next pull.
				if (page > 1) {
					page--;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// No body or no JSON (e.g. no network): the same as above.
				onFailure(statusCode, headers, (String) null, throwable);
			}

		});

	}

	/**
	 * 切换文字 的效果
	 * 
	 * @param view
	 */
	@SuppressWarnings("deprecation")
	public void get_type(View view) {
		// On the first call no tab has been selected yet, so selectedTabId holds nothing to reset.
		if (isfirst) {
			isfirst = false;
		} else {
			// Restores the old tab: grey text, equal padding on all sides and no underline
			// drawable.
			TextView oldTab = (TextView) findViewById(selectedTabId);
			oldTab.setTextColor(Color.rgb(55, 55, 55));
			oldTab.setPadding(8, 8, 8, 8);
			oldTab.setCompoundDrawables(null, null, null, null);
		}
		TextView selectedTab = (TextView) view;
		selectedTabId = view.getId();
		// Bounds must be set because setCompoundDrawables, unlike the intrinsic-bounds variant,
		// draws nothing without them; here they take the drawable's minimum size.
		Drawable drawable = getResources().getDrawable(R.drawable.red_line);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		selectedTab.setCompoundDrawables(null, null, null, drawable);
		selectedTab.setCompoundDrawablePadding(8);
		selectedTab.setTextSize(15);
		// Zero bottom padding with 8 px drawable padding keeps the underline just under the text.
		selectedTab.setPadding(8, 8, 8, 0);
		selectedTab.setTextColor(Color.rgb(183, 44, 45));
		switch (selectedTabId) {
		case R.id.activity_dorbenia_app_sharing_strategy_tv_jjx:// 全部

			page = 1; // 页码
			geturl = "http://wap.fundportal.example/JsonData/Article/Ds_ArticleOp.aspx?class_id=全部&action=CLASSName&pageNum="
					+ page + "&pageSize=5";
			get_data_list(geturl);

			break;
		case R.id.activity_dorbenia_app_sharing_strategy_tv_wjx:// 好基推荐
			// With rowNum at 0, pulls show the no-more-data path until this tab's first reply
			// arrives.
			rowNum = 0;

			page = 1; // 页码
			geturl = "http://wap.fundportal.example/JsonData/Article/Ds_ArticleOp.aspx?class_id=好基推荐&action=CLASSName&pageNum="
					+ page + "&pageSize=5";
			/**
			 * 采用网址链接
			 */
			get_data_list(geturl);

			break;
		case R.id.activity_dorbenia_app_sharing_strategy_tv_bsx:// 投资策略
			rowNum = 0;
			page = 1; // 页码
			geturl = "http://wap.fundportal.example/JsonData/Article/Ds_ArticleOp.aspx?class_id=投资策略&action=CLASSName&pageNum="
					+ page + "&pageSize=5";
			// 采用网址链接
			get_data_list(geturl);

			break;
		case R.id.activity_dorbenia_app_sharing_strategy_tv_jdsy:// 市场跟踪
			rowNum = 0;

			page = 1; // 页码
			geturl = "http://wap.fundportal.example/JsonData/Article/Ds_ArticleOp.aspx?class_id=市场跟踪&action=CLASSName&pageNum="
					+ page + "&pageSize=5";
			get_data_list(geturl);

			break;

		default:
			break;
		}
	}

	/**
	 * 获取网络图片，失败时返回 null
	 * 
	 * @param imageUrl
	 * @return
	 */
	public Bitmap getBitmap(String imageUrl) {
		Bitmap mBitmap = null;
		try {
			URL url = new URL(imageUrl);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Connect and read time out at 6000 ms. A non-200 status returns null, and the
			// caller then uses the placeholder image.
			conn.setConnectTimeout(6000);
			conn.setReadTimeout(6000);

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

				InputStream inputStream = conn.getInputStream();
				mBitmap = BitmapFactory.decodeStream(inputStream);
				// The VM policy above watches for leaked streams.
				inputStream.close();
			}
			conn.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mBitmap;
	}

}
