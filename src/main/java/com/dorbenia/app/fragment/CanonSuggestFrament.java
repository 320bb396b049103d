/*
 * Shows a paged, pull-to-refresh list of report rows fetched as JSON for the host CanonSuggest
 * activity's account, filtered by f_type. onCreateView wires the views and loads page 1 through
 * getdata, whose async callback appends rows to datas and binds myAdapter. Pulling down resets
 * pageNum and clears datas before reloading; pulling up increments pageNum and sets isloadmore so
 * the next result is appended. For f_type 1 a placeholder headerRow is added to the emptied list
 * on page 1, and myAdapter returns the fixed headerView at position 0. Tapping a row opens
 * SuggestDetails; application() posts a request and reloads on success.
 */
package com.dorbenia.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbenia.app.Interface.RefreshInfoListener;
import com.dorbenia.app.R;
import com.dorbenia.app.activity.CanonSuggest;
import com.dorbenia.app.activity.SuggestDetails;
import com.dorbenia.app.util.Tools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CanonSuggestFrament extends Fragment implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

    private Activity activity;
    /**
     * Sent to the server as f_type and also selects the row icon, the empty-list text and, when 1,
     * the header and bottom bar; 0 by default.
     */
    private int f_type = 0;
	private PullToRefreshListView mListView;
    private myAdapter adapter;
    /**
     * 1-based page index sent with pageSize=30; moved back by one when a load-more fails or
     * returns an empty page.
     */
    private int pageNum = 1;
    /**
     * Rows backing myAdapter, position for position; cleared before every page-1 reload and
     * appended to by getdata's success callback.
     */
    private ArrayList<JSONObject> datas = new ArrayList<JSONObject>();
    private LinearLayout loading;
    private TextView loading_info;
    private RelativeLayout nodata,bottom;
    private RefreshInfoListener listener;
    private TextView add, analysising_time, apply_time, time, addoutside;
    private View headerView;
    /**
     * Placeholder row that holds position 0 in datas, so getCount counts the header and getView
     * can swap in headerView there.
     */
    private JSONObject headerRow;
    private TextView empty_info;
    /**
     * Number of data2 entries in the last f_type 1 response; static, so shared by every instance
     * of this fragment, and written only when f_type is 1.
     */
    private static int length = 0;

    /**
     * Set when a pull is released past the threshold, so the next state change does not show the
     * empty view while a refresh starts; that change clears it again.
     */
    private boolean refreshing = false;
    /**
     * True from a pull-up until its response, telling getdata to reuse the adapter and onFailure
     * to roll pageNum back.
     */
    private boolean isloadmore = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the later casts to CanonSuggest, so the host activity must be a CanonSuggest.
		this.activity = activity;
	}

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hotinfolistview, null);
        loading = (LinearLayout) view.findViewById(R.id.loading);
        loading_info = (TextView) view.findViewById(R.id.loadinfo);
        add = (TextView) view.findViewById(R.id.add);
        empty_info = (TextView) view.findViewById(R.id.empty_info);
        addoutside = (TextView) view.findViewById(R.id.add_outside);
        headerView = View.inflate(getActivity(), R.layout.apply_layout, null);
        // Gives the placeholder every key getView reads, so binding position 0 does not fall into
        // the JSONException path.
        headerRow = new JSONObject();
        try {
            headerRow.put("title", "");
            headerRow.put("content", "");
            headerRow.put("isNew", 0);
            headerRow.put("infoId", "");
            headerRow.put("f_date", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // These header fields are filled from the first data2 entry in getdata.
        apply_time = (TextView) headerView.findViewById(R.id.apply_time);
        analysising_time = (TextView) headerView.findViewById(R.id.analysising_time);
        time = (TextView) headerView.findViewById(R.id.time);
        // Both add buttons start the same confirm-and-submit flow.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                application();
            }
        });
        addoutside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                application();
            }
        });

        mListView = (PullToRefreshListView) view.findViewById(R.id.p_listview);
        // BOTH enables pull-down, routed to onPullDownToRefresh, and pull-up, routed to
        // onPullUpToRefresh, through the listener set below.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        // 设置PullRefreshListView下拉刷新时的加载提示
        mListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        mListView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开开始刷新");
        mListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(
                "正在刷新...");
        // 设置PullRefreshListView上拉加载时的加载提示
        mListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        mListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开开始加载");
        mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                "正在加载...");
        mListView.setOnRefreshListener(this);
        nodata = (RelativeLayout) view.findViewById(R.id.nodata);
        bottom = (RelativeLayout) view.findViewById(R.id.bottom);

        // Assigning the CanonSuggest to a RefreshInfoListener field only compiles if that activity
        // implements the interface; the cast throws if the host is another activity.
        listener = (CanonSuggest) activity;
        mListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        ImageView isnew = (ImageView) view
                                .findViewById(R.id.isnew);
                        TextView title = (TextView) view.findViewById(R.id.title);
                        // These tags are set in getView: the title tag is title plus f_date, the
                        // icon tag is the row's infoId.
                        String content = (String) title.getTag();
                        String zhid = (String) isnew.getTag();
                        Intent intent = new Intent(activity,
                                SuggestDetails.class);
                        intent.putExtra("type", f_type);
                        intent.putExtra("content",content);
                        intent.putExtra("zhid",zhid);
                        intent.putExtra("uid", Tools.getencryptId(activity));
                        intent.putExtra("aid", ((CanonSuggest) activity).getAid());
                        intent.putExtra("cid", ((CanonSuggest) activity).getCid());
                        intent.putExtra("c_name", ((CanonSuggest)activity).getC_name());
                        // The icon is visible only for rows with isNew 0; those open for result
                        // with request code 1234 so onActivityResult can reload, and readstate
                        // reports the infoId to the server.
                        if (isnew.getVisibility()==View.VISIBLE){
                            startActivityForResult(intent,1234);
                            readstate((String)isnew.getTag());
                        }else{
                            startActivity(intent);
                        }
                        activity.overridePendingTransition(R.anim.in, R.anim.out);
                    }
                });
        mListView
                .setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
                    @Override
                    public void onPullEvent(PullToRefreshBase<ListView> refreshView,
                                            PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                        // States are matched by enum name; any state other than the two named ones
                        // shows the empty view only when the list is empty and no release just
                        // happened.
                        if ("PULL_TO_REFRESH".equals(state.toString())) {
                            nodata.setVisibility(View.GONE);
                        } else if ("RELEASE_TO_REFRESH".equals(state.toString())) {
                            refreshing = true;
                        } else {
                            if (!refreshing && datas.isEmpty()) {
                                nodata.setVisibility(View.VISIBLE);
                            }
                            refreshing = false;
                        }
                    }
                });

        // getdata hides this spinner again at its end, right after queueing the request, not when
        // the response arrives.
        loading.setVisibility(View.VISIBLE);
        datas.clear();
        getdata();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public void application() {

        // Asks for confirmation; only the positive button sends the InsertNewReport request with
        // the account, cid and user id.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("确定要提交申请吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The loading text is swapped for the request and restored to the default in both
                // callbacks.
                loading_info.setText("优化申请中...");
                loading.setVisibility(View.VISIBLE);
                String url = "http://wap2.fundservice.example/WebService/jsondata/InsertNewReport.aspx"
                        + "?aid="
                        + ((CanonSuggest) activity).getAid()
                        + "&cid="
                        + ((CanonSuggest) activity).getCid()
                        + "&uid="
                        + Tools.getencryptId(activity);
                Log.e("uuu", url);
                AsyncHttpClient client = new AsyncHttpClient();
                client.get(url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                        loading.setVisibility(View.GONE);
                        loading_info.setText("数据加载中...");
                        String response = new String(responseBody);
                        // Success is judged only by whether the body contains the substring fail.
                        if (response.contains("fail")){
                            Toast.makeText(activity, "基金优化申请失败", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(activity, "基金优化申请成功", Toast.LENGTH_SHORT).show();
                            // Resets to page 1 and clears the list with a notify before reloading,
                            // so stale rows are not shown while the new request is pending.
                            pageNum = 1;
                            datas.clear();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            getdata();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {
                        Toast.makeText(activity, "网络异常，请稍后再试！", Toast.LENGTH_SHORT)
                                .show();
                        loading.setVisibility(View.GONE);
                        loading_info.setText("数据加载中...");
                    }
                });
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();

    }

    public void setf_type(int type) {
        // Affects the next getdata request; the first load in onCreateView uses whatever value is
        // set by then.
        f_type = type;
    }

    public void getdata() {
        nodata.setVisibility(View.GONE);
        // action=0 asks for a list page; readstate uses the same endpoint with action=1.
        String url = "http://wap2.fundservice.example/WebService/jsondata/GetAccountZdInfo.aspx" + "?userid="
                + Tools.getencryptId(activity) + "&accid="
                + ((CanonSuggest)activity).getAid() + "&f_type=" + f_type
                + "&action=0&pageSize=30&pageNum=" + pageNum;
        Log.e("uuu", url);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decoded with the platform default charset; an empty body skips parsing but still
                // runs the visibility logic below.
                String response = new String(responseBody);
                if (!response.isEmpty()) {
                    try {
                        JSONObject json = new JSONObject(response);
                        JSONArray data = json.getJSONArray("data");
                        if (f_type == 1) {
                            // For f_type 1 the response must contain data2, otherwise the
                            // JSONException skips the rest of this block, including the adapter
                            // update and onRefreshComplete.
                            JSONArray data2 = json.getJSONArray("data2");
                            length = data2.length();
                            if (length > 0) {
                                String f_date = data2.getJSONObject(0).getString("f_date");
                                String finalLine = data2.getJSONObject(0).getString("finalLine");
                                apply_time.setText(f_date);
                                analysising_time.setText(f_date);
                                time.setText(finalLine);
                                // The header row is added only for page 1; removing it first keeps
                                // it from appearing twice.
                                if (pageNum==1){
                                    datas.remove(headerRow);
                                    datas.add(headerRow);
                                }
                            }
                        }
                        if (data.length() == 0) {
                            // && binds before ||, so this asks whether real rows already exist
                            // beyond the header: e.g. an empty page 2 after 30 rows with length 0
                            // gives size 30 > 0, a delayed toast and pageNum back to 1.
                            if (datas.size() > 0 && length == 0 || datas.size() > 1 && length == 1) {
                                // Call onRefreshComplete when the list has
                                // been refreshed.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mListView.onRefreshComplete();
                                        Toast.makeText(activity, "暂无更多数据!",
                                                Toast.LENGTH_SHORT).show();
                                        pageNum--;
                                    }
                                }, 500);
                            } else {
                                mListView.onRefreshComplete();
                            }
                        } else {
                            for (int i = 0; i < data.length(); i++) {
                                datas.add(data.getJSONObject(i));
                            }
                        }
                        // A load-more reuses the existing adapter and notifies it, creating one
                        // only if none exists yet; any other load sets a new adapter.
                        if (isloadmore) {
                            if (adapter==null){
                                adapter = new myAdapter();
                                mListView.setAdapter(adapter);
                            }else {
                                adapter.notifyDataSetChanged();
                            }
                            mListView.onRefreshComplete();
                            isloadmore = false;
                        } else {
                            adapter = new myAdapter();
                            mListView.setAdapter(adapter);
                            mListView.onRefreshComplete();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Rows present, the header counting as one, hide the empty view; with none, f_type
                // 1 shows the bottom bar if header data came back, else the empty view and add
                // button.
                if (datas.size() > 0) {
                    nodata.setVisibility(View.GONE);
                    if (f_type == 1) {
                        bottom.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (f_type == 1) {
                        if (length > 0) {
                            bottom.setVisibility(View.VISIBLE);
                            nodata.setVisibility(View.GONE);
                        } else {
                            nodata.setVisibility(View.VISIBLE);
                            bottom.setVisibility(View.GONE);
                            add.setVisibility(View.VISIBLE);
                        }
                    } else {
                        nodata.setVisibility(View.VISIBLE);
                        // Types 0 and 2 get their own empty message; any other non-1 value gets
                        // the type 2 text.
                        empty_info.setText(f_type == 0?"资产诊断报告将在每月月初提供":"优化评估报告将在优化建议报告生成三个月后提供");
                        bottom.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                Toast.makeText(activity, "网络异常，请稍后再试！", Toast.LENGTH_SHORT)
                        .show();
                // Closes the refresh indicator; a failed pull-up also undoes its pageNum
                // increment, so the next pull-up retries the same page.
                mListView.onRefreshComplete();
                if (isloadmore) {
                    pageNum--;
                    isloadmore = false;
                }
            }
        });
        loading.setVisibility(View.GONE);
    }

    public void readstate(String infoId){
        // action=1 with advID sends the row's infoId; both callbacks ignore the response.
        String url = "http://wap2.fundservice.example/WebService/jsondata/GetAccountZdInfo.aspx" + "?userid="
                + Tools.getencryptId(activity) + "&accid="
                + ((CanonSuggest)activity).getAid() + "&action=1" + "&advID=" + infoId;
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

        // Resets to page 1 and tells the host through refreshinfo before clearing the list and
        // reloading.
        pageNum = 1;
        listener.refreshinfo(f_type,true);
        datas.clear();
        if (adapter!=null){
            adapter.notifyDataSetChanged();
        }
		getdata();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The page is advanced before the request; isloadmore makes getdata append the result and
        // lets a failure roll the page back.
        pageNum++;
        isloadmore = true;
		getdata();
	}
	/**
	 * Caches a row's child views; stored as the row's tag so recycled rows skip the lookups.
	 */
	class ViewHolder {
		private TextView title, f_date,content;
		private ImageView isnew;
        private LinearLayout nonew;
	}

	/**
	 * Serves datas directly, using the list index as both position and item id.
	 */
	class myAdapter extends BaseAdapter {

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
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			// headerView never gets a ViewHolder tag, so while a header may be in use a recycled
			// view is not trusted and a fresh row is inflated instead.
			if (view == null) {
				view = activity.getLayoutInflater().inflate(
						R.layout.canon_suggest_item, null);
				holder = new ViewHolder();
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.f_date = (TextView) view.findViewById(R.id.f_date);
				holder.content = (TextView) view.findViewById(R.id.content);
                holder.nonew = (LinearLayout) view.findViewById(R.id.nonew);
				holder.isnew = (ImageView) view.findViewById(R.id.isnew);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
				if (length>0&&f_type==1){
					view = activity.getLayoutInflater().inflate(
							R.layout.canon_suggest_item, null);
					holder = new ViewHolder();
					holder.title = (TextView) view.findViewById(R.id.title);
					holder.f_date = (TextView) view.findViewById(R.id.f_date);
					holder.content = (TextView) view.findViewById(R.id.content);
                    holder.nonew = (LinearLayout) view.findViewById(R.id.nonew);
					holder.isnew = (ImageView) view.findViewById(R.id.isnew);
					view.setTag(holder);
				}
			}
			JSONObject json = datas.get(position);
			try {
				holder.title.setText(json.getString("title"));
                holder.f_date.setText("("+json.getString("f_date")+")");
                holder.title.setTag(json.getString("title")+json.getString("f_date"));
				holder.isnew.setTag(json.getString("infoId"));
				// isNew 0 shows an icon chosen by f_type and hides the content block; any other
				// value shows the content text and hides the icon.
				if (json.getInt("isNew") == 0) {
                    holder.nonew.setVisibility(View.GONE);
                    holder.isnew.setVisibility(View.VISIBLE);
					switch (f_type) {
					case 0:
						holder.isnew.setImageResource(R.mipmap.zczd);
						break;
					case 1:
						holder.isnew.setImageResource(R.mipmap.yhjy);
						break;
					case 2:
						holder.isnew.setImageResource(R.mipmap.yhpg);
						break;
					}
				} else {
                    holder.nonew.setVisibility(View.VISIBLE);
                    holder.content.setText((json.getString("content")));
					holder.isnew.setVisibility(View.GONE);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
            // The header position was bound above like any row, but headerView is returned in
            // place of that row.
            if (position==0&&f_type==1&&length>0){
                return headerView;
            }
			return view;
		}

	}

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the 1234 request started for isNew rows reloads, the same way as a
        // pull-down.
        if (resultCode == Activity.RESULT_OK && requestCode == 1234) {
            pageNum = 1;
            listener.refreshinfo(f_type,true);
            datas.clear();
            if (adapter!=null){
                adapter.notifyDataSetChanged();
            }
            getdata();
        }
    }

}
