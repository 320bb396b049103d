/*
 * Shows a paged, pull-to-refresh list of JSON records fetched from a remote service. Pulling down
 * clears the list and reloads page 1, and pulling up requests the next page. getData builds its
 * query from the shared f_type, readType and pagenum fields, appends each returned "data" object
 * to datas, and myAdapter renders them; an empty or "NoRecord" reply on a non-empty list, or a
 * failure, steps pagenum back. Tapping a row opens a detail screen, or shows a SelectDetailPoP
 * first when the row's "counts" is positive, and opening or sharing an unread row sends a read
 * request that restyles its title. setinit must run before the view is created to affect the first
 * load, because onCreateView calls getData at once.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbenia.app.R;
import com.dorbenia.app.share_edit;
import com.dorbenia.app.util.Tools;
import com.dorbenia.app.view.SelectDetailPoP;
import com.dorbenia.app.webview.Fund_BaseInfo;
import com.dorbenia.app.webview.PublicWebView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FqlPage extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * Host activity kept from onAttach; used for intents, toasts, inflation and the encrypted user
     * id sent with each request.
     */
    private Activity activity;
    private LinearLayout head;
    private LinearLayout loading;
    private PullToRefreshListView mListView;
    /**
     * Rows accumulated across pages: getData appends to it, onPullDownToRefresh and refreshdata
     * clear it, and the adapter reads it by position.
     */
    private ArrayList<JSONObject> datas = new ArrayList<JSONObject>();
    /**
     * Sent as the query's f_type, and also chooses how f_0002 is labelled in rows and share text:
     * 1 uses the per-unit amount form, any other value the ratio form.
     */
    private int f_type = 1;
    /**
     * 1-based page sent with each request; incremented before a pull-up load and decremented when
     * a load fails, or returns nothing while rows exist.
     */
    private int pagenum = 1;
    private myAdapter adapter;
    private TextView my_info;
    /**
     * Sent as readType; when 1, row titles are drawn grey, otherwise bold and dark.
     */
    private int readType = 1;
    /**
     * Set once a pull passes the release threshold, so the state that follows does not show the
     * empty-list message; cleared again after that state.
     */
    private boolean refreshing = false;
    /**
     * Row last tapped; the pop-up's click listener reads its fields from here because it has no
     * other link to the row.
     */
    private JSONObject currData;
    SelectDetailPoP pop;

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        activity = a;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fql_page, null);
        head = (LinearLayout) view.findViewById(R.id.head);
        loading = (LinearLayout) view.findViewById(R.id.loading);
        mListView = (PullToRefreshListView) view.findViewById(R.id.p_listview);
        // BOTH enables pull-down and pull-up, so both OnRefreshListener2 callbacks can fire.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);

        // Proxy (true, false) styles the top pull-down header; the (false, true) proxy below
        // styles the pull-up footer.
        mListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");// 刚下来时，显示的提示
        mListView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开开始刷新");// 下来达到一定距离时，显示的提示
        mListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");// 刷新时
        mListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        mListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开开始加载");
        mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");// 刷新时
        mListView.setOnRefreshListener(this);
        my_info = (TextView) view.findViewById(R.id.my_info);
        mListView
                .setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
                    @Override
                    public void onPullEvent(
                            PullToRefreshBase<ListView> refreshView,
                            com.handmark.pulltorefresh.library.PullToRefreshBase.State state,
                            PullToRefreshBase.Mode direction) {
                        // States are matched by their enum name text; starting a pull hides the
                        // empty-list message while the user drags.
                        if ("PULL_TO_REFRESH".equals(state.toString())) {
                            my_info.setVisibility(View.GONE);
                        } else if ("RELEASE_TO_REFRESH".equals(state.toString())) {

                            refreshing = true;

                        } else {
                            // For any other state the empty-list message returns only when the
                            // pull never reached the release threshold and no rows are loaded.
                            if (!refreshing) {
                                if (datas.isEmpty()) {
                                    my_info.setVisibility(View.VISIBLE);
                                }
                            }
                            refreshing = false;
                        }
                    }
                });
        // Loading indicator stays up until the first reply; both getData callbacks hide it.
        loading.setVisibility(View.VISIBLE);
        getData();
        return view;
    }

    /**
     * Only stores the values; they take effect on the next getData, so call this before the view
     * is created or use refreshdata instead.
     */
    public void setinit(int type, int readtype) {
        f_type = type;
        readType = readtype;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Fires one asynchronous GET for the current page and never resets pagenum or datas itself, so
     * the caller decides whether the page replaces or extends the list.
     */
    public void getData() {
        AsyncHttpClient client = new AsyncHttpClient();
        // Query carries the encrypted user id plus f_type, pagenum and readType; for example
        // f_type 2, page 3, readType 1 sends f_type=2&pagenum=3&readType=1.
        String url = "http://wap2.fundinfo.example/WebService/Ashx/"
                + "Get_FhInfo.ashx?user_id="
                + Tools.getencryptId(activity) + "&f_type=" + f_type
                + "&pagenum=" + pagenum + "&readType=" + readType;
        Log.e("UUU", url);
        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                loading.setVisibility(View.GONE);
                String response = new String(responseBody);
                // An empty body or one containing "NoRecord" means this page has no rows. If rows
                // already exist it is the end of the list: after 500 ms the spinner stops, a
                // no-more-data toast shows and pagenum steps back, so the next pull-up asks for
                // the same page again.
                if (response.isEmpty() || response.contains("NoRecord")) {
                    if (datas.size() > 0) {
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mListView.onRefreshComplete();
                                Toast.makeText(activity, "暂无更多数据!", Toast.LENGTH_SHORT).show();
                                pagenum--;
                            }
                        }, 500);
                    } else {
                        // With no rows at all, only the spinner is stopped; the empty-list message
                        // is handled below.
                        mListView.onRefreshComplete();
                    }
                } else {
                    try {
                        // Expected body is an object with a "data" array whose elements are
                        // appended unchanged; a parse error keeps any elements added before it.
                        JSONObject json = new JSONObject(response);
                        JSONArray jsonArray = json.getJSONArray("data");
                        for (int j = 0; j < jsonArray.length(); j++) {

                            datas.add(jsonArray.getJSONObject(j));
                        }
                        // Adapter is created on the first page that parses and is reused
                        // afterwards; later pages only notify it.
                        if (adapter == null) {
                            adapter = new myAdapter();
                            mListView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // finally stops the spinner even when parsing throws.
                        mListView.onRefreshComplete();
                    }
                }
                // After every success the empty-list message follows whether datas has any rows.
                if (datas.size() > 0) {
                    my_info.setVisibility(View.GONE);
                } else {
                    my_info.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable throwable) {
                // A failed request stops the spinner, hides the loading view and steps pagenum
                // back so a retry asks for the same page; datas is left as it was.
                mListView.onRefreshComplete();
                loading.setVisibility(View.GONE);
                pagenum--;
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Rows vanish at once because the adapter is notified before the request; paging restarts
        // at 1.
        datas.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        pagenum = 1;
        getData();
    }
    /**
     * Hides the empty message, then puts the list into its refreshing state from code, as if the
     * user had pulled.
     */
    public void Refresh(){
        my_info.setVisibility(View.GONE);
        mListView.setRefreshing();
    }
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Next page is requested and its rows are appended; if it fails or comes back empty,
        // getData steps pagenum back.
        pagenum++;
        getData();
    }

    /**
     * Holder stored in each row view's tag so a recycled row skips the findViewById lookups.
     */
    class ViewHold {
        private TextView f_name;
        private TextView f_jysdm;
        private ImageView share;
        private TextView fen_or_chai;
        private TextView f_date;
        private TextView message;
        private LinearLayout item;
    }

    /**
     * Binds each JSON row from datas by reading counts, f_name, f_jysdm, f_0002 and f_date. A
     * missing key throws, and the later fields of that row keep whatever the recycled view last
     * showed.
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
            // Position doubles as the id, since rows carry no stable id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHold hold;

            // Inflates only when no recycled view is offered; otherwise the holder comes back from
            // the view's tag.
            if (convertView == null) {
                hold = new ViewHold();
                convertView = activity.getLayoutInflater().inflate(
                        R.layout.fql_page_item, null);
                hold.f_name = (TextView) convertView.findViewById(R.id.f_name);
                hold.f_jysdm = (TextView) convertView
                        .findViewById(R.id.f_jysdm);
                hold.fen_or_chai = (TextView) convertView
                        .findViewById(R.id.fen_or_chai);
                hold.f_date = (TextView) convertView.findViewById(R.id.f_date);
                hold.message = (TextView) convertView
                        .findViewById(R.id.message);
                hold.share = (ImageView) convertView.findViewById(R.id.share);
                hold.item = (LinearLayout) convertView.findViewById(R.id.item);
                convertView.setTag(hold);
            } else {
                hold = (ViewHold) convertView.getTag();
            }
            JSONObject data = datas.get(position);
            try {
                // A positive counts shows the number badge; zero or less hides it.
                if (data.getInt("counts") > 0) {
                    hold.message.setVisibility(View.VISIBLE);
                    hold.message.setText(data.getInt("counts") + "");
                } else {
                    hold.message.setVisibility(View.GONE);
                    hold.message.setText("0");
                }
                hold.f_name.setMaxLines(2);
                hold.f_name.setEllipsize(TextUtils.TruncateAt.END);
                hold.f_name.setText(data.getString("f_name"));
                // The row's JSON object rides on the title view, and the title view on the item
                // and share views, so the click handlers reach the row through two getTag calls
                // instead of the position.
                hold.f_name.setTag(data);
                // readType 1 draws the title grey; any other value draws it bold and dark.
                if (readType == 1) {
                    hold.f_name.setTextColor(Color.rgb(165, 165, 165));
                } else {
                    hold.f_name.getPaint().setFakeBoldText(true); // 加粗

                    hold.f_name.setTextColor(Color.rgb(55, 55, 55));
                }
                hold.f_jysdm.setText("(" + data.getString("f_jysdm") + ")");
                // With f_type 1, f_0002 goes through Tools.formatData and gets a per-unit suffix;
                // other types show it raw after a ratio label.
                if (f_type == 1) {
                    hold.fen_or_chai.setText("分红:"
                            + Tools.formatData(data.getString("f_0002"))
                            + "元/份");
                } else {
                    hold.fen_or_chai.setText("比例:"
                            + data.getString("f_0002"));
                }
                hold.f_date.setText(Tools.formatDate(data.getString("f_date")));
                hold.item.setTag(hold.f_name);
                // Listener is recreated on every bind and finds its row through the tags.
                hold.item.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final TextView tv = (TextView) v.getTag();
                        final JSONObject data = (JSONObject) tv.getTag();
                        currData = data;
                        try {
                            // Rows with positive counts open the choice pop-up, while others go
                            // straight to the detail screen with f_name, f_jysdm and f_0030; in
                            // both cases a row with f_readstatus 0 is reported as read.
                            if (data.getInt("counts") > 0) {
                                showPOP();
                            } else {
                                toFund_BaseInfo(data.getString("f_name"),
                                        data.getString("f_jysdm"),
                                        data.getString("f_0030"));
                            }
                            if (data.getInt("f_readstatus") == 0) {
                                read(data.getString("id"), tv);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
                hold.share.setTag(hold.f_name);
                // Share opens share_edit with type "fh" and the row's fields, reading f_0002 as a
                // double: with f_type 1 a value of "0.05" becomes "分红0.05元/份".
                hold.share.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final TextView tv = (TextView) v.getTag();
                        final JSONObject data = (JSONObject) tv.getTag();
                        Intent intent = new Intent(activity, share_edit.class);
                        intent.putExtra("Type", "fh");
                        try {
                            intent.putExtra("num", data.getInt("counts") + "");
                            intent.putExtra("f_jysdm", data.getString("f_jysdm"));
                            intent.putExtra("f_jjmc", data.getString("f_name"));
                            intent.putExtra("khmc",
                                    Tools.formatDate(data.getString("f_date")));
                            if (f_type == 1) {
                                intent.putExtra("syl",
                                        "分红" + data.getDouble("f_0002") + "元/份");
                            } else {
                                intent.putExtra("syl",
                                        "比例1:" + data.getDouble("f_0002"));
                            }
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.in,
                                    R.anim.out);
                            // The read report is sent after the share screen has been started.
                            if (data.getInt("f_readstatus") == 0) {
                                read(data.getString("id"), tv);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;

        }
    }

    /**
     * Switches the list to a new f_type and readType, resets paging, clears the rows and loads
     * page 1 at once; unlike setinit it needs the view to exist, because the callbacks touch it.
     */
    public void refreshdata(int f_type, int readType) {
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
     * Builds a new pop-up on each call and centres it over the activity's R.id.main view; its
     * buttons are handled by itemsOnClick.
     */
    public void showPOP() {
        pop = new SelectDetailPoP(activity, itemsOnClick);
        pop.showAtLocation((View) activity.findViewById(R.id.main), Gravity.CENTER, 0,
                0);
    }

    /**
     * Handles the pop-up's buttons using currData, which the row click sets just before showPOP;
     * any field that fails to read stays an empty string.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            pop.dismiss();
            String f_name = "";
            String f_jysdm = "";
            String type = "";
            try {
                f_name = currData.getString("f_name");
                f_jysdm = currData.getString("f_jysdm");
                type = currData.getString("f_0030");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            switch (v.getId()) {
                // fund_detail opens the same screen as a tap on a row whose counts is not
                // positive.
                case R.id.fund_detail:
                    toFund_BaseInfo(f_name, f_jysdm, type);
                    break;
                case R.id.user_detail:
                    // user_detail opens PublicWebView with the current user id and the row's
                    // f_jysdm; the "name" extra is passed as an int.
                    Intent intent = new Intent(activity, PublicWebView.class);
                    intent.putExtra("acc_userid", Tools.getUserId(activity));
                    intent.putExtra("jjdm", f_jysdm);
                    intent.putExtra("name", 89);
                    intent.putExtra("haveinterface", true);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.in, R.anim.out);
                    break;
            }
        }
    };

    /**
     * Opens Fund_BaseInfo with the given name, f_jysdm and type, using the app's in/out
     * transition.
     */
    public void toFund_BaseInfo(String f_name, String f_jysdm, String type) {
        Intent intent = new Intent(activity, Fund_BaseInfo.class);
        intent.putExtra("type", type);
        intent.putExtra("f_name", f_name);
        intent.putExtra("f_jysdm", f_jysdm);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.in, R.anim.out);
    }

    /**
     * Reports row id as read; only a reply containing "OK" turns the given title non-bold grey,
     * and failures are ignored, so the title keeps its unread style.
     */
    public void read(String id, final TextView textView) {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://wap2.fundinfo.example/WebService/JsonData/"
                + "GetTomakemoney.aspx?user_id="
                + Tools.getencryptId(activity) + "&readid=" + id
                + "&uptype=6&json=1";
        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                if (response.contains("OK")) {
                    textView.getPaint().setFakeBoldText(false);
                    textView.setTextColor(Color.rgb(134, 134, 134));
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable throwable) {
            }
        });
    }
}
