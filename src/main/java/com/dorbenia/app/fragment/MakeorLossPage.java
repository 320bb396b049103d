/*
 * Shows a paged, pull-to-refresh list of JSON records fetched from the GetTomakemoney service,
 * with two row layouts chosen by f_type. Pulling down, sorting or calling refreshdata clears
 * datas, sets pagenum back to 1 and calls getData. Pulling up raises pagenum and appends the next
 * page of 30 records. getData's success handler appends the parsed rows, creates myAdapter on the
 * first parsed reply and ends the refresh animation, while a failure steps pagenum back. Row
 * clicks on records whose f_readstatus is 0 call read, which turns the name grey when the reply
 * contains "OK". f_type, readType and action survive recreation through the saved instance state.
 */
package com.dorbenia.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbenia.app.R;
import com.dorbenia.app.activity.CustomerFundDetails;
import com.dorbenia.app.share_edit;
import com.dorbenia.app.util.Tools;
import com.dorbenia.app.webview.Fund_BaseInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MakeorLossPage extends Fragment implements
		OnRefreshListener2<ListView> {
	/**
	 * Stays null until the first reply that parses, which is why every notifyDataSetChanged call
	 * is guarded.
	 */
	private myAdapter adapter;
	/**
	 * Every record fetched across all loaded pages, in arrival order. The adapter reads straight
	 * from this list, so each change is followed by notifyDataSetChanged.
	 */
	private ArrayList<JSONObject> datas = new ArrayList<JSONObject>();
	private PullToRefreshListView mListView;
	/**
	 * 1 selects head1, the first URL form and the first row layout; any other value selects head2
	 * and the second ones.
	 */
	private int f_type = 1;
	/**
	 * 1-based page that the next getData requests.
	 */
	private int pagenum = 1;
	/**
	 * Sent to the server; in the rows, 1 makes the name lighter grey (165) and other values darker
	 * (55).
	 */
	private int readType = 1;
	/**
	 * Sent to the server; it also picks the amount colour, the share "Type" extra and read's
	 * uptype.
	 */
	private int action = 1;
	/**
	 * Set once a pull passes the release point, so the state change that follows does not show the
	 * empty message while a reload is starting.
	 */
	private boolean refreshing = false;
	private Activity activity;
	private TextView my_info;
	private LinearLayout head1, head2, loading, fund_orderSx, account_orderSx;
	private TextView fund_change, account_change;
	/**
	 * Sort direction sent as orderSx, either "desc" or "asc"; only sort changes it.
	 */
	private String orderSx = "desc";

	/**
	 * The activity kept here is used to build URLs, inflate rows and start screens, so getData and
	 * the adapter need the fragment attached.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.make_or_loss_page, null);
		head1 = (LinearLayout) root.findViewById(R.id.head1);
		head2 = (LinearLayout) root.findViewById(R.id.head2);
		loading = (LinearLayout) root.findViewById(R.id.loading);
		fund_orderSx = (LinearLayout) root.findViewById(R.id.fund_orderSx);
		fund_orderSx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sort();

			}
		});
		account_orderSx = (LinearLayout) root
				.findViewById(R.id.account_orderSx);
		account_orderSx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sort();

			}
		});
		fund_change = (TextView) root.findViewById(R.id.fund_change);
		account_change = (TextView) root.findViewById(R.id.account_change);
		mListView = (PullToRefreshListView) root.findViewById(R.id.p_listview);
		// BOTH turns on pull-down (onPullDownToRefresh) and pull-up (onPullUpToRefresh).
		mListView.setMode(Mode.BOTH);
		mListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		mListView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开开始刷新");
		mListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				"正在刷新...");
		mListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		mListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开开始加载");
		mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在加载...");
		mListView.setOnRefreshListener(this);
		my_info = (TextView) root.findViewById(R.id.my_info);
		// my_info is hidden while the user pulls. When a pull is released into a refresh, the next
		// state leaves it alone and the getData callback decides. In any other case, such as a
		// cancelled pull, it is shown again if datas is still empty.
		mListView.setOnPullEventListener(new OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					State state, Mode direction) {
				if ("PULL_TO_REFRESH".equals(state.toString())) {
					my_info.setVisibility(View.GONE);
				} else if ("RELEASE_TO_REFRESH".equals(state.toString())) {
					refreshing = true;
				} else {
					if (!refreshing) {
						if (datas.isEmpty()) {
							my_info.setVisibility(View.VISIBLE);
						}
					}
					refreshing = false;
				}
			}
		});
		if (savedInstanceState != null) {
			// a page the activity gets back after a recreation keeps its list
			int[] init = savedInstanceState.getIntArray("init");
			setinit(init[0], init[1], init[2]);
			// Only the three ints are restored, before the getData below runs, so the first
			// request uses them; pagenum and orderSx start again at 1 and "desc".
			head1.setVisibility(f_type == 1 ? View.VISIBLE : View.GONE);
			head2.setVisibility(f_type == 1 ? View.GONE : View.VISIBLE);
		}
		// Hidden again by whichever getData callback runs.
		loading.setVisibility(View.VISIBLE);
		getData();
		return root;
	}

	/**
	 * The new direction comes from the arrow shown now in the active header's label, not from
	 * orderSx. For example, a label holding ↓ gives "asc" and is rewritten with ↑, and the next
	 * tap flips it back. Both header buttons call this method, but only the label matching f_type
	 * is read.
	 */
	public void sort() {
		// Cleared first so rows in the new order are not appended after the old ones.
		datas.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if (f_type == 1) {
			orderSx = fund_change.getText().toString().contains("↓") ? "asc"
					: "desc";
			fund_change.setText("(收益率)"
					+ ("desc".equals(orderSx) ? "↓" : "↑"));
		} else {
			orderSx = account_change.getText().toString().contains("↓") ? "asc"
					: "desc";
			account_change.setText("(收益率)"
					+ ("desc".equals(orderSx) ? "↓" : "↑"));
		}
		pagenum = 1;
		loading.setVisibility(View.VISIBLE);
		getData();

	}

	/**
	 * Only assigns the fields; headers and the list stay unchanged until the next getData.
	 */
	public void setinit(int f_type, int readType, int action) {
		this.f_type = f_type;
		this.readType = readType;
		this.action = action;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// datas, pagenum and orderSx are not saved; onCreateView reloads page 1 instead.
		outState.putIntArray("init", new int[] { f_type, readType, action });
	}

	/**
	 * The URL is built from the current f_type, action, readType, pagenum and orderSx, and the
	 * callbacks update datas and the views.
	 */
	public void getData() {
		// Hidden while the request runs; the success handler sets it again from datas.
		my_info.setVisibility(View.GONE);
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "";
		if (f_type == 1) {
			url = "https://wap2.fundservice.example/WebService/JsonData/GetTomakemoney.aspx?user_id="
					+ Tools.getencryptId(activity) + "&action=" + action
					+ "&readType=" + readType + "&pageNum=" + pagenum
					+ "&pageSize=30&maxID=0&orderSx=" + orderSx;
		} else {
			// This form always sends ftype=1 and puts readType after pageSize.
			url = "https://wap2.fundservice.example/WebService/JsonData/GetTomakemoney.aspx?user_id="
					+ Tools.getencryptId(activity) + "&action=" + action
					+ "&pageNum=" + pagenum
					+ "&pageSize=30&ftype=1&maxID=0&readType=" + readType
					+ "&orderSx=" + orderSx;
		}
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				loading.setVisibility(View.GONE);
				String response = new String(responseBody);
				// An empty body or a "NoRecord" reply means the requested page has no rows.
				if (response.isEmpty() || response.contains("NoRecord")) {
					// With rows already shown, this was a pull-up past the last page. After 500 ms
					// the refresh ends, a toast shows, and pagenum steps back so the next pull-up
					// asks for the same page. For example, with 2 pages loaded, a request for page
					// 3 returns NoRecord and pagenum goes from 3 to 2.
					if (datas.size() > 0) {
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								mListView.onRefreshComplete();
								Toast.makeText(activity, "暂无更多数据!",
										Toast.LENGTH_SHORT).show();
								pagenum--;

							}
						}, 500);
					} else {
						// Nothing loaded and nothing returned, so only the refresh ends; my_info
						// is shown below.
						mListView.onRefreshComplete();
					}
				} else {
					JSONObject result;
					try {
						result = new JSONObject(response);
						// The reply must be an object with a "data" array. If parsing fails
						// partway, the error is logged and any rows already appended stay.
						JSONArray data = result.getJSONArray("data");
						for (int j = 0; j < data.length(); j++) {
							datas.add(data.getJSONObject(j));
						}
						// The adapter is set on the first reply that parses, even if its array is
						// empty.
						if (adapter == null) {
							adapter = new myAdapter();
							mListView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// The finally block ends the refresh animation even when parsing throws.
						mListView.onRefreshComplete();
					}
				}
				// After every success the empty message follows datas.
				if (datas.size() > 0) {
					my_info.setVisibility(View.GONE);
				} else {
					my_info.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				mListView.onRefreshComplete();
				loading.setVisibility(View.GONE);
				// Stepping back lets the next pull-up retry the same page.
				pagenum--;

			}
		});

	}

	/**
	 * Binds rows straight from datas, using the position as the row id.
	 */
	public class myAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// ViewHold caches the child views in the convertView tag, so recycled rows skip
			// findViewById.
			ViewHold vh;
			if (convertView == null) {
				vh = new ViewHold();
				convertView = activity.getLayoutInflater().inflate(
						R.layout.zhuan_kui_item, null);
				vh.column1 = (TextView) convertView.findViewById(R.id.column1);
				vh.column21 = (TextView) convertView.findViewById(R.id.column21);
				vh.column22 = (TextView) convertView.findViewById(R.id.column22);
				vh.column31 = (TextView) convertView.findViewById(R.id.column31);
				vh.column32 = (TextView) convertView.findViewById(R.id.column32);
				vh.ll2 = (LinearLayout) convertView.findViewById(R.id.ll2);
				vh.item = (LinearLayout) convertView.findViewById(R.id.item);
				vh.tj = (ImageView) convertView.findViewById(R.id.tj);
				vh.gz = (ImageView) convertView.findViewById(R.id.gz);
				vh.share = (ImageView) convertView.findViewById(R.id.share);
				convertView.setTag(vh);
			} else {
				vh = (ViewHold) convertView.getTag();
			}
			final JSONObject data = datas.get(position);
			try {
				vh.column1.setText(data.getString("CUST_NAME"));
				if(readType==1){
					vh.column1.setTextColor(Color.rgb(165,165,165));
				}else{
					vh.column1.setTextColor(Color.rgb(55,55,55));
				}
				// Tag chain: column1 holds the record, and item, ll2 and share hold column1. A
				// handler can then get both the record and the TextView that read should grey out,
				// even though listeners are set again on every bind of a recycled view.
				vh.column1.setTag(data);
				vh.share.setTag(vh.column1);
				// First layout: the name opens customer details, ll2 opens fund info, share opens
				// the share screen, and a tap on the item only marks the record read.
				if (f_type == 1) {
					vh.column1.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							JSONObject json = (JSONObject) v.getTag();
							Intent intent = new Intent(activity,
									CustomerFundDetails.class);
							Log.e("UUU", json.toString());
							try {
								intent.putExtra("accid",
										json.getString("account_id"));
								intent.putExtra("cid", json.getString("autoid"));
								intent.putExtra("cname",
										json.getString("CUST_NAME"));
								intent.putExtra("SyDown", "-5");
								intent.putExtra("SyUp", "5");
								// Request code 54; any result goes to the host activity.
								activity.startActivityForResult(intent, 54);
								activity.overridePendingTransition(R.anim.in,
										R.anim.out);
								// read is called only when f_readstatus is 0; the record in datas
								// keeps its value.
								if (json.getInt("f_readstatus") == 0) {
									read(json.getString("id"), (TextView) v);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					vh.item.setTag(vh.column1);
					vh.item.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							TextView ts = (TextView) v.getTag();
							JSONObject json = (JSONObject) ts.getTag();
							try {
								if (json.getInt("f_readstatus") == 0) {
									read(json.getString("id"), ts);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					vh.ll2.setTag(vh.column1);
					vh.ll2.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							TextView ts = (TextView) v.getTag();
							JSONObject json = (JSONObject) ts.getTag();
							Intent intent = new Intent(activity,
									Fund_BaseInfo.class);
							try {
								intent.putExtra("f_jysdm",
										json.getString("f_jysdm"));
								intent.putExtra("f_name",
										json.getString("f_name"));
								intent.putExtra("type",
										json.getString("f_0030"));
								activity.startActivity(intent);
								activity.overridePendingTransition(R.anim.in,
										R.anim.out);
								if (json.getInt("f_readstatus") == 0) {
									read(json.getString("id"), ts);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					// Fund names wrap to at most two lines, with an ellipsis at the end.
					vh.column21.setMaxLines(2);
					vh.column21.setEllipsize(TextUtils.TruncateAt.END);
					vh.column21.setText(data.getString("f_name"));
					vh.column22.setText(data.getString("f_jysdm"));
					// Flags gz and tj: 0 hides the icon, any other value shows it.
					vh.gz.setVisibility(data.getInt("gz") == 0 ? View.GONE
							: View.VISIBLE);
					vh.tj.setVisibility(data.getInt("tj") == 0 ? View.GONE
							: View.VISIBLE);
					vh.column31.setText(data.getString("Amount"));
					// Amount is red (255,85,85) for action 1 and green (65,169,85) otherwise.
					if (action == 1) {
						vh.column31.setTextColor(Color.rgb(255, 85, 85));
					} else {
						vh.column31.setTextColor(Color.rgb(65, 169, 85));
					}
					vh.column31.getPaint().setFakeBoldText(true);
					vh.column32.setText(data.getString("f_sy") + "%");
					// Set visible on every bind because the second layout hides column32 on
					// recycled rows.
					vh.column32.setVisibility(View.VISIBLE);
					vh.share.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							TextView ts = (TextView) v.getTag();
							JSONObject json = (JSONObject) ts.getTag();
							Intent intent = new Intent(activity,
									share_edit.class);
							// The share extra "Type" is "t" for action 1 and "h" otherwise.
							if (action == 1) {
								intent.putExtra("Type", "t");
							} else {
								intent.putExtra("Type", "h");
							}
							try {
								intent.putExtra("f_jysdm",
										json.getString("f_jysdm"));
								intent.putExtra("f_jjmc",
										json.getString("f_name"));
								intent.putExtra("khmc",
										json.getString("CUST_NAME"));
								intent.putExtra("syl", json.getString("f_sy"));
								activity.startActivity(intent);
								activity.overridePendingTransition(R.anim.in,
										R.anim.out);
								if (json.getInt("f_readstatus") == 0) {
									read(json.getString("id"), ts);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				} else {
					// A recycled row may still have the name listener from a first-layout bind;
					// turning clickability off keeps it from firing.
					vh.column1.setClickable(false);
					vh.item.setTag(vh.column1);
					vh.item.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							TextView ts = (TextView) v.getTag();
							JSONObject json = (JSONObject) ts.getTag();
							Intent intent = new Intent(activity,
									CustomerFundDetails.class);
							try {
								// Records in this layout use the keys ACCOUNT_ID and AutoId,
								// unlike account_id and autoid in the first layout.
								intent.putExtra("accid",
										json.getString("ACCOUNT_ID"));
								intent.putExtra("cid", json.getString("AutoId"));
								intent.putExtra("cname",
										json.getString("CUST_NAME"));
								intent.putExtra("SyDown", "-5");
								intent.putExtra("SyUp", "5");
								activity.startActivityForResult(intent, 54);
								activity.overridePendingTransition(R.anim.in,
										R.anim.out);
								if (json.getInt("f_readstatus") == 0) {
									read(json.getString("id"), ts);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					vh.column21.setText(Tools.formatData(data.getString("zyk")));
					// The colour comes from the raw zyk text: a value containing "-", such as
					// "-12.3", is green, and anything else is red.
					if (data.getString("zyk").contains("-")) {
						vh.column21.setTextColor(Color.rgb(65, 169, 85));
					} else {
						vh.column21.setTextColor(Color.rgb(255, 85, 85));
					}
					vh.column21.getPaint().setFakeBoldText(true);
					// Centres ll2's children, since this layout shows column21 and column22
					// stacked without column32.
					vh.ll2.setGravity(Gravity.CENTER_HORIZONTAL
							| Gravity.CENTER_VERTICAL);
					vh.column22
							.setText(Tools.formatData(data.getString("zsyl"))
									+ "%");
					vh.column22.setTextColor(Color.rgb(134, 134, 134));
					vh.column31.setText(Tools.formatData(data.getString("sz")));
					vh.column31.setTextColor(Color.rgb(55, 55, 55));
					// column32 is unused in this layout.
					vh.column32.setVisibility(View.GONE);
					vh.share.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							TextView ts = (TextView) v.getTag();
							JSONObject json = (JSONObject) ts.getTag();
							Intent intent = new Intent(activity,
									share_edit.class);
							// The share extra "Type" is "Tzh" for action 1 and "Hzh" otherwise.
							if (action == 1) {
								intent.putExtra("Type", "Tzh");
							} else {
								intent.putExtra("Type", "Hzh");
							}
							try {
								intent.putExtra("v_accountname",
										json.getString("CUST_NAME"));
								intent.putExtra("v_zsy", json.getString("zyk"));
								intent.putExtra("v_syl", json.getString("zsyl"));
								activity.startActivity(intent);
								activity.overridePendingTransition(R.anim.in,
										R.anim.out);
								if (json.getInt("f_readstatus") == 0) {
									read(json.getString("id"), ts);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * Views of one row, filled once per inflated convertView and reused on each bind.
	 */
	class ViewHold {
		private TextView column1, column21, column22, column31, column32;
		private ImageView gz, tj, share;
		private LinearLayout ll2, item;

	}

	/**
	 * Reloads from page 1 without the loading overlay, since the pull header already shows
	 * progress.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		datas.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		pagenum = 1;
		getData();
	}

	/**
	 * Starts the list's refresh state from code, as if the user had pulled.
	 */
	public void Refresh() {
		mListView.setRefreshing();
	}

	/**
	 * Appends the next page; getData steps pagenum back if that page fails or is empty.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		pagenum += 1;
		getData();
	}

	/**
	 * Switches the header and the row layout, keeps action and orderSx, and reloads from page 1.
	 * It uses head1 and head2, so the view must already be created.
	 */
	public void refreshdata(int f_type, int readType) {
		if (f_type == 1) {
			head1.setVisibility(View.VISIBLE);
			head2.setVisibility(View.GONE);
		} else {
			head1.setVisibility(View.GONE);
			head2.setVisibility(View.VISIBLE);
		}
		this.readType = readType;
		this.f_type = f_type;
		pagenum = 1;
		datas.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		getData();

	}

	/**
	 * uptype comes from (action, f_type): (1,1) gives 1, (1,2) gives 2, (2,1) gives 3, and any
	 * other pair gives 4. For example, action 2 with f_type 2 gives 4. Only a reply containing
	 * "OK" greys the given TextView; a failure leaves it unchanged.
	 */
	public void read(String readid, final TextView textView) {
		int uptype;
		if (action == 1 && f_type == 1) {
			uptype = 1;
		} else if (action == 1 && f_type == 2) {
			uptype = 2;
		} else if (action == 2 && f_type == 1) {
			uptype = 3;
		} else {
			uptype = 4;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://wap2.fundservice.example/WebService/JsonData/GetTomakemoney.aspx?user_id="
				+ Tools.getencryptId(activity) + "&readid=" + readid
				+ "&uptype=" + uptype + "&json=1";
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = new String(responseBody);
				if (response.contains("OK")) {
					textView.setTextColor(Color.rgb(134, 134, 134));
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});

	}

}
