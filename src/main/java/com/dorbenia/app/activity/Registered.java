/*
 * Hosts a web page with JavaScript on, for either sign-up or password recovery as chosen by the
 * "type" extra, and hides the other and search icons. Back, from the header button or the hardware
 * key, finishes with a custom transition.
 */
package com.dorbenia.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dorbenia.app.R;
import com.dorbenia.app.util.Tools;
import com.dorbenia.app.webview.alertWebview;

public class Registered extends Activity {
    private TextView title;
    private WebView webView;
    private String url;
    private ImageView other,search;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_webview);
        title = (TextView) findViewById(R.id.title);
        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        String type = getIntent().getStringExtra("type");
        // Only "register" installs the alertWebview chrome client; any other value, including a
        // missing extra, opens the password page.
        if("register".equals(type)){
            webView.setWebChromeClient(new alertWebview());
            title.setText("用户注册");
            url = "https://cs.fundsite.example/user/app/input_code.aspx?sys=1";
        }else{
            title.setText("忘记密码");
            url = "https://wap2.fundsite.example/user/forgetpassword.html";
        }
        Tools.initWeb(this,webView,url, "javascript:", true);
        other = (ImageView) findViewById(R.id.other);
        other.setVisibility(View.GONE);
        search = (ImageView) findViewById(R.id.search);
        search.setVisibility(View.GONE);
    }
    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "注册界面");
    }
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "注册界面");
    }
    public void back(View v){
        finish();
        // The transition is applied after finish so that it animates this screen's exit.
        overridePendingTransition(R.anim.in, R.anim.out);
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back key events are always consumed, down or up, so the system never handles back here.
        // Only the first down event without repeats closes the screen. Every other key goes to the
        // default dispatch.
        boolean ret = true;
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN&& event.getRepeatCount() == 0) {
                back(null);
            }
        } else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }
}
