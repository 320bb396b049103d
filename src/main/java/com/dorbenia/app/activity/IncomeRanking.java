/*
 * Shows a paged fund ranking table in one of two modes picked by the "type" extra: 13 for the
 * income ranking and 53 for the regular-investment ranking. onCreate sets the column titles, and
 * initViews builds the header cells and their sort listeners, then starts the first load. Every
 * trigger changes shared fields (page, orderSx, orderJz, the f_* filters, changeSort, isSearch)
 * and then calls getData: sort taps, pull-down, pull-up and a FilterPage result. getData reads
 * those fields to build the request URL and appends the returned JSON rows to fund_datas, which
 * the adapter shows. onScrollChanged keeps the registered horizontal scroll views at one offset.
 */
package com.dorbenia.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.dorbenia.app.Dorbenia_App_Login;
import com.dorbenia.app.R;
import com.dorbenia.app.adapter.IncomeRankAdapter;
import com.dorbenia.app.share_edit;
import com.dorbenia.app.util.Tools;
import com.dorbenia.app.view.CHTableScrollView;
import com.dorbenia.app.view.MyPopWindow;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the two-way pull listener, so pull-down and pull-up from the list arrive here as
 * onPullDownToRefresh and onPullUpToRefresh.
 */
public class IncomeRanking extends Activity implements PullToRefreshBase.OnRefreshListener2<ListView> {
	private PullToRefreshListView mListView;
	private BaseAdapter adapter;
	private TextView head;
	/**
	 * Equals titles.length. For any type other than 13 or 53 it stays 0, so initViews builds no
	 * header cells.
	 */
	private int count;
	private Activity activity;
	/**
	 * Index 0 goes into the fixed title view. Every later index becomes a cell in the scrollable
	 * header row.
	 */
	private String[] titles;
	/**
	 * Each of these is set only for its own type: wfsy and qrnh for type 13, and dtqs, dtsy and
	 * dtsy_up for type 53. Under the other type they stay null.
	 */
	private TextView title, wfsy, qrnh, dtqs, dtsy, dtsy_up;
	private LinearLayout loading;
	/**
	 * Header view of the current sort column. For type 13 it starts as qrnh; for type 53 it is
	 * null until the sort header is first tapped.
	 */
	private View curView;
	/**
	 * Holds "desc" or "asc" and is sent as the orderSx query parameter.
	 */
	private String orderSx = "desc";
	/**
	 * 1-based page number sent as pageNum.
	 */
	int page = 1;
	private String userid;
	/**
	 * A sort tap sets this flag. getData then clears the rows, restarts at page 1 and resets the
	 * flag at once, so later page loads append.
	 */
	private boolean changeSort = false;
	private String tjcontent;
	private TextView tjinfo;

	protected List<CHTableScrollView> mHScrollViews = new ArrayList<CHTableScrollView>();

	/**
	 * Passed by reference to the adapter. Adding to or clearing this list, then calling
	 * notifyDataSetChanged, is what updates the table.
	 */
	private ArrayList<JSONObject> fund_datas = new ArrayList<JSONObject>();
	private boolean isfirst = true;// 是否是第一次刷新
	private int type;
	/**
	 * The start-date default depends on type: "" for 13 and "20060101" for 53. onCreate, pull-down
	 * and an empty reply all restore these defaults.
	 */
	private String f_sdate = "20060101", f_type = "", f_com = "", f_tgjg = "", f_pl = "0";
	private String share_url = "";// 分享内容的Url
	private String content = "";// 分享内容
	private String f_edate = "";// 搜索的结束日期
	private boolean isSearch = false;// 当前页面是否是筛选结果页面
	private String orderJz = "0";// 排序列：0：默认 1：近一月 2：近三月 3：近一年 4：近两年 5：近三年
	private boolean nodata = false;// 当前搜索条件下，是否已没有数据可加载

	private MyPopWindow pop;
	private int gd[];

