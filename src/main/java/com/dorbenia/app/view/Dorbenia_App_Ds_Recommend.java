/*
 * Shows a tabbed screen of recommended fund pools. get_type receives a tab view, restyles it as
 * selected and starts two downloads: an asynchronous list download (get_data_list) and, for three
 * of the four tabs, a blocking header download (getdata) that fills four percentage fields. The
 * list response fills the parallel lists tzzj, jjdm and jjmc and replaces the list adapter.
 * MySimpleAdapter_ later reads tzzj by row position to pass that row's text to
 * dialog_recomm_layout_show. getid and isfirst carry the tab selection between calls, so get_type
 * runs once in onCreate before any tab change.
 */
package com.dorbenia.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbenia.app.R;
import com.dorbenia.app.util_relistview.MyListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理人推荐界面
 *
 */
public class Dorbenia_App_Ds_Recommend extends Activity {
    private TextView ds_recommend_tv_jjx,ds_recommend_tv_wjx,ds_recommend_tv_bsx,ds_recommend_tv_jdsy;//四个表头控件
    /**
     * Holds the view id of the highlighted tab. get_type reads it to restyle the previous tab
     * before overwriting it, then switches on the new value to pick the requests.
     */
    private int getid; //控制tab切换
    /**
     * True only until the first get_type call, which has no earlier tab styling to undo and so
     * skips the reset branch.
     */
    private boolean isfirst = true;
    private MyListView ds_recom_list;
    private String Url ="" ;
    /**
     * Adapter rows, rebuilt on each list response; each map holds the keys jjdm, jjmc and ck.
     */
    private List<Map<String, Object>> list = null;
    public List<String> tzzj =null;   //存储推荐详解信息
    private List<String> jjdm= null;//存储基金代码信息
    private List<String> jjmc =null;//存基金名称
    /**
     * Array copies of the three lists. The three lists are filled in step, so all have the same
     * length, and jjmcarr's length sets the row count.
     */
    private String[] jjdmarr;
    private String[] jjmcarr;
    private String[] tzzjarr;

    private TextView activity_dorbenia_app_ds_recommend_titel_jyy_c,
            activity_dorbenia_app_ds_recommend_titel_jyj_c,
            activity_dorbenia_app_ds_recommend_titel_jbn_c,
            activity_dorbenia_app_ds_recommend_titel_tjyl_c;//四个控件

