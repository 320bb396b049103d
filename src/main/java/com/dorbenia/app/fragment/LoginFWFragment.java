/*
 * Builds a logged-in home screen with a grid of six menu icons, a paged banner and a list of hot
 * articles, and a three-column table of index quotes. Articles come from one JSON request in
 * getdata, which puts the first four items in the ViewPager and the rest in the list. Quote text
 * reaches showData in two ways, both parsed by dealdata: a one-shot background thread started in
 * setListener that posts its result to myhandler, and broadcasts from the service that onResume
 * starts and MyReceiver listens to. onCreateView must call initview before setListener and
 * getdata, because both use the views initview looks up.
 */
package com.dorbenia.app.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbenia.app.R;
import com.dorbenia.app.activity.Funds_Health_Experts;
import com.dorbenia.app.activity.Login_UI;
import com.dorbenia.app.activity.MoreHotInfo;
import com.dorbenia.app.adapter.HotInformationdapter;
import com.dorbenia.app.adapter.IconAdapter;
import com.dorbenia.app.adapter.ViewPagerAdapter;
import com.dorbenia.app.bean.HotInformation;
import com.dorbenia.app.bean.Icon;
import com.dorbenia.app.information_details;
import com.dorbenia.app.service.myService;
import com.dorbenia.app.util.Tools;
import com.dorbenia.app.util_relistview.MyListView;
import com.dorbenia.app.webview.MenuWebView;
import com.dorbenia.app.webview.PublicWebView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFWFragment extends Fragment implements
		AdapterView.OnItemClickListener,View.OnClickListener {

 /**
  * Static, so every instance of this fragment shares the Activity attached last; it is cast to
  * Activity wherever a screen transition is played.
  */
 private static Context context;
 private GridView grid;
 private ArrayList<Icon> icons = new ArrayList<Icon>();
 private IconAdapter iconadapter;
 /**
  * name and image are parallel arrays: index i of each forms the i-th Icon, and that index is the
  * grid position onItemClick switches on, so both must keep the same length and order.
  */
 String[] name = new String[]{"德圣推荐","趋势判断","热点追踪","基金比较","专家健诊","模拟考场"};
 int[] image = new int[]{R.mipmap.dstj,R.mipmap.qspd,R.mipmap.rdzz,R.mipmap.jjbj,R.mipmap.zjjz,R.mipmap.mnkc};
 private MyListView lv;
 /**
  * Holds articles from response index 4 onward for the list; hotinfofour holds indices 0 to 3 for
  * the pager. With 7 articles, 4 go to the pager and 3 to the list.
  */
 private ArrayList<HotInformation> hotinfos = new ArrayList<HotInformation>();
 private ArrayList<HotInformation> hotinfofour = new ArrayList<HotInformation>();
 private HotInformationdapter hotinfoAdapter;
 private ViewPagerAdapter mViewPagerAdapter;
 private RelativeLayout getmore;
 private TableLayout dpzs;
 private String userid;
private TextView left2,left3,center2,center3,right2,right3;
 /**
  * Null until the first onResume; onResume replaces it on each call, and onDestroy unregisters it
  * and clears it.
  */
 private MyReceiver receiver = null;
 /**
  * Kept so onStop stops the same service that onResume started; it is still null if onResume never
  * ran.
  */
 private Intent intent;
 private ScrollView sc;
 private ViewPager mViewPager;
 private TextView mIntroTv;
 private LinearLayout mDotLayout;

	/**
	 * 绑定Activity
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context  = activity;
	}

	/**
	 * 填充布局
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root is a ScrollView, and every later view lookup goes through sc.
		sc = (ScrollView) inflater.inflate(R.layout.logined_fw, container, false);

		grid = (GridView) sc.findViewById(R.id.grid);
		lv  = (MyListView) sc.findViewById(R.id.lv);
		 getmore = (RelativeLayout) sc.findViewById(R.id.getmore);
		getmore.setOnClickListener(this);
		dpzs = (TableLayout) sc.findViewById(R.id.dpzs);
		dpzs.setOnClickListener(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The clicked article is read from the tag on the row's image view, so the list
				// adapter must set that tag on each row.
				ImageView image = (ImageView) view.findViewById(R.id.rdzx_image);
				HotInformation info= (HotInformation) image.getTag();
				Intent intent = new Intent(context,information_details.class);
 				intent.putExtra("url_Title",info.Title);
 				intent.putExtra("url_Sum", info.Summary);
				intent.putExtra("login",true);
				// A non-empty Tourl is opened as given; otherwise a share-article address is built
				// from the article ID.
				if(info.Tourl != ""&&!info.Tourl.equals("")){
					intent.putExtra("url_message",info.Tourl);
				}else{
					intent.putExtra("url_message","http://wap2.fundsite.example/Share_ArticleDet.asp?userid=0&a_id="+info.ID);
				}
 				startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.in, R.anim.out);
			}
		});
        userid = Tools.getUserId(context);
		// Cleared so that inflating the view again does not add a second set of six icons.
		icons.clear();
		for(int i=0;i<name.length;i++){
			Icon icon = new Icon();
			icon.image = image[i];
			icon.name = name[i];
			icons.add(icon);
		}
        iconadapter = new IconAdapter(context,icons);
		grid.setAdapter(iconadapter);
		grid.setOnItemClickListener(this);
		// Order matters: setListener and getdata use mViewPager, mIntroTv and mDotLayout, which
		// initview fills in.
		initview();
		setListener();
		getdata();
		return sc;
	}



	/**
	 * Requests page 1 with page size 7 and, on success, builds both adapters from the parsed
	 * items; a JSONException is only printed, leaving the views without new adapters.
	 */
	private void getdata() {
		hotinfos.clear();
		hotinfofour.clear();
		AsyncHttpClient client = new AsyncHttpClient();
		String url="http://wap2.fundsite.example/WebService/jsondata/article/Get_Article.aspx?pageNum=1&pageSize=7&action=listbyid&class_id= 0";
		client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					JSONArray data = response.getJSONArray("data");
					for(int i=0;i<data.length();i++){
						HotInformation info = new HotInformation();
						info.ID = data.getJSONObject(i).getString("ID");
						info.Image = data.getJSONObject(i).getString("Image");
						info.Title = data.getJSONObject(i).getString("Title");
						info.Summary = data.getJSONObject(i).getString("Summary");
						info.PostDate = data.getJSONObject(i).getString("PostDate");
						info.Tourl = data.getJSONObject(i).getString("ToUrl");
						// Splits by response index: items 0 to 3 feed the banner, later items feed
						// the list.
						if(i>3){
							hotinfos.add(info);
						}else{
							hotinfofour.add(info);
						}
					}
					hotinfoAdapter = new HotInformationdapter(context,hotinfos,2);
					lv.setAdapter(hotinfoAdapter);
					// Runs after hotinfofour is filled, so one dot is created per banner page.
					initDots();
					mViewPagerAdapter = new ViewPagerAdapter(hotinfofour,context,true);
					mViewPager.setAdapter(mViewPagerAdapter);
					mViewPager.setCurrentItem(0);
					// updateIntroAndDot indexes hotinfofour by the current page, which would throw
					// on an empty list, so it only runs when there are items.
					if (!hotinfofour.isEmpty()) {
						updateIntroAndDot();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any pending result from the quote thread so it is not shown after the fragment is
		// destroyed.
		myhandler.removeCallbacksAndMessages(null);
		context.unregisterReceiver(receiver);
		receiver = null;

	}
 //初始化view
 private void initview(){
     	left2 = (TextView) sc.findViewById(R.id.left2);
 		left3 = (TextView) sc.findViewById(R.id.left3);
 		center2 = (TextView) sc.findViewById(R.id.center2);
 		center3 = (TextView) sc.findViewById(R.id.center3);
 		right2 = (TextView) sc.findViewById(R.id.right2);
 		right3 = (TextView) sc.findViewById(R.id.right3);
	 mViewPager = (ViewPager) sc.findViewById(R.id.viewPager);
	 mIntroTv = (TextView) sc.findViewById(R.id.tv_intro);
	 mDotLayout = (LinearLayout) sc.findViewById(R.id.dot_layout);

 }


    @Override
    public void onResume() {
        super.onResume();
        // The service is started on every resume; before a new receiver is registered, the
        // previous one is unregistered so only one listens at a time.
        intent = new Intent(((Activity)context).getBaseContext(),myService.class);
        context.startService(intent);
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        // This action must match the action of the broadcasts the service sends.
        filter.addAction("com.dorbenia.myService");
        context.registerReceiver(receiver,filter);
    }

    @Override
	public void onStop() {
    	super.onStop();
    	if(intent!=null){
        context.stopService(intent);
    	}
    }
    //设置监听器
	public void setListener() {
        // The network call runs off the main thread; dealdata turns a null response into a null
        // obj, which handleMessage reports with a toast instead of calling showData.
        new Thread(){
           @Override
           public void run() {
              Message message = new Message();
              String indexData =Tools.doHttpGet(context);
               message.obj =dealdata(indexData);
              myhandler.sendMessage(message);
           }
        }.start();
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the intro text and the highlighted dot in step with the page the user
                // swiped to.
                updateIntroAndDot();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
	}


    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The service's broadcast carries the raw quote string under the "data" extra, in the
            // same format the thread's request returns.
            String data = intent.getExtras().getString("data");
            showData(dealdata(data));
        }
    }

    /**
     * A Handler created without a Looper delivers to the thread that built the fragment, so
     * showData touches the views from that thread.
     */
    private Handler myhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.obj == null){
               Toast.makeText(context,R.string.networkerror,Toast.LENGTH_SHORT).show();
            }else {
            ArrayList<String[]> result = (ArrayList<String[]>) msg.obj;
            showData(result);
            }
        }
    };

	/**
	 * Each dot is an 8x8 view with a 5 left margin except the first; how it looks depends on the
	 * enabled state updateIntroAndDot sets.
	 */
	private void initDots() {
		for (int i = 0; i < hotinfofour.size(); i++) {
			View view = new View(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(8, 8);
			if (i != 0) {
				params.leftMargin = 5;
			}
			view.setLayoutParams(params);
			view.setBackgroundResource(R.drawable.selector_dot);
			mDotLayout.addView(view);
		}
	}
	/**
	 * 更新引导文字与圆点
	 */
	private void updateIntroAndDot() {
		// The same index selects both the title in hotinfofour and the dot to enable, so the dot
		// count must equal the number of banner pages.
		int currentPage = mViewPager.getCurrentItem();
		mIntroTv.setText(hotinfofour.get(currentPage).Title);
		for (int i = 0; i < mDotLayout.getChildCount(); i++) {
			mDotLayout.getChildAt(i).setEnabled(i == currentPage);
		}
	}

    /**
     * Rows 0, 1 and 2 fill the left, center and right columns, and any further rows are ignored.
     * Each row needs at least four fields: 1 is the value, 2 the change, 3 the percent. A change
     * with "-" colors both texts green, otherwise red. For example, the row
     * "x,3050.127,-12.346,-0.4" gives left2 "3050.13" and left3 "-12.35 (-0.4%)", both green.
     */
    public void showData(ArrayList<String[]> result){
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
							default:
							break;
						}
					}
	}

	//处理数据
	public String fromData(String data) {
		
		// A non-numeric string throws NumberFormatException. The value is rounded half-up to two
		// decimals and turned back into a double, so trailing zeros drop: "2.567" becomes "2.57"
		// and "3.10" becomes "3.1".
		double value = Double.valueOf(data);
		BigDecimal decimal = new BigDecimal(value);
		double rounded = decimal.setScale(2, BigDecimal.ROUND_HALF_UP)
				.doubleValue();
		return rounded + "";
	}

    /**
     * Rows are split on ";" and fields on ",". For example, "a,1,2,3;b,4,5,6" yields two
     * four-element arrays, and a null input yields null, which is how the caller detects a failed
     * fetch.
     */
    public ArrayList<String[]> dealdata(String data) {
        ArrayList<String[]> result;
        String[]rows;
        String[]fields;
        if (data == null){
            result = null;
        } else {
            result = new ArrayList<String[]>(); // 存储返回的结果
            rows = data.split(";");
            for (int i = 0; i < rows.length; i++) {
                fields = rows[i].split(",");
                result.add(fields);
            }
        }
        return result;
    }
	
	
	//跳转到登陆界面
	 public void toLogin(int type){
		 Intent intent = new Intent(context,Login_UI.class);
		 intent.putExtra("type", type);
		 startActivity(intent);
		 ((Activity) context).overridePendingTransition(R.anim.in, R.anim.out);
	 }

	/**
	 * 六个图标的监听器
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Login state is read on every click, so logging in or out takes effect without recreating
		// the view.
		boolean isunlogin = Tools.isunlogin(context);
		// Positions follow the order of name and image: positions 0, 4 and 5 send logged-out users
		// to toLogin, and 1, 2 and 3 open without a check.
		switch (position) {
		case 0:
			Intent intent = new Intent();
			if(isunlogin){
				toLogin(756);
			}else{
				intent.setClass(context, MenuWebView.class);
				intent.putExtra("type", 756);
				intent.putExtra("interface", true);
				intent.putExtra("userid", userid);
				startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.in, R.anim.out);
			}
			break;
		case 1:
			Intent tsps = new Intent();
			tsps.setClass(context, MenuWebView.class);
			tsps.putExtra("type", 14);
			tsps.putExtra("interface", true);
			tsps.putExtra("userid", userid);
			startActivity(tsps);
			((Activity) context).overridePendingTransition(R.anim.in, R.anim.out);
			break;
		case 2:
			Intent rdzz = new Intent();
			rdzz.setClass(context, MenuWebView.class);
			rdzz.putExtra("type", 11);
			rdzz.putExtra("interface", true);
			rdzz.putExtra("userid", userid);
			startActivity(rdzz);
			((Activity) context).overridePendingTransition(R.anim.in, R.anim.out);
			break;
		case 3:
			Intent jjbj = new Intent();
			jjbj.setClass(context, MenuWebView.class);
			jjbj.putExtra("type", 8);
			jjbj.putExtra("interface", true);
			jjbj.putExtra("userid", userid);
            // Among the grid items, only position 3 also passes the login flag.
            jjbj.putExtra("login",true);
			startActivity(jjbj);
			((Activity) context).overridePendingTransition(R.anim.in, R.anim.out);
			break;
		case 4:
			if(isunlogin){
				toLogin(234);
			}else{
			Intent zjjz = new Intent();
			zjjz.setClass(context, Funds_Health_Experts.class);
			startActivity(zjjz);
			((Activity) context).overridePendingTransition(R.anim.in, R.anim.out); }
			break;
		case 5:
			if(isunlogin){
				toLogin(105);
			}else{

			Intent mnkc = new Intent();
			mnkc.setClass(context, MenuWebView.class);
			mnkc.putExtra("type", 105);
			mnkc.putExtra("interface", true);
			mnkc.putExtra("userid", userid);
			startActivity(mnkc);
			((Activity) context).overridePendingTransition(R.anim.in, R.anim.out);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// getmore opens the full hot-article list, and dpzs opens a web page with fixed extras.
		switch (v.getId()) {
		case R.id.getmore:
			Intent moreinfo = new Intent(context,MoreHotInfo.class);
			startActivity(moreinfo);
			((Activity) context).overridePendingTransition(R.anim.in, R.anim.out);
			break;
		case R.id.dpzs:
			Intent intent = new Intent(context,PublicWebView.class);
			intent.putExtra("haveinterface", true);
			intent.putExtra("name", 93);
			intent.putExtra("login",true);
			startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.in, R.anim.out);
			break;
		default:
			break;
		}
	}
}