	/**
	 * 响应SubView点击的ScrollView
	 */
	public HorizontalScrollView mTouchView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.income_ranking);

		head = (TextView) findViewById(R.id.title);
		title = (TextView) findViewById(R.id.title1);
		loading = (LinearLayout) findViewById(R.id.loading);
		tjinfo = (TextView) findViewById(R.id.tjinfo);

		// A missing extra gives 0, which matches neither case below.
		type = getIntent().getIntExtra("type", 0);

		// An empty id is sent as 0 in the type 13 URL, and it sends the home item to the login
		// screen.
		userid = Tools.getUserId(this);

		switch (type) {
		case 13:// 收益排行
			head.setText("收益排行");
			f_sdate = "";
			titles = new String[] { "基金名称", "最新净值", "日度收益↓", "近一月", "近一季", "近一年", "近两年", "近三年" };
			count = titles.length;
			break;
		case 53:// 定投排行
			f_sdate = "20060101";
			head.setText("定投排行");
			titles = new String[] { "基金名称", "定投期数", "定投收益↓" };
			count = titles.length;
			break;
		default:
			break;
		}

		// Must be set before initViews, because newView inflates from activity.
		activity = this;
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name is the header text, so onResume and onPause report the same label set in
		// onCreate.
		StatService.onPageStart(this, head.getText().toString());
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, head.getText().toString());
	}

	private void initViews() {
		// Column 0 is written into the fixed title. Each other column is inflated and appended
		// here in title order.
		LinearLayout titleLinearLayout = (LinearLayout) findViewById(R.id.scrollLinearLayout);
		for (int i = 0; i < count; i++) {
			if (0 != i) {
				// For type 53, columns 1 and 2 use the two-line header layout, and only column 2
				// reacts to taps.
				if (type == 53 && (1 == i || 2 == i)) {
					View linearLay = newView(R.layout.row_title_edit_view_double);
					final TextView up = (TextView) linearLay.findViewById(R.id.up);
					TextView under = (TextView) linearLay.findViewById(R.id.under);
					if (1 == i) {
						up.setText("定投期数");
						under.setText("(月度)");
						dtqs = under;
					} else {
						up.setText("定投收益↓");
						dtsy_up = up;
						under.setText("(2006年以来)");
						dtsy = under;

						linearLay.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Toggles the arrow on the upper label: "定投收益↓" becomes "定投收益↑"
								// with orderSx "asc", and the reverse gives "desc".
								TextView temp = (TextView) v.findViewById(R.id.up);
								if (temp.getText().toString().contains("↓")) {
									temp.setText("定投收益↑");
									orderSx = "asc";
								} else {
									temp.setText("定投收益↓");
									orderSx = "desc";
								}
								// The header stays unclickable until the answer to its request (or its
								// failure) re-enables it, which blocks repeated sort requests.
								curView = v;
								v.setClickable(false);
								changeSort = true;
								getData();
							}
						});
					}
					titleLinearLayout.addView(linearLay);
				} else {
					View linearLay = newView(R.layout.row_title_edit_view);
					final TextView et = ((TextView) linearLay.findViewById(R.id.tevEditView));
					et.setText(titles[i]);
					if (type == 13 && 1 == i) {// 最新净值列
						wfsy = et;
					}
					// Columns 2 through 7 of type 13 are sortable, with orderJz "0" to "5" in
					// column order; for example, tapping column 5 sends orderJz "3".
					if (type == 13) {
						switch (i) {
						case 2:
							qrnh = et;
							// Starts as the current column because its title carries the down
							// arrow that matches the default "desc".
							curView = qrnh;
							qrnh.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									TextView temp = (TextView) v;
									TextView cur = (TextView) curView;

									// Only the current sort column ends with an arrow. Dropping
									// a trailing arrow strips it, e.g. "近一月↓" becomes "近一月";
									// a label without one is left whole.
									if (cur != temp) {
										cur.setText(cur.getText().toString().replaceAll("[↑↓]$", ""));
										curView = temp;
									}

									// A trailing arrow is replaced (or one is added), so the label
									// text in front of it is kept.
									if (temp.getText().toString().contains("↓")) {
										temp.setText(temp.getText().toString().replaceAll("[↑↓]$", "") + "↑");
										orderSx = "asc";
									} else {
										temp.setText(temp.getText().toString().replaceAll("[↑↓]$", "") + "↓");
										orderSx = "desc";
									}
									changeSort = true;
									orderJz = "0";// 按日度收益排序
									v.setClickable(false);
									getData();
								}
							});
							break;
						case 3:
							et.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									TextView temp = (TextView) v;
									TextView cur = (TextView) curView;

									// Unlike column 2, this label is rewritten from a fixed
									// string. A first tap finds no "↓" on "近一月", so it becomes
									// "近一月↓" and sorts descending.
									if (cur != temp) {
										cur.setText(cur.getText().toString().replaceAll("[↑↓]$", ""));
										curView = temp;
									}

									if (temp.getText().toString().contains("↓")) {
										temp.setText("近一月↑");
										orderSx = "asc";
									} else {
										temp.setText("近一月↓");
										orderSx = "desc";
									}
									changeSort = true;
									orderJz = "1";
									v.setClickable(false);
									getData();
								}
							});
							break;
						case 4:
							et.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									TextView temp = (TextView) v;
									TextView cur = (TextView) curView;

									// Same pattern as the other sortable columns, with its own
									// fixed label and orderJz "2".
									if (cur != temp) {
										cur.setText(cur.getText().toString().replaceAll("[↑↓]$", ""));
										curView = temp;
									}

									if (temp.getText().toString().contains("↓")) {
										temp.setText("近一季↑");
										orderSx = "asc";
									} else {
										temp.setText("近一季↓");
										orderSx = "desc";
									}
									changeSort = true;
									orderJz = "2";
									v.setClickable(false);
									getData();
								}
							});
							break;
						case 5:
							et.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									TextView temp = (TextView) v;
									TextView cur = (TextView) curView;

									// Stripping the arrow from the previous column leaves only the
									// tapped column marked.
									if (cur != temp) {
										cur.setText(cur.getText().toString().replaceAll("[↑↓]$", ""));
										curView = temp;
									}

									if (temp.getText().toString().contains("↓")) {
										temp.setText("近一年↑");
										orderSx = "asc";
									} else {
										temp.setText("近一年↓");
										orderSx = "desc";
									}
									changeSort = true;
									orderJz = "3";
									v.setClickable(false);
									getData();
								}
							});
							break;
						case 6:
							et.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									TextView temp = (TextView) v;
									TextView cur = (TextView) curView;

									if (cur != temp) {
										// The header stays unclickable until getData's callback
										// re-enables the captured view.
										cur.setText(cur.getText().toString().replaceAll("[↑↓]$", ""));
										curView = temp;
									}

									if (temp.getText().toString().contains("↓")) {
										temp.setText("近两年↑");
										orderSx = "asc";
									} else {
										temp.setText("近两年↓");
										orderSx = "desc";
									}
									changeSort = true;
									orderJz = "4";
									v.setClickable(false);
									getData();
								}
							});
							break;
						case 7:
							et.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									TextView temp = (TextView) v;
									TextView cur = (TextView) curView;

									if (cur != temp) {
										// Same pattern as the other sortable columns; this column
										// sends orderJz "5".
										cur.setText(cur.getText().toString().replaceAll("[↑↓]$", ""));
										curView = temp;
									}

									if (temp.getText().toString().contains("↓")) {
										temp.setText("近三年↑");
										orderSx = "asc";
									} else {
										temp.setText("近三年↓");
										orderSx = "desc";
									}
									changeSort = true;
									orderJz = "5";
									v.setClickable(false);
									getData();
								}
							});
							break;
						default:
							break;
						}
					}

					titleLinearLayout.addView(linearLay);
				}
			} else {
				title.setText(titles[i]);
			}
		}

		// Registered first so that onScrollChanged moves the header together with the scroll views
		// of the list.
		CHTableScrollView headerScroll = (CHTableScrollView) findViewById(R.id.item_scroll_title);
		mHScrollViews.add(headerScroll);

		mListView = (PullToRefreshListView) findViewById(R.id.scroll_list);

		// BOTH enables pull-down (restart with defaults) as well as pull-up (next page).
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		mListView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开开始刷新");
		mListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");

		mListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		mListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开开始加载");
		mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");

		mListView.setOnRefreshListener(this);
		// isfirst is still true here, so this first load shows the loader and creates the adapter
		// once the reply parses.
		getData();
	}

	// 得到数据源
	public void getData() {
		// The full-screen loader appears only for the first load and for filter results; plain
		// page loads show just the pull indicator.
		if ((isSearch || isfirst))
			loading.setVisibility(View.VISIBLE);
		if (changeSort) {
			fund_datas.clear();
			page = 1;
			changeSort = false;
			loading.setVisibility(View.VISIBLE);
		}
		AsyncHttpClient client = new AsyncHttpClient();
		// Captured so that this reply re-enables the header that was disabled for it, even if
		// curView moves to another column meanwhile.
		final View sortView = curView;// 本次请求所禁用的排序列
		String url = null;
		switch (type) {
		case 13:
			// Type 13 pages by 30 rows. For example, page 2, "desc" and orderJz "1" give
			// pageNum=2, orderSx=desc and orderJz=1.
			url = "http://wap.fundranking.example/WebService/JsonData/NewNav.aspx?pageNum=" + page + "&pageSize=30" + "&f_type=" + f_type + "&f_bank=" + f_tgjg + "&f_com=" + f_com
					+ "&f_jysdm=&otype=0&orderSx=" + orderSx + "&bType=0&User_Id=" + ("".equals(userid) ? 0 : userid) + "&orderJz=" + orderJz + "&sDate=" + f_sdate + "&eDate="
					+ f_edate;

			Log.e("Url", url);
			break;
		case 53:
			// Type 53 sends the user id unchanged and adds the period filter f_pl.
			url = "http://wap.fundranking.example/WebService/Ashx/Get_RegularInvest.ashx?f_sdate=" + f_sdate + "&f_type=" + f_type + "&orderSx=" + orderSx + "&user_id=" + userid
					+ "&pageNum=" + page + "&f_com=" + f_com + "&f_tgjg=" + f_tgjg + "&ispad=0&f_pl=" + f_pl;

			Log.e("Url++", url);
			break;
		default:
			break;
		}

		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Decodes the body with the platform default charset.
				String res = new String(responseBody);
				// An empty body means no data. The filters go back to the type defaults, but
				// isSearch and the header labels are left as they are. nodata then blocks further
				// pull-ups until a later reply has content.
				if ("".equals(res)) {
					Toast.makeText(activity, "没有任何数据!", Toast.LENGTH_SHORT).show();
					if (type == 53) {
						f_sdate = "20060101";
					} else {
						f_sdate = "";
					}
					f_type = "";
					f_com = "";
					f_tgjg = "";
					f_pl = "0";
					loading.setVisibility(View.GONE);
					mListView.onRefreshComplete();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					if (sortView != null)
						sortView.setClickable(true);
					nodata = true;
				} else {
					nodata = false;
					// The first reply after a filter replaces the rows and sets the header labels
					// to match the filter; isSearch is then cleared, so later pages append.
					if (isSearch) {
						fund_datas.clear();
						isSearch = false;
						tjinfo.setVisibility(View.GONE);

						if (type == 53) {
							// f_pl "" or "0" gives the monthly label, "1" the weekly one, and any
							// other value the biweekly one.
							if ("".equals(f_pl)) {
								dtqs.setText("(月度)");
							} else if ("0".equals(f_pl)) {
								dtqs.setText("(月度)");
							} else if ("1".equals(f_pl)) {
								dtqs.setText("(周度)");
							} else {
								dtqs.setText("(双周)");
							}

							if ("20060101".equals(f_sdate)) {
								dtsy.setText("(2006年以来)");
							} else {
								// Takes the year from a yyyyMMdd date, e.g. "20150301" gives
								// "(2015年以来)", so f_sdate needs at least four characters.
								dtsy.setText("(" + f_sdate.substring(0, 4) + "年以来)");
							}
						} else {
							// When the type filter names either of these two kinds, column 1 and
							// the sort column get the alternative labels.
							if (f_type.contains("货币型") || f_type.contains("理财型")) {
								wfsy.setText("万分收益");
								if ("desc".equals(orderSx)) {
									qrnh.setText("七日年化↓");
								} else {
									qrnh.setText("七日年化↑");
								}
							} else {

								wfsy.setText("最新净值");
								if ("desc".equals(orderSx)) {
									qrnh.setText("日度收益↓");
								} else {
									qrnh.setText("日度收益↑");
								}
							}

							// A non-empty start date replaces the sort label set just above with
							// the interval label and shows the filter summary.
							if (!f_sdate.isEmpty()) {
								tjinfo.setVisibility(View.VISIBLE);
								tjinfo.setText(tjcontent);

								if ("desc".equals(orderSx)) {
									qrnh.setText("区间收益↓");
								} else {
									qrnh.setText("区间收益↑");
								}
							}
						}
					}
					try {
						// Rows come from the "data" array. Invalid JSON or a missing key goes to
						// the catch, and any rows added before the error stay in the list.
						JSONArray result = new JSONObject(res).getJSONArray("data");

						for (int i = 0; i < result.length(); i++) {
							if (result.getJSONObject(i) != null)
								fund_datas.add(result.getJSONObject(i));
						}

						// The adapter is built once, on the first reply that parses. If that parse
						// fails, isfirst stays true, so the next load shows the loader and tries
						// again.
						if (isfirst) {
							switch (type) {
							case 13:
								// Passes the same type value, the shared row list and the shared
								// scroll-view list.
								adapter = new IncomeRankAdapter(activity, fund_datas, mHScrollViews, mListView, 13);
								break;
							case 53:
								adapter = new IncomeRankAdapter(activity, fund_datas, mHScrollViews, mListView, 53);
								break;
							default:
								break;
							}

							mListView.setAdapter(adapter);
							isfirst = false;
						} else {
							adapter.notifyDataSetChanged();
						}

					} catch (Exception e) {
						Log.e("data", "数据异常");
						e.printStackTrace();
					} finally {
						// This runs whether or not parsing succeeded, so the list indicator, the
						// loader and the sort header this request disabled are always released.
						mListView.onRefreshComplete();
						loading.setVisibility(View.GONE);
						if (sortView != null)
							sortView.setClickable(true);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Unlike an empty reply, a failure leaves the filters and nodata unchanged, so the
				// same query can be retried.
				Toast.makeText(activity, "网络异常!", Toast.LENGTH_SHORT).show();
				loading.setVisibility(View.GONE);
				mListView.onRefreshComplete();
				if (sortView != null)
					sortView.setClickable(true);
				if (page > 1)
					page--;// 上拉加载失败，页数回退
			}
		});
	};

	/**
	 * 添加滑动的viw，实现联动
	 */
	public void onScrollChanged(int l, int t, int oldl, int oldt) {

		// Moves every registered view except mTouchView to the new offset. The view under the
		// finger is skipped so that its own scroll is not fed back to it.
		for (CHTableScrollView scrollView : mHScrollViews) {
			// 防止重复滑动
			if (mTouchView != scrollView) {
				scrollView.smoothScrollTo(l, t);
			}
		}
	}

	private View newView(int res_id) {
		// Inflated with no parent, so the cell gets its layout params when it is added to the
		// header row.
		return LayoutInflater.from(activity).inflate(res_id, null);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-down restores the unfiltered default view: the rows, filters, share text, sort and
		// header labels all go back to their initial values.
		fund_datas.clear();
		// The rows are cleared and shown empty before the request, so the old rows are gone while
		// the new page loads.
		page = 1;
		if (adapter != null)
			adapter.notifyDataSetChanged();
		// For type 13 the arrow is stripped from the current column and qrnh becomes current
		// again. For type 53 both two-line labels and the sort label are reset.
		if (type == 13) {
			f_sdate = "";
			wfsy.setText("最新净值");
			TextView cur = (TextView) curView;
			cur.setText(cur.getText().toString().replaceAll("[↑↓]$", ""));
			curView = qrnh;
			orderJz = "0";
			qrnh.setText("日度收益↓");
		} else {
			f_sdate = "20060101";
			dtqs.setText("(月度)");
			dtsy.setText("(2006年以来)");
			dtsy_up.setText("定投收益↓");
		}
		orderSx = "desc";
		f_type = "";
		f_com = "";
		f_tgjg = "";
		f_pl = "0";
		share_url = "";
		content = "";
		f_edate = "";

		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// With nodata set, no request is sent. The indicator is closed after one second through a
		// Handler on the UI thread, so the pull animation can finish.
		if (nodata) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					loading.setVisibility(View.GONE);
					mListView.onRefreshComplete();
					Toast.makeText(activity, "没有任何数据!", Toast.LENGTH_SHORT).show();
				}
			}, 1000);
		} else {
			// page grows here, steps back when its request fails, and goes back to 1 whenever the
			// list starts over.
			page++;
			getData();
		}
	}

	public void search(View view) {
		// Opens the search screen with the same transition used elsewhere in this activity.
		Intent intent = new Intent(this, FundSearch.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in, R.anim.out);
	}

	public void back(View v) {
		finish();
		overridePendingTransition(R.anim.in, R.anim.out);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag;
		// The back key is consumed for both down and up. Only the first down, with repeat count 0,
		// calls back, so holding the key finishes the activity once.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				back(null);
			}
			return true;
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

	public void moreFunctions(View view) {
		// Each call builds a new pop-up bound to itemsOnClick and shows it at the top of the main
		// layout.
		gd = new int[] { 1, 3 };// popwindow 中显示的item序号
		pop = new MyPopWindow(IncomeRanking.this, itemsOnClick, gd);

		// 显示窗口
		pop.showAtLocation((View) findViewById(R.id.main), Gravity.TOP, 0, 0); // 设置layout在PopupWindow中显示的位置

	}

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			// Dismissed before the item is handled, so it is closed in every branch.
			pop.dismiss();

			switch (v.getId()) {
			case R.id.share:
				if (type == 13) {
					// Builds the share link from the current filters and sort order; orderJz is
					// always sent as 0.
					share_url = "http://wap.fundranking.example/Share_ListNav.asp?n=3&f_type=" + f_type + "&f_bank=" + f_tgjg + "&f_com=" + f_com
							+ "&f_jysdm=&otype=0&orderSx=" + orderSx + "&bType=0&orderJz=0&sDate=" + f_sdate + "&eDate=" + f_edate;

					Intent intent = new Intent(IncomeRanking.this, share_edit.class);
					intent.putExtra("Type", "navlist");

					intent.putExtra("url_message", share_url);
					// content comes from the last filter result and is cleared by pull-down. When
					// it is empty, a default sentence is used.
					if (content.equals("")) {
						content = "这是最新收益排行数据，欢迎朋友们点击查看";
					}
					intent.putExtra("url_Sum", content);
					intent.putExtra("url_Title", "收益排行");
					startActivity(intent);
					Log.e("ssssssss", share_url);
				} else if (type == 53) {
					// Sends the current start date, sort order and user id, with the type, company
					// and bank filters left empty.
					share_url = "http://wap.fundranking.example/Share_Reg.asp?f_sdate=" + f_sdate + "&f_type=&orderSx=" + orderSx + "&user_id=" + userid + "&pageNum=1&f_com=&f_tgjg=&qs=1";

					if (content.equals("")) {
						content = "这是2006年以来月度定投排行列表,欢迎朋友们点击查看";
					}

					Intent intent = new Intent(IncomeRanking.this, share_edit.class);
					intent.putExtra("Type", "Invest");

					intent.putExtra("url_message", share_url);
					intent.putExtra("url_Sum", content);
					intent.putExtra("url_Title", "定投排行");
					startActivity(intent);
					Log.e("ssssssss", share_url);
				}

				break;
			case R.id.home:
				Intent intent;
				// A type 13 page with no user id goes to the login screen, and every other case
				// goes to LoginedMain. In both cases this activity then finishes.
				if (type == 13 && "".equals(userid)) {
					intent = new Intent(activity, Dorbenia_App_Login.class);
				} else {
					intent = new Intent(activity, LoginedMain.class);
				}

				startActivity(intent);
				overridePendingTransition(R.anim.in, R.anim.out);
				finish();

				break;

			default:
				break;
			}
		}
	};

	public void tjsx(View view) {
		Intent intent = new Intent(this, FilterPage.class);
		// FilterPage gets 1 for type 13 and 2 otherwise. The request code must match the one
		// checked in onActivityResult.
		if (type == 13) {
			intent.putExtra("type", 1);
		} else {
			intent.putExtra("type", 2);
		}
		startActivityForResult(intent, 666);
		overridePendingTransition(R.anim.in, R.anim.out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result for this request applies filters. data is read without a null check,
		// so a result intent is expected.
		if (RESULT_OK == resultCode && requestCode == 666) {
			page = 1;// 重置页数为1
			String DateList = data.getStringExtra("DateList");
			String TypeList = data.getStringExtra("TypeList");
			String BankList = data.getStringExtra("BankList");
			String CompList = data.getStringExtra("CompList");
			String plList = data.getStringExtra("plList");

			String eDateForNav = data.getStringExtra("eDateForNav");// 筛选的结束时间

			content = data.getStringExtra("content");// 分享内容

			tjcontent = data.getStringExtra("filterStr");

			// 重置筛选条件
			if (type == 13) {
				if ("".equals(DateList)) {
					DateList = "";
				}
				f_sdate = DateList;
			} else {
				if ("".equals(DateList)) {
					DateList = "20060101";
				}
				f_sdate = DateList;
			}

			if ("".equals(eDateForNav)) {
				eDateForNav = "";
			}

			f_edate = eDateForNav;

			if ("".equals(TypeList)) {
				TypeList = "";
			}
			f_type = TypeList;

			if ("".equals(BankList)) {
				BankList = "";
			}
			f_tgjg = BankList;

			if ("".equals(CompList)) {
				CompList = "";
			}

			f_com = CompList;

			// An empty period filter becomes "0", the monthly default that getData's labels and
			// the pull-down reset use.
			if ("".equals(plList)) {
				plList = "0";
			}

			f_pl = plList;

			// Makes the next reply replace the rows and relabel the headers instead of appending.
			isSearch = true;
			if (type == 13 && curView != wfsy) {// 去掉当前排序列标题末尾的箭头
				TextView cur = (TextView) curView;
				cur.setText(cur.getText().toString().replaceAll("[↑↓]$", ""));
				curView = qrnh;
			}
			// Filtered results always come back on the default sort column, while orderSx keeps
			// its last direction.
			orderJz = "0";
			getData();
		}
	}
}
