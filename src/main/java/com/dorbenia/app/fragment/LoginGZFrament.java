/*
 * Builds a logged-in home screen with three parts: a six-icon menu grid with badge counts, a
 * three-column market index strip, and a four-tab fund list (new funds, followed funds, my
 * recommendations, other recommendations). A tab tap goes through onClick, which restyles the
 * tabs, rewrites the column headers in chanTitle and loads that tab's JSON list in getData into
 * one of four shared lists behind a freshly built adapter. The index strip is filled by showData
 * from two sources: a one-off background fetch posted through myhandler, and broadcasts from
 * myService, which runs between onResume and onStop. Logged-out users who tap a protected entry
 * are sent to Login_UI with a code. If changeState is called before onCreateView, the screen
 * reopens on the tab that code names.
 */
package com.dorbenia.app.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbenia.app.R;
import com.dorbenia.app.activity.IncomeRanking;
import com.dorbenia.app.activity.Login_UI;
import com.dorbenia.app.activity.MyRecommendOrMyAttention;
import com.dorbenia.app.activity.NewFund;
import com.dorbenia.app.adapter.IconAdapter;
import com.dorbenia.app.adapter.LoginedMainOtherTabAdapter;
import com.dorbenia.app.bean.Icon;
import com.dorbenia.app.bean.Newfund;
import com.dorbenia.app.service.myService;
import com.dorbenia.app.util.Tools;
import com.dorbenia.app.util_relistview.MyListView;
import com.dorbenia.app.view.SelectDetailPoP;
import com.dorbenia.app.webview.Fund_BaseInfo;
import com.dorbenia.app.webview.MenuWebView;
import com.dorbenia.app.webview.PublicWebView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the four tabs, the index table and the "more" row, and as the
 * item listener for the menu grid.
 */
