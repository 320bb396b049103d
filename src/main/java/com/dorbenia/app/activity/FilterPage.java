/*
 * Shows a fund filter page rendered by a local HTML asset in a WebView, with a title chosen by the
 * "type" and "newfund" extras. The same type value is passed to the page's PageReady script on
 * load and again on refresh from the pop-up menu. The menu's home entry picks the login or
 * logged-in main screen depending on whether a user id is stored.
 */
package com.dorbenia.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dorbenia.app.Dorbenia_App_Login;
import com.dorbenia.app.R;
import com.dorbenia.app.util.Tools;
import com.dorbenia.app.view.MyPopWindow;

public class FilterPage extends Activity {
    private WebView webView;
    private String userid;
    private MyPopWindow pop;
    private int gd[];
    /**
     * Filter type from the "type" extra, default 0; kept so the refresh action can rerun PageReady
     * with the same value.
     */
    int tp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_page);

        webView = (WebView) findViewById(R.id.webView);

        TextView title = (TextView) findViewById(R.id.title);

        userid = Tools.getUserId(this);
        tp = getIntent().getIntExtra("type", 0);
        boolean isnew = getIntent().getBooleanExtra("newfund", false);

        // Type 1 shows a new-fund or returns-ranking title depending on "newfund". Any other type,
        // including the default 0, shows the fixed-investment ranking title.
        if (tp == 1) {
            if (isnew)
                title.setText("新发基金条件筛选");
            else
                title.setText("收益排行条件筛选");
        } else
            title.setText("定投排行条件筛选");

        String loadUrl = "file:///android_asset/FilterPage.html";
        // For type 1 this builds "javascript:PageReady(1);", which Tools.initWeb receives along
        // with the asset URL.
        String initFunction = "javascript:PageReady(" + tp + ");";
        Tools.initWeb(FilterPage.this, webView, loadUrl, initFunction, true);

        webView.setBackgroundColor(Color.TRANSPARENT); // 透明
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(FilterPage.this, "筛选界面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(FilterPage.this, "筛选界面");
    }

    public void back(View v) {
        // 界面返回
        finish();
        overridePendingTransition(R.anim.in, R.anim.out);
    }

    public void search(View v) {
        Intent intent = new Intent(FilterPage.this, FundSearch.class);
        startActivity(intent);
        overridePendingTransition(R.anim.in, R.anim.out);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                back(null);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // pop is assigned in moreFunctions, the only place the window is shown, so it is set
            // by the time an item is clicked.
            pop.dismiss();
            switch (v.getId()) {
                case R.id.home:
                    Intent intent;
                    // An empty user id means nobody is logged in, so home leads to the login
                    // screen; either way this screen then finishes.
                    if ("".equals(userid)) {
                        intent = new Intent(FilterPage.this,
                                Dorbenia_App_Login.class);
                    } else
                        intent = new Intent(FilterPage.this,
                                LoginedMain.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in, R.anim.out);
                    finish();
                    break;

                case R.id.refresh:
                    // Refresh reruns the init script on the page already loaded instead of
                    // reloading the asset.
                    webView.loadUrl("javascript:PageReady("+tp+");");
                    break;

                default:
                    break;
            }
        }

    };

    public void moreFunctions(View v) {
        // A new window is built on each call from the item list {1, 2}, and its clicks go to
        // itemsOnClick.
        gd = new int[]{1, 2};
        pop = new MyPopWindow(FilterPage.this, itemsOnClick, gd);

        // 显示窗口
        pop.showAtLocation((View) FilterPage.this.findViewById(R.id.main),
                Gravity.TOP, 0, 0); // 设置layout在PopupWindow中显示的位置
    }
}