    /**
     * Header figures parsed by getdata. They are overwritten for each element of the response
     * array, so the last element's values remain.
     */
    private int jyy,jyj,jbn,tjyl;
    private ImageView imageView_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dorbenia_app_ds_recommend);

        // This thread policy only logs disk and network access on this thread. Because getdata
        // runs its HTTP request synchronously from get_type, such access is reported in the log
        // instead of being thrown.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
        StrictMode.setThreadPolicy(policy);
        // After logging, the VM policy ends the process when it detects a leaked SQLite object or
        // an unclosed Closeable.
        StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().penaltyDeath().build();
        StrictMode.setVmPolicy(vmPolicy);
        ds_recommend_tv_jjx = (TextView)findViewById(R.id.activity_dorbenia_app_ds_recommend_tv_jjx);
        ds_recommend_tv_wjx = (TextView)findViewById(R.id.activity_dorbenia_app_ds_recommend_tv_wjx);
        ds_recommend_tv_bsx = (TextView)findViewById(R.id.activity_dorbenia_app_ds_recommend_tv_bsx);
        ds_recommend_tv_jdsy = (TextView)findViewById(R.id.activity_dorbenia_app_ds_recommend_tv_jdsy);
        ds_recom_list = (MyListView)findViewById(R.id.activity_dorbenia_app_ds_recommend_listview);

        //查询头部四个控件
        activity_dorbenia_app_ds_recommend_titel_jyy_c = (TextView)findViewById(R.id.activity_dorbenia_app_ds_recommend_titel_jyy_c);
        activity_dorbenia_app_ds_recommend_titel_jyj_c = (TextView)findViewById(R.id.activity_dorbenia_app_ds_recommend_titel_jyj_c);
        activity_dorbenia_app_ds_recommend_titel_jbn_c = (TextView)findViewById(R.id.activity_dorbenia_app_ds_recommend_titel_jbn_c);
        activity_dorbenia_app_ds_recommend_titel_tjyl_c = (TextView)findViewById(R.id.activity_dorbenia_app_ds_recommend_titel_tjyl_c);

        imageView_back = (ImageView)findViewById(R.id.layout_dorbenia_app_ds_recommend_imageBtn_back);

        //初始默认选中的标题ID
        getid = R.id.activity_dorbenia_app_ds_recommend_tv_jjx;
        // Highlights the first tab and runs its downloads at startup. getid is set just before so
        // that it already names a real tab.
        get_type(ds_recommend_tv_jjx);

        //回退事件
        imageView_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    //tab 标题的点击事件
    public void get_type(View view){
        // On every call after the first, the previously selected tab gets grey text, even 8px
        // padding and no underline drawable.
        if(isfirst)
            isfirst = false;
        else
        {
            TextView txt = (TextView)findViewById(getid);
            txt.setTextColor(Color.rgb(55, 55, 55));
            txt.setPadding(8, 8, 8, 8);
            txt.setCompoundDrawables(null, null, null, null);
        }
        TextView textView = ((TextView)view);
        getid = view.getId();
        // setCompoundDrawables only draws drawables that already have bounds, so the red line is
        // sized to its minimum width and height first.
        Drawable d = getResources().getDrawable(R.drawable.red_line);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        textView.setCompoundDrawables(null, null, null, d);
        textView.setCompoundDrawablePadding(8);
        textView.setTextSize(15);
        // Bottom padding 0 sets the underline against the text; the reset branch above restores it
        // to 8.
        textView.setPadding(8, 8, 8, 0);
        textView.setTextColor(Color.rgb(183, 44, 45));

        // Each of the first three tabs requests the fund list and the header figures with the same
        // class id. The fourth requests only the list, so the header keeps the previous tab's
        // figures. Re-selecting the current tab resets it, restyles it and fetches again.
        switch(getid)
        {
            case R.id.activity_dorbenia_app_ds_recommend_tv_jjx:
            {
                this.get_data_list("http://service.fundpool.example/WebService/JsonData/GetFundPool.aspx?classid=11");
                this.getdata("http://service.fundpool.example/WebService/Ashx/Get_ZhList.ashx?class_id=11");
                break;
            }
         case R.id.activity_dorbenia_app_ds_recommend_tv_wjx:
            {

                //稳健型
                this.get_data_list("http://service.fundpool.example/WebService/JsonData/GetFundPool.aspx?classid=13");
                this.getdata("http://service.fundpool.example/WebService/Ashx/Get_ZhList.ashx?class_id=13");
                break;
            }
            case R.id.activity_dorbenia_app_ds_recommend_tv_bsx:
            {
               //保守型
                this.get_data_list("http://service.fundpool.example/WebService/JsonData/GetFundPool.aspx?classid=15");
                this.getdata("http://service.fundpool.example/WebService/Ashx/Get_ZhList.ashx?class_id=15");
                break;
            }
            case R.id.activity_dorbenia_app_ds_recommend_tv_jdsy:
            {
                //绝对收益型
                 this.get_data_list("http://service.fundpool.example/WebService/JsonData/GetFundPool.aspx?classid=67");
                break;
            }

        }

    }
    /**
     * 读取输入流的全部内容
     * @param inputStream
     * @return 读取到的字节数组
     */

    static public byte[] readStream(InputStream inputStream) throws Exception {
        // Copies the stream in 1024-byte chunks until read returns -1, then closes both streams.
        // An empty stream yields an empty array.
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
    //从网络来读取数据
    private void getdata(String urlString) {
        // A non-200 status is skipped silently. Any exception is logged and leaves the header
        // unchanged. Connect and read timeouts are 5000 ms each; the connection is always released.
        URL url;
        HttpURLConnection httpConnection = null;
        try {
            url = new URL(urlString);
            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setConnectTimeout(5000);
            httpConnection.setReadTimeout(5000);
            httpConnection.setRequestMethod("GET");          //采用从url中获取资源方式
            int response = httpConnection.getResponseCode();
            if(response == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = null;
                inputStream = httpConnection.getInputStream();//得到网络返回的输入
                byte[] data = Dorbenia_App_Ds_Recommend.readStream(inputStream);      //读取为字节数组
                // The bytes are decoded with the platform default charset.
                String result = new String(data);                                 //获取json数据
                JSONObject jsonObject = new JSONObject(result);
                // The body must be a JSON object holding a data array. A missing key or wrong type
                // throws JSONException, which the catch below logs.
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // Each element overwrites all four header fields, so only the last element's
                // figures stay on screen. An empty array leaves the header unchanged.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject l = jsonArray.getJSONObject(i);
                    //读取管理人信息
                    jyy = l.getInt("yysy");
                    jyj = l.getInt("yjsy");
                    jbn = l.getInt("bnsy");
                    tjyl = l.getInt("clyl");
                    // Values above zero are drawn in red, and zero or below in green; for example
                    // 0 shows as a green 0%.
                    if(jyy > 0){
                        activity_dorbenia_app_ds_recommend_titel_jyy_c.setTextColor(Color.parseColor("#CD0000"));
                        activity_dorbenia_app_ds_recommend_titel_jyy_c.setText(jyy + "%");
                    }else{
                        activity_dorbenia_app_ds_recommend_titel_jyy_c.setTextColor(Color.parseColor("#00CD00"));
                        activity_dorbenia_app_ds_recommend_titel_jyy_c.setText(jyy + "%");
                    }

                    if(jyj > 0){
                        activity_dorbenia_app_ds_recommend_titel_jyj_c.setTextColor(Color.parseColor("#CD0000"));
                        activity_dorbenia_app_ds_recommend_titel_jyj_c.setText(jyj + "%");
                    }else{
                        activity_dorbenia_app_ds_recommend_titel_jyj_c.setTextColor(Color.parseColor("#00CD00"));
                        activity_dorbenia_app_ds_recommend_titel_jyj_c.setText(jyj + "%");
                    }

                    if(jbn > 0){
                        activity_dorbenia_app_ds_recommend_titel_jbn_c.setTextColor(Color.parseColor("#CD0000"));
                        activity_dorbenia_app_ds_recommend_titel_jbn_c.setText(jbn + "%");
                    }else{
                        activity_dorbenia_app_ds_recommend_titel_jbn_c.setTextColor(Color.parseColor("#00CD00"));
                        activity_dorbenia_app_ds_recommend_titel_jbn_c.setText(jbn + "%");
                    }

                    if(tjyl > 0){
                        activity_dorbenia_app_ds_recommend_titel_tjyl_c.setTextColor(Color.parseColor("#CD0000"));
                        activity_dorbenia_app_ds_recommend_titel_tjyl_c.setText(tjyl + "%");
                    }else{
                        activity_dorbenia_app_ds_recommend_titel_tjyl_c.setTextColor(Color.parseColor("#00CD00"));
                        activity_dorbenia_app_ds_recommend_titel_tjyl_c.setText(tjyl + "%");
                    }
                }
            }
        }catch (Exception e){
            Log.v("url response","false");
            e.printStackTrace();
        }finally {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
    }

    /***
     * 基金池种管理人列表数据获取
     * @param url
     */
    public void get_data_list(String url) {
        // A new client is made for each call. onSuccess runs later, on the handler's callback
        // thread, after get_type has returned.
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    JSONArray jsonArray = response.getJSONArray("data");
                    // Fresh lists are assigned on each response, so a later row click reads the
                    // newest tzzj.
                    tzzj = new ArrayList<String>();
                    jjdm = new ArrayList<String>();
                    jjmc = new ArrayList<String>();
                    // The lists grow in step, one entry per element, so index i names the same
                    // fund in each. A missing key jumps to the catch before the adapter is
                    // replaced.
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject l = jsonArray.getJSONObject(i);
                        tzzj.add(l.getString("f_0010"));
                        jjdm.add(l.getString("fcode"));  //fcode
                        jjmc.add(l.getString("fname"));  //fname
                    }
                    list = new ArrayList<Map<String, Object>>();
                    jjdmarr = jjdm.toArray(new String[jjdm.size()]);
                    jjmcarr = jjmc.toArray(new String[jjmc.size()]);
                    tzzjarr =tzzj.toArray(new String[tzzj.size()]);

                    // Each row takes its code and name from the arrays and a fixed label under ck.
                    // The from and to arrays below bind these three keys, in order, to the code,
                    // name and summary text views.
                    for(int i=0;i<jjmcarr.length;i++){
                        Map<String,Object> map = new Hashtable<String, Object>();
                        map.put("jjdm", jjdmarr[i]);
                        map.put("jjmc", jjmcarr[i]);
                        map.put("ck", "查看");
                        list.add(map);
                    }

                    //使用自定数据适配器MySimpleAdapter_
                    MySimpleAdapter_  adapter = new MySimpleAdapter_(Dorbenia_App_Ds_Recommend.this, list, R.layout.activity_dorbenia_app_ds_recommend_item,
                                                       new String[] {"jjdm", "jjmc","ck"}, new int[] {R.id.activity_dorbenia_app_ds_recommend_textview_jjdmc, R.id.activity_dorbenia_app_ds_recommend_textview_jjmcc,R.id.activity_dorbenia_app_ds_recommend_textview_tzzjc});

                    // Setting the new adapter drops the previous tab's rows.
                    ds_recom_list.setAdapter(adapter);
                    ds_recom_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                long id) {
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Extends SimpleAdapter only to attach a click handler to each row's summary text view.
     */
    public class MySimpleAdapter_ extends SimpleAdapter {
        public MySimpleAdapter_(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled views are rebound here each time, so the listener is replaced on every bind
            // and always refers to the position the view currently shows.
            View v = super.getView(position, convertView, parent);
            TextView summaryView = (TextView) v.findViewById(R.id.activity_dorbenia_app_ds_recommend_textview_tzzjc);
            summaryView.setTag(position);
            summaryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                       //弹出管理人的投资总结
                     Intent intent = new Intent(Dorbenia_App_Ds_Recommend.this, dialog_recomm_layout_show.class);
                     // tzzj is read at click time, matching the adapter built from the same
                     // response.
                     Toast.makeText(Dorbenia_App_Ds_Recommend.this,tzzj.get(position),Toast.LENGTH_LONG).show();
                     // The row's summary text is passed as the recommend extra, which
                     // dialog_recomm_layout_show puts into its edit field.
                     intent.putExtra("recommend",tzzj.get(position));
                     startActivity(intent);
                }
            });
            return v;
        }
    }

}