public class LoginGZFrament extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Static, so it is shared by every instance and holds whichever activity attached last. Every
     * callback, adapter and intent in this class reads it.
     */
    private static Context context;
    private TextView more_tv;
    private TextView new_fund, my_recomme, other_recomme;
    /**
     * Read once per view creation. It decides whether server calls are made and whether taps
     * redirect to the login screen.
     */
    private boolean isunlogin;

    private MyListView lv;
    private TextView my_attention;
    private BaseAdapter lvadapter;
    private Drawable drawable;

    private TableLayout dpzs;
    private ScrollView sc;
    private GridView grid;
    private IconAdapter adapter;
    /**
     * Rebuilt in onCreateView from the two parallel arrays below. getRemindinfo later writes badge
     * counts into positions 1 to 4.
     */
    private ArrayList<Icon> icons = new ArrayList<Icon>();
    /**
     * Index i of name pairs with index i of image, and that order matches the positions handled in
     * onItemClick (0 to 5).
     */
    String[] name = {"账户管理", "赚钱啦", "亏损了", "分钱啦", "换人啦", "收益排行"};
    int[] image = {R.mipmap.zhgl, R.mipmap.zql, R.mipmap.yfx, R.mipmap.fql, R.mipmap.hrl, R.mipmap.syph};

    private RelativeLayout getmore;

    //点击item的时候，保存当前控件的id
    private int curren_viewid;
    /**
     * The list row that was tapped when the detail popup opened. itemsOnClick reads the fund name
     * and code from it after the popup closes.
     */
    private View curren_view;

    /**
     * Label of the fourth tab. It is seeded from local storage, refreshed by settitle, and reused
     * in the "more" text and in the intent sent for that tab.
     */
    private String title;

    //行情指数
    private TextView left2, left3, center2, center3, right2, right3;
    //表头
    private TextView column1, column2, column3, column4;

    /**
     * Static user id, appended to every request URL built here and passed along in detail intents.
     */
    public static String uid;
    /**
     * Code stored by changeState. 401, 402 and 403 map to the followed, my-recommendation and
     * other-recommendation tabs in onCreateView.
     */
    private int state;

    /**
     * Caches the row views of myAdapter on each row's tag, so a recycled row skips the
     * findViewById lookups.
     */
    public class ViewHolder {
        TextView f_name, f_jysdm, f_bank, f_mana, f_startdate, f_enddate;
        ImageView strong_degree;
    }

    /**
     * Keeps the activity as the shared context before onCreateView runs, because nearly every
     * later step needs it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Root view of the screen. All later lookups go through sc, so it must exist before any
        // other view field is set.
        sc = (ScrollView) inflater.inflate(R.layout.logined_gz, container, false);

        // Both values are read before any request is sent: uid goes into the URLs, and isunlogin
        // gates the calls.
        uid = Tools.getUserId(context);
        isunlogin = Tools.isunlogin(context);
        grid = (GridView) sc.findViewById(R.id.grid);

        //默认显示新发基金的数据
        curren_viewid = R.id.new_fund;

        column1 = (TextView) sc.findViewById(R.id.column1);
        column2 = (TextView) sc.findViewById(R.id.column2);
        column3 = (TextView) sc.findViewById(R.id.column3);
        column4 = (TextView) sc.findViewById(R.id.column4);

        more_tv = (TextView) sc.findViewById(R.id.more_tv);
        my_attention = (TextView) sc.findViewById(R.id.my_attention);
        my_attention.setOnClickListener(this);
        new_fund = (TextView) sc.findViewById(R.id.new_fund);
        new_fund.setOnClickListener(this);
        my_recomme = (TextView) sc.findViewById(R.id.my_recomme);
        my_recomme.setOnClickListener(this);

        other_recomme = (TextView) sc.findViewById(R.id.other_recomme);
        // The stored title acts as a fallback. settitle puts it on the tab even when its request
        // fails or returns no usable data.
        title = Tools.getTitle(context);
        other_recomme.setOnClickListener(this);


        dpzs = (TableLayout) sc.findViewById(R.id.dpzs);
        dpzs.setOnClickListener(this);
        getmore = (RelativeLayout) sc.findViewById(R.id.getmore);
        getmore.setOnClickListener(this);

        //菜单图标
        icons.clear();
        for (int i = 0; i < name.length; i++) {
            Icon icon = new Icon();
            icon.image = image[i];
            icon.name = name[i];
            icons.add(icon);
        }
        adapter = new IconAdapter(context, icons);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);

        // The index text views must be bound before setListener starts, because its result reaches
        // showData through the handler.
        initview();

        lv = (MyListView) sc.findViewById(R.id.lv);
        // What a row tap does depends on which tab is selected at that moment.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {


                TextView tv = (TextView) view.findViewById(R.id.f_jysdm);
                TextView tv_name = (TextView) view.findViewById(R.id.f_name);
                Intent intent;
                // New-fund rows open a web page for the tapped fund, passing the code and name
                // read from the row's own text views.
                if (curren_viewid == R.id.new_fund) {
                    intent = new Intent(context, PublicWebView.class);
                    intent.putExtra("f_jysdm", tv.getText());
                    intent.putExtra("f_name", tv_name.getText());
                    intent.putExtra("name", 51);

                    intent.putExtra("haveinterface", true);
                    intent.putExtra("login", true);

                    startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.in, R.anim.out);

                } else if (curren_viewid == R.id.my_attention || curren_viewid == R.id.my_recomme || curren_viewid == R.id.other_recomme) {

                    // Rows in the other three tabs carry a "message" view. When it is visible, a
                    // popup offers fund detail or user detail; when it is gone, the fund info
                    // screen opens directly.
                    switch (view.findViewById(R.id.message).getVisibility()) {
                        case View.VISIBLE:
                            // Saved before the popup is shown, because the popup's button handler
                            // has no other reference to the tapped row.
                            curren_view = view;
                            pop = new SelectDetailPoP((Activity) context, itemsOnClick);
                            // The popup is centred on the activity's main view, not on the row
                            // itself.
                            pop.showAtLocation((View) ((Activity) context).findViewById(R.id.main), Gravity.CENTER, 0, 0);
                            break;
                        case View.GONE:
                            intent = new Intent(context, Fund_BaseInfo.class);
                            intent.putExtra("f_jysdm", tv.getText());
                            intent.putExtra("f_name", tv_name.getText());
                            intent.putExtra("userid", uid);
                            startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.in, R.anim.out);
                            break;
                    }
                }
            }
        });

        // The flag set by changeState picks the starting tab. For example, a logged-out tap on the
        // followed tab calls tologin(401); if changeState(401) runs before this view is recreated,
        // the screen opens with the followed tab selected. Any other state falls back to new
        // funds.
        if (login) {
            int viewID = 0;
            switch (state) {
                case 401:
                    viewID = R.id.my_attention;
                    break;
                case 402:
                    viewID = R.id.my_recomme;
                    break;
                case 403:
                    viewID = R.id.other_recomme;
                    break;
            }

            if (viewID != 0) {
                TextView tab = (TextView) sc.findViewById(viewID);
                // Goes through the normal tab path, so the style, headers and data load stay
                // consistent with a real tap.
                onClick(tab);
            } else {
                onClick(new_fund);
            }
            // Cleared so the restored tab applies only once; the next view creation starts on new
            // funds again.
            login = false;
        } else {
            onClick(new_fund);
        }

        // Starts the one-off index fetch, then requests the fourth tab's label.
        setListener();
        settitle();

        return sc;
    }

    /**
     * Empties the four tab lists and notifies the bound adapter, then drops any pending handler
     * messages so showData cannot run after teardown, and finally unregisters the broadcast
     * receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        new_fund_list.clear();
        datasgz.clear();
        datastj.clear();
        datasftj.clear();
        Noteinfo();

        myhandler.removeCallbacksAndMessages(null);
        context.unregisterReceiver(receiver);
        receiver = null;
    }

    /**
     * Blocks the calling thread for 500 ms. An interrupt ends it early and only gets logged.
     */
    public void sleep() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each resume refreshes the menu badges, starts the index service, registers a fresh receiver,
     * and loads list data.
     */
    @Override
    public void onResume() {
        super.onResume();
        getRemindinfo();

        // Kept in a field so onStop can stop the same service that was started here.
        intent = new Intent(context, myService.class);
        context.startService(intent);

        // Any receiver from an earlier resume is unregistered first, so only one instance listens
        // at a time.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        // MyReceiver handles only broadcasts with this action, and it reads their "data" extra.
        filter.addAction("com.dorbenia.myService");
        context.registerReceiver(receiver, filter);

        // On the first resume, a logged-in user gets the two personal lists prefetched into their
        // backing lists. Both branches clear isfirst, so every later resume reloads only the
        // selected tab.
        if (isfirst) {

            if (isunlogin) {
                isfirst = false;
            } else {

                String url = "http://wap2.fundsite.example/WebService/JsonData/GetUserTjFund.aspx?userid=" + uid + "&orderBy=1&orderSx=desc";
                // Passes the tab id explicitly, so the data is filed under that tab no matter
                // which tab is selected.
                getPrepareData(url, R.id.my_recomme);
                url = "http://wap2.fundsite.example/WebService/Ashx/Fund_Attention.ashx?User_Id=" + uid + "&action=list&orderBy=1&orderSx=desc";
                getPrepareData(url, R.id.my_attention);
                isfirst = false;
            }

        } else {

            String url = null;
            // These are the same endpoints getData uses, chosen by the tab selected at resume
            // time.
            switch (curren_viewid) {

                case R.id.new_fund:
                    url = "http://wap2.fundsite.example/WebService/JsonData/GetNewFund.aspx?pageNum=1&pageSize=5&f_type=&f_bank=&f_com=&f_jysdm=&otype=0&orderSx=desc&bType=0&User_Id=" + uid + "&orderJz=0";
                    break;
                case R.id.my_attention:
                    url = "http://wap2.fundsite.example/WebService/Ashx/Fund_Attention.ashx?User_Id=" + uid + "&action=list&orderBy=1&orderSx=desc";
                    break;
                case R.id.my_recomme:
                    url = "http://wap2.fundsite.example/WebService/JsonData/GetUserTjFund.aspx?userid=" + uid + "&orderBy=1&orderSx=desc";
                    break;
                case R.id.other_recomme:
                    url = "http://wap2.fundsite.example/WebService/Ashx/Get_Bacnk_Recommend_List.ashx?User_Id=" + uid + "&action=GETLIST&pageNum=1&pageSize=5";
                    break;

            }

            // New funds load for anyone; the three personal tabs load only for a logged-in user.
            if (curren_viewid == R.id.new_fund || !isunlogin) {
                getPrepareData(url, curren_viewid);
            }

        }
    }

    //设置“其他推荐”按钮标题
    public void settitle() {
        if (!isunlogin) {
            AsyncHttpClient client = new AsyncHttpClient();
            String url = "http://wap2.fundsite.example/WebService/jsondata/GetUserTjName.aspx?user_id=" + uid;

            client.get(url, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        JSONArray array = response.getJSONArray("data");
                        // Only the first element is read. An empty array or a missing field throws
                        // a JSONException, and the finally block then shows the stored title.
                        JSONObject result = array.getJSONObject(0);
                        title = result.getString("title");
                        // Saved so that the next view creation starts with this label.
                        Tools.saveTitle(context, title);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        other_recomme.setText(title);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    other_recomme.setText(title);
                }
            });
        }
    }

    /**
     * Fills one tab's backing list from url, keyed by type rather than by the selected tab. Unlike
     * getData, it does not make the list view visible.
     */
    private void getPrepareData(String url, final int type) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // Decoded with the platform default charset.
                String result = new String(bytes);
                // An empty body, or one containing the NODATA marker, leaves the existing lists
                // untouched.
                if (!"".equals(result) && !result.contains("NODATA")) {

                    try {
                        JSONObject json = new JSONObject(result);
                        JSONArray array = json.getJSONArray("data");

                        switch (type) {
                            case R.id.new_fund:
                                // Clearing and then notifying keeps the bound adapter's count in
                                // step with the emptied list before it is refilled.
                                new_fund_list.clear();
                                Noteinfo();
                                for (int i = 0; i < array.length(); i++) {
                                    if (array.getJSONObject(i) != null) {
                                        // Each element is converted through Tools; elements that
                                        // come back null are skipped.
                                        Newfund newfund = Tools.analyticalNewfundJson(array.getJSONObject(i));
                                        if (newfund != null) {
                                            new_fund_list.add(newfund);
                                        }
                                    }
                                }
                                Noteinfo();
                                break;
                            case R.id.my_attention:
                                datasgz.clear();
                                Noteinfo();
                                for (int i = 0; i < array.length(); i++) {
                                    if (array.getJSONObject(i) != null) {
                                        // These tabs keep the raw JSON rows, which
                                        // LoginedMainOtherTabAdapter renders.
                                        datasgz.add(array.getJSONObject(i));
                                    }
                                }
                                refresh(new LoginedMainOtherTabAdapter(context, datasgz, false, 1));
                                break;
                            case R.id.my_recomme:
                                datastj.clear();
                                Noteinfo();
                                for (int i = 0; i < array.length(); i++) {
                                    if (array.getJSONObject(i) != null) {
                                        datastj.add(array.getJSONObject(i));
                                    }
                                }
                                refresh(new LoginedMainOtherTabAdapter(context, datastj, true, 1));
                                break;
                            case R.id.other_recomme:
                                datasftj.clear();
                                Noteinfo();
                                for (int i = 0; i < array.length(); i++) {
                                    if (array.getJSONObject(i) != null) {
                                        datasftj.add(array.getJSONObject(i));
                                        Log.e("sssss", array.getJSONObject(i) + "");
                                    }
                                }
                                refresh(new LoginedMainOtherTabAdapter(context, datasftj, true, 2));
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // Any network failure only shows a toast; the lists are left as they were.
                Toast.makeText(context, R.string.networkerror, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void refresh(BaseAdapter adapter) {
        if (!isfirst) {
            lv.setAdapter(lvadapter);
        }

    }

    /**
     * Loads the selected tab: it picks the endpoint and the "more" label, fetches, refills that
     * tab's list, builds a new adapter, and shows the list again. The synchronized block covers
     * only this setup, because the response arrives later in a callback.
     */
    private void getData() {
        synchronized (this) {
            String url = null;


            // The arrow icon is loaded once and reused for every tab's "more" label.
            if (drawable == null) {
                drawable = getResources().getDrawable(R.mipmap.ok);
            }
            // setCompoundDrawables draws nothing without bounds; using the minimum size gives the
            // icon its natural dimensions.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

            switch (curren_viewid) {

                case R.id.new_fund:
                    url = "http://wap2.fundsite.example/WebService/JsonData/GetNewFund.aspx?pageNum=1&pageSize=5&f_type=&f_bank=&f_com=&f_jysdm=&otype=0&orderSx=desc&bType=0&User_Id=" + uid + "&orderJz=0";
                    more_tv.setText("查看更多新发基金");

                    more_tv.setCompoundDrawables(null, null, drawable, null);

                    break;
                case R.id.my_attention:
                    url = "http://wap2.fundsite.example/WebService/Ashx/Fund_Attention.ashx?User_Id=" + uid + "&action=list&orderBy=1&orderSx=desc";
                    more_tv.setText("查看更多我的关注");

                    more_tv.setCompoundDrawables(null, null, drawable, null);

                    break;
                case R.id.my_recomme:
                    url = "http://wap2.fundsite.example/WebService/JsonData/GetUserTjFund.aspx?userid=" + uid + "&orderBy=1&orderSx=desc";
                    more_tv.setText("查看更多我的推荐");

                    more_tv.setCompoundDrawables(null, null, drawable, null);
                    break;
                case R.id.other_recomme:
                    url = "http://wap2.fundsite.example/WebService/Ashx/Get_Bacnk_Recommend_List.ashx?User_Id=" + uid + "&action=GETLIST&pageNum=1&pageSize=5&json=2";

                    Log.e("ssssssss", url + "");
                    // Built from title, so the "more" text matches the fourth tab's current label.
                    more_tv.setText("查看更多" + title);

                    more_tv.setCompoundDrawables(null, null, drawable, null);
                    break;


            }
            Log.e("UUUU", url);

            if (url != null || !isunlogin) {
                AsyncHttpClient client = new AsyncHttpClient();
                client.get(url, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] bytes) {

                        String result = new String(bytes);
                        if (!"".equals(result)) {
                            if (!result.contains("NODATA")) {
                                try {
                                    JSONObject json = new JSONObject(result);
                                    JSONArray array = json.getJSONArray("data");

                                    // The tab is read again when the response arrives, so the data
                                    // is filed under whichever tab is selected at that time.
                                    switch (curren_viewid) {

                                        case R.id.new_fund:
                                            new_fund_list.clear();
                                            Noteinfo();
                                            for (int i = 0; i < array.length(); i++) {
                                                if (array.getJSONObject(i) != null) {
                                                    Newfund newfund = Tools.analyticalNewfundJson(array.getJSONObject(i));
                                                    if (newfund != null) {
                                                        new_fund_list.add(newfund);
                                                    }
                                                }
                                            }

                                            // Each load builds a new adapter over the refreshed
                                            // list, and it replaces lvadapter.
                                            lvadapter = new myAdapter();
                                            break;
                                        case R.id.my_attention:
                                            datasgz.clear();
                                            Noteinfo();
                                            for (int i = 0; i < array.length(); i++) {
                                                if (array.getJSONObject(i) != null) {
                                                    datasgz.add(array.getJSONObject(i));
                                                }
                                            }

                                            lvadapter = new LoginedMainOtherTabAdapter(context, datasgz, false, 1);
                                            break;
                                        case R.id.my_recomme:
                                            datastj.clear();
                                            Noteinfo();
                                            for (int i = 0; i < array.length(); i++) {
                                                if (array.getJSONObject(i) != null) {
                                                    datastj.add(array.getJSONObject(i));
                                                }
                                            }
                                            lvadapter = new LoginedMainOtherTabAdapter(context, datastj, true, 1);
                                            break;
                                        case R.id.other_recomme:
                                            datasftj.clear();
                                            Noteinfo();
                                            for (int i = 0; i < array.length(); i++) {
                                                if (array.getJSONObject(i) != null) {
                                                    datasftj.add(array.getJSONObject(i));
                                                }
                                            }
                                            lvadapter = new LoginedMainOtherTabAdapter(context, datasftj, true, 2);
                                            break;
                                    }

                                    // The list was hidden by onClick. It reappears only after a
                                    // successful parse, so an empty, NODATA or failed response
                                    // leaves it hidden.
                                    lv.setVisibility(View.VISIBLE);
                                    lv.setAdapter(lvadapter);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                        Toast.makeText(context, R.string.networkerror, Toast.LENGTH_SHORT).show();
                    }
                });

            }
        }
    }

    /**
     * Notifies whichever adapter was built last, if any. It is called after a list is cleared or
     * refilled so the list view re-reads the data.
     */
    public void Noteinfo() {
        if (lvadapter != null) {
            lvadapter.notifyDataSetChanged();
        }

    }

    /**
     * Backing data for the four tabs: new funds are parsed into Newfund objects, and the other
     * three hold raw JSON rows. getData and getPrepareData both fill them, and onDestroy clears
     * them.
     */
    private ArrayList<Newfund> new_fund_list = new ArrayList<Newfund>();
    private ArrayList<JSONObject> datasgz = new ArrayList<JSONObject>();
    private ArrayList<JSONObject> datastj = new ArrayList<JSONObject>();
    private ArrayList<JSONObject> datasftj = new ArrayList<JSONObject>();

    /**
     * True until the first resume has sent its prefetch requests.
     */
    private boolean isfirst = true;

    /**
     * Reads new_fund_list directly, so its count follows the list as it is cleared and refilled.
     */
    class myAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return new_fund_list.size();
        }

        @Override
        public Object getItem(int position) {
            return new_fund_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;


            if (convertView == null) {
                // A row is inflated only when no recycled view is offered; its holder is then
                // stored as the tag.
                convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.new_fund_item, null);


                viewHolder = new ViewHolder();
                viewHolder.f_name = (TextView) convertView.findViewById(R.id.f_name);
                viewHolder.f_jysdm = (TextView) convertView.findViewById(R.id.f_jysdm);
                viewHolder.f_bank = (TextView) convertView.findViewById(R.id.f_bank);
                viewHolder.f_mana = (TextView) convertView.findViewById(R.id.f_mana);
                viewHolder.f_startdate = (TextView) convertView.findViewById(R.id.f_startdate);
                viewHolder.f_enddate = (TextView) convertView.findViewById(R.id.f_enddate);

                viewHolder.strong_degree = (ImageView) convertView.findViewById(R.id.strong_degree);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Any exception while binding is caught and logged, so one bad record does not stop
            // the list from drawing.
            try {

                Newfund newfund = new_fund_list.get(position);

                viewHolder.f_name.setText(newfund.f_name);
                viewHolder.f_jysdm.setText(newfund.f_jysdm);
                // The bank name is trimmed and wrapped in parentheses, for example " ABC " becomes
                // "(ABC)".
                viewHolder.f_bank.setText("(" + newfund.f_bank.trim() + ")");
                viewHolder.f_mana.setText(newfund.f_mana);
                viewHolder.f_startdate.setText(newfund.f_startdate);
                viewHolder.f_enddate.setText(newfund.f_enddate);

                // Recommendation strength 1 to 5 picks one of five images; any other value sets no
                // image.
                switch (newfund.f_tjxj) {

                    case 1:
                        viewHolder.strong_degree.setImageResource(R.mipmap.one);
                        break;

                    case 2:
                        viewHolder.strong_degree.setImageResource(R.mipmap.two);
                        break;
                    case 3:
                        viewHolder.strong_degree.setImageResource(R.mipmap.third);
                        break;
                    case 4:
                        viewHolder.strong_degree.setImageResource(R.mipmap.four);
                        break;
                    case 5:
                        viewHolder.strong_degree.setImageResource(R.mipmap.five);
                        break;

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

    }

    /**
     * Handles three kinds of click: the index table opens a web page, the "more" row opens the
     * full list for the selected tab (or the login screen), and anything else is a tab.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.dpzs) {
            Intent intent = new Intent(context, PublicWebView.class);
            intent.putExtra("haveinterface", true);
            intent.putExtra("name", 93);

            intent.putExtra("login", true);
            startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.in, R.anim.out);

        } else if (view.getId() == R.id.getmore) {

            Intent intent = new Intent();
            // For a logged-out user, each personal tab's "more" row leads to the login screen and
            // the new-fund row does not.
            switch (curren_viewid) {

                case R.id.new_fund:
                    intent.setClass(context, NewFund.class);
                    startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.in, R.anim.out);
                    break;
                case R.id.my_attention:
                    if (isunlogin) {
                        tologin(curren_viewid);
                    } else {
                        intent.setClass(context, MyRecommendOrMyAttention.class);
                        intent.putExtra("recome", false);
                        startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.in, R.anim.out);
                    }
                    break;
                case R.id.my_recomme:
                    if (isunlogin) {
                        tologin(curren_viewid);
                    } else {
                        intent.setClass(context, MyRecommendOrMyAttention.class);
                        intent.putExtra("recome", true);
                        startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.in, R.anim.out);
                    }
                    break;
                case R.id.other_recomme:
                    if (isunlogin) {
                        tologin(curren_viewid);
                    } else {
                        intent.setClass(context, PublicWebView.class);
                        intent.putExtra("name", 62);
                        intent.putExtra("haveinterface", true);
                        intent.putExtra("url_Title", title);
                        startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.in, R.anim.out);
                    }
                    break;
            }

        } else {
            // Only the four tab views reach this branch, because dpzs and getmore are handled
            // above and they are the only other views given this listener.
            TextView tab = (TextView) view;
            // A logged-out tap on a personal tab leaves the selection unchanged and passes 401,
            // 402 or 403 to the login screen; changeState can later map that code back to the tab.
            if (isunlogin && tab.getId() != R.id.new_fund) {
                switch (tab.getId()) {
                    case R.id.my_attention:
                        tologin(401);
                        break;
                    case R.id.my_recomme:
                        tologin(402);
                        break;
                    case R.id.other_recomme:
                        tologin(403);
                        break;
                }
            } else {

                // Restores the unselected look of the previous tab: the end tabs use left or right
                // drawables, and the middle tabs use a plain white fill.
                TextView oldTab = (TextView) sc.findViewById(curren_viewid);
                if (curren_viewid == R.id.new_fund) {
                    oldTab.setBackgroundResource(R.drawable.left_bg_n);
                } else if (curren_viewid == R.id.other_recomme) {
                    oldTab.setBackgroundResource(R.drawable.right_bg_n);
                } else {
                    oldTab.setBackgroundColor(Color.rgb(255, 255, 255));
                }
                oldTab.setTextColor(Color.rgb(55, 55, 55));
                // The selected id changes only after the old tab is reset, because that reset
                // looks up the old tab by this id.
                curren_viewid = tab.getId();

                if (curren_viewid == R.id.new_fund) {
                    tab.setBackgroundResource(R.drawable.left_bg_p);
                } else if (curren_viewid == R.id.other_recomme) {
                    tab.setBackgroundResource(R.drawable.right_bg_p);
                } else {
                    tab.setBackgroundColor(Color.rgb(255, 85, 85));
                }

                tab.setTextColor(Color.rgb(255, 255, 255));
                // Hidden so that rows from the previous tab are not shown while the new tab's data
                // loads.
                lv.setVisibility(View.GONE);

                // The headers are switched first, and getData then fetches the rows for the new
                // tab.
                chanTitle();
                getData();
            }

        }
    }

    /**
     * Set by changeState and consumed by the next onCreateView.
     */
    private boolean login = false;

    /**
     * Must run before onCreateView to have any effect, since only that method reads the stored
     * code.
     */
    public void changeState(int state) {
        {
            this.state = state;
            login = true;
        }

    }

    /**
     * Binds the value and change text views for the three columns of the index strip.
     */
    private void initview() {
        left2 = (TextView) sc.findViewById(R.id.left2);
        left3 = (TextView) sc.findViewById(R.id.left3);
        center2 = (TextView) sc.findViewById(R.id.center2);
        center3 = (TextView) sc.findViewById(R.id.center3);
        right2 = (TextView) sc.findViewById(R.id.right2);
        right3 = (TextView) sc.findViewById(R.id.right3);
    }

    /**
     * Created without a Looper argument, so it is bound to the thread that builds the fragment;
     * showData therefore runs there. A null payload means the fetch gave no text, and only a toast
     * is shown.
     */
    private Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj == null) {
                Toast.makeText(context, R.string.networkerror, Toast.LENGTH_SHORT).show();
            } else {
                ArrayList<String[]> result = (ArrayList<String[]>) msg.obj;
                showData(result);
            }
        }
    };

    /**
     * Runs the index fetch on a new thread and posts the parsed rows to myhandler, so views are
     * touched only on the handler's thread.
     */
    public void setListener() {

        new Thread() {
            public void run() {
                Message message = new Message();
                String indexData = Tools.doHttpGet(context);
                message.obj = dealdata(indexData);
                myhandler.sendMessage(message);
            }
        }.start();

    }

    /**
     * Row 0, 1 and 2 fill the left, centre and right columns, and later rows are ignored. Field 1
     * is the value, field 2 the change, and field 3 the percent change. A minus sign in the change
     * turns that column green, otherwise red. Example: fields "x,3050.123,-12.5,-0.41" give
     * "3050.12" and "-12.5 (-0.41%)" in green.
     */
    public void showData(ArrayList<String[]> result) {

        for (int i = 0; i < result.size(); i++) {

            switch (i) {
                case 0:
                    if (result.get(i)[2].contains("-")) {
                        left2.setTextColor(Color.rgb(65, 169, 85));
                        left3.setTextColor(Color.rgb(65, 169, 85));
                    } else {
                        left2.setTextColor(Color.rgb(255, 85, 85));
                        left3.setTextColor(Color.rgb(255, 85, 85));
                    }

                    left2.setText(fromData(result.get(i)[1]));
                    left3.setText(fromData(result.get(i)[2]) + " (" + fromData(result.get(i)[3]) + "%)");

                    break;
                case 1:
                    if (result.get(i)[2].contains("-")) {
                        center2.setTextColor(Color.rgb(65, 169, 85));
                        center3.setTextColor(Color.rgb(65, 169, 85));
                    } else {
                        center2.setTextColor(Color.rgb(255, 85, 85));
                        center3.setTextColor(Color.rgb(255, 85, 85));
                    }

                    center2.setText(fromData(result.get(i)[1]));
                    center3.setText(fromData(result.get(i)[2]) + " (" + fromData(result.get(i)[3]) + "%)");

                    break;

                case 2:
                    if (result.get(i)[2].contains("-")) {
                        right2.setTextColor(Color.rgb(65, 169, 85));
                        right3.setTextColor(Color.rgb(65, 169, 85));
                    } else {
                        right2.setTextColor(Color.rgb(255, 85, 85));
                        right3.setTextColor(Color.rgb(255, 85, 85));
                    }

                    right2.setText(fromData(result.get(i)[1]));
                    right3.setText(fromData(result.get(i)[2]) + " (" + fromData(result.get(i)[3]) + "%)");

                    break;

            }
        }
    }

    /**
     * Empty input gives "0.00". Other input is parsed, rounded half-up to two places, and turned
     * back into a double, so trailing zeros drop: "3.14159" gives "3.14" and "2" gives "2.0".
     */
    public String fromData(String data) {
        String text;
        if ("".equals(data)) {
            text = "0.00";
        } else {
            double value = Double.valueOf(data).doubleValue();
            double rounded = new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .doubleValue();
            text = rounded + "";
        }
        return text;
    }

    /**
     * Splits the text into rows on ";" and each row into fields on ","; for example
     * "a,1,2,3;b,4,5,6" yields two arrays of four. String.split drops trailing empty pieces, so a
     * final ";" adds no empty row. Null input returns null, which the handler reports as a network
     * error.
     */
    public ArrayList<String[]> dealdata(String data) {
        ArrayList<String[]> result;
        if (data == null) {
            result = null;
        } else {
            result = new ArrayList<String[]>();
            String rows[] = data.split(";");
            for (int i = 0; i < rows.length; i++) {
                String fields[] = rows[i].split(",");
                result.add(fields);
            }
        }
        return result;
    }

    /**
     * Stops the service started in onResume, so index broadcasts come only while the screen is in
     * the foreground. The receiver stays registered until the next onResume or onDestroy.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (intent != null) {
            context.stopService(intent);
        }
    }

    /**
     * The service intent created in onResume and reused by onStop.
     */
    private Intent intent;

    private MyReceiver receiver = null;

    /**
     * Receives the service's index text in the same format as the one-off fetch. A receiver
     * registered without a handler runs on the main thread, so it can update views directly.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 接受广播，并处理
            String data = intent.getExtras().getString("data");
            showData(dealdata(data));
        }
    }

    /**
     * Fetches badge counts for a logged-in user and writes them into menu icons 1 to 4, taken from
     * the first element of "data". Icons 0 and 5 get no count. A missing field throws before the
     * adapter is notified, leaving every badge unchanged.
     */
    private void getRemindinfo() {
        if (!isunlogin) {
            AsyncHttpClient client = new AsyncHttpClient();
            String url = "http://wap2.fundsite.example/WebService/Ashx/Get_AccountCounts.ashx?user_id=" + uid;
            client.get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    String data = new String(bytes);
                    if (!"".equals(data)) {
                        try {
                            JSONObject json = new JSONObject(data);
                            JSONArray array = json.getJSONArray("data");
                            JSONObject info = array.getJSONObject(0);
                            icons.get(1).message = info.getInt("ZsyCount");
                            icons.get(2).message = info.getInt("FsyCount");
                            icons.get(3).message = info.getInt("FhCfCount");
                            icons.get(4).message = info.getInt("ManaCount");
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    Toast.makeText(context, R.string.networkerror, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Sets the list headers for the selected tab. New funds hide column1; the two recommendation
     * tabs label it "since recommended" and the followed tab "since followed".
     */
    public void chanTitle() {
        if (curren_viewid == R.id.new_fund) {
            column2.setText("基金经理");
            column3.setText("发布时间");
            column4.setText("推荐强度↑");
            column1.setVisibility(View.GONE);
        } else if (curren_viewid == R.id.other_recomme || curren_viewid == R.id.my_recomme) {
            column2.setText("最新净值");
            column3.setText("日增长率");
            column4.setText("收益率↓");
            column1.setText("(推荐以来)");
            column1.setVisibility(View.VISIBLE);

        } else {
            column2.setText("最新净值");
            column3.setText("日增长率");
            column4.setText("收益率↓");
            column1.setText("(关注以来)");
            column1.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the login screen with a caller-chosen code in the "type" extra.
     */
    public void tologin(int type) {
        Intent intent = new Intent(context, Login_UI.class);
        intent.putExtra("type", type);
        startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.in, R.anim.out);
    }

    /**
     * Grid positions follow the name array. Positions 0 to 4 require login, and each passes the
     * same code to the login screen and to MenuWebView. Position 5 opens the ranking screen for
     * everyone.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        Intent intent = new Intent();
        switch (position) {
            case 0://账户管理
                if (isunlogin) {
                    tologin(5);
                } else {
                    intent.setClass(context, MenuWebView.class);
                    intent.putExtra("type", 5);
                    intent.putExtra("interface", true);

                    intent.putExtra("userid", uid);
                    startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.in, R.anim.out);
                }

                break;

            case 1://赚钱啦
                if (isunlogin) {
                    tologin(3);
                } else {
                    intent.setClass(context, MenuWebView.class);
                    intent.putExtra("type", 3);
                    intent.putExtra("interface", true);

                    intent.putExtra("userid", uid);
                    startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.in, R.anim.out);
                }


                break;

            case 2://亏损了
                if (isunlogin) {
                    tologin(4);
                } else {
                    intent.setClass(context, MenuWebView.class);
                    intent.putExtra("type", 4);
                    intent.putExtra("interface", true);

                    intent.putExtra("userid", uid);
                    startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.in, R.anim.out);
                }

                break;

            case 3://分钱啦
                if (isunlogin) {
                    tologin(10);
                } else {
                    intent.setClass(context, MenuWebView.class);
                    intent.putExtra("type", 10);
                    intent.putExtra("interface", true);

                    intent.putExtra("userid", uid);
                    startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.in, R.anim.out);
                }


                break;

            case 4://换人啦
                if (isunlogin) {
                    tologin(6);
                } else {
                    intent.setClass(context, MenuWebView.class);
                    intent.putExtra("type", 6);
                    intent.putExtra("interface", true);

                    intent.putExtra("userid", uid);
                    startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.in, R.anim.out);
                }

                break;

            case 5:  //收益排行

                intent.setClass(context, IncomeRanking.class);
                intent.putExtra("type", 13);
                intent.putExtra("interface", true);

                intent.putExtra("userid", uid);
                startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.in, R.anim.out);
                break;

        }

    }

    /**
     * Handles the two buttons of the detail popup. It closes the popup first, then reads the fund
     * name and code from the row saved in curren_view.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            pop.dismiss();
            TextView tv_name = (TextView) curren_view.findViewById(R.id.f_name);
            TextView tv_jysdm = (TextView) curren_view.findViewById(R.id.f_jysdm);
            String f_name = tv_name.getText().toString().trim();
            String f_jysdm = tv_jysdm.getText().toString().trim();
            Intent intent;
            switch (v.getId()) {

                // Fund detail opens the fund info screen with the trimmed name and code.
                case R.id.fund_detail:
                    intent = new Intent(context, Fund_BaseInfo.class);
                    intent.putExtra("f_name", f_name);
                    intent.putExtra("f_jysdm", f_jysdm);
                    startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.in, R.anim.out);

                    break;
                case R.id.user_detail:

                    // User detail opens a web page with the current user id and the fund code.
                    intent = new Intent(context, PublicWebView.class);
                    intent.putExtra("acc_userid", uid);
                    intent.putExtra("jjdm", f_jysdm);
                    intent.putExtra("name", 89);
                    intent.putExtra("haveinterface", true);

                    startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.in, R.anim.out);


                    break;


            }
        }

    };

    /**
     * Recreated on every qualifying row tap; itemsOnClick dismisses it.
     */
    private SelectDetailPoP pop;


    public void show(View view) {

    }


}
