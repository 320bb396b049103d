/*
 * Runs a login screen. Account and password are prefilled from the "my_pref" preferences, login()
 * sends them as URL-encoded query parameters to a remote login endpoint, and a parseable reply is
 * stored in those preferences before LoginedMain is opened. QQ login goes through Tencent's
 * listener: its openid goes to a registration endpoint whose login name, with a fixed password, is
 * fed back into login(). WeChat login only sends an auth request from here. Static fields (api,
 * activity, load, type, isremenber) expose this instance's state to other classes.
 */
package com.dorbenia.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.dorbenia.app.R;
import com.dorbenia.app.share.Util;
import com.dorbenia.app.util.Tools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Login_UI extends Activity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Preferences file shared by onCreate, login and back; its "acount", "password" and
     * "isremember" keys prefill the form on the next start.
     */
    private final static String SHAREDPREFERENCES_NAME = "my_pref";
    //微信
    public static IWXAPI api;

    // QQ
    private static Tencent mTencent;

    private static boolean isServerSideLogin = false;

    /**
     * Starts true so the silent first call to setLockimage can be told apart from later checkbox
     * changes.
     */
    private boolean isfirst = true;
    private ImageView other;
    private ImageView search;
    private LinearLayout other_login_content;
    private TextView title;
    private EditText acount;
    private EditText password;
    private CheckBox remember_password;
    private Intent intent;
    private SharedPreferences preferences;
    /**
     * Set in onCreate so other classes can reach the live login screen.
     */
    public static Activity activity = null;
    /**
     * Mirrors the remember_password checkbox: loaded from "isremember" (default true) and updated
     * by its listener.
     */
    public static boolean isremenber = true;
    /**
     * Read from MyApplication in onCreate; back() only clears the stored ids and opens LoginedMain
     * when this is false.
     */
    private boolean isread;
    /**
     * Caller's "type" extra, or -123 when absent; login forwards it to LoginedMain as the "state"
     * extra.
     */
    public static int type;
    private TextView info_note;
    /**
     * Progress overlay, shown when a request starts and hidden when a callback ends in failure or
     * navigation.
     */
    public static LinearLayout load;
    //展开三方登录
    private CheckBox otherlogin_head;

    // qq的参数
    private UserInfo mInfo;
    private String QQname = "", QQopenid = "";
    /**
     * Set by qqlogin; onActivityResult forwards request code 11101 to Tencent only once a QQ login
     * has been started.
     */
    private boolean isthird = false;

    /**
     * Last raw response body, overwritten by both the login and the third-party lookup callbacks.
     */
    private String data = "失败";

    //qq
    IUiListener loginListener = new BaseUiListener() {
        // Runs after BaseUiListener.onComplete has rejected null and empty replies.
        @Override
        protected void doComplete(JSONObject values) {
            // Without an "openid" key nothing further happens and the loader is not touched.
            if (values.has("openid")) {
                try {
                    QQopenid = values.getString("openid");
                    otherLogingetInfo(QQopenid, "qq");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    //qq接口返回
    Handler mHandler = new Handler() {
        // Receives results posted by updateUserInfo's listener: what 0 carries the JSONObject
        // reply, what 1 and 2 carry text messages.
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                JSONObject response = (JSONObject) msg.obj;
                if (response.has("nickname")) {
                    try {
                        QQname = response.getString("nickname");
                        Toast.makeText(Login_UI.this, "QQ：昵称" + QQname + "openid:" + QQopenid, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (msg.what == 1) {
                Toast.makeText(Login_UI.this, "1" + msg, Toast.LENGTH_SHORT).show();

            } else if (msg.what == 2) {
                Toast.makeText(Login_UI.this, "2" + msg, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or they would return null.
        setContentView(R.layout.login_ui);
        activity = this;

        //微信
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID", true);
        // Registration uses the same id passed to createWXAPI.
        api.registerApp("WX_APP_ID");
        //QQ
        mTencent = Tencent.createInstance("QQ_APP_ID", this);

        // Loaded before the views so the saved account, password and remember flag can be applied
        // to them.
        preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
        other = (ImageView) findViewById(R.id.other);
        other.setVisibility(View.GONE);
        search = (ImageView) findViewById(R.id.search);
        search.setVisibility(View.GONE);
        title = (TextView) findViewById(R.id.title);
        title.setText("用户登录");
        info_note = (TextView) findViewById(R.id.info_note);
        // Launches marked "splashy" hide the note; all others show it.
        if (getIntent().getBooleanExtra("splashy", false)) {
            info_note.setVisibility(View.GONE);
        } else {
            info_note.setVisibility(View.VISIBLE);
        }


        type = getIntent().getIntExtra("type", -123);

        //三方登录
        otherlogin_head = (CheckBox) findViewById(R.id.otherlogin_head);
        otherlogin_head.setOnCheckedChangeListener(this);
        other_login_content = (LinearLayout) findViewById(R.id.other_login_content);
        //加载框
        load = (LinearLayout) findViewById(R.id.load);
        acount = (EditText) findViewById(R.id.et_acount);
        password = (EditText) findViewById(R.id.et_password);
        remember_password = (CheckBox) findViewById(R.id.remember_password);
        // Defaults to true, so on a first run the box is checked and both fields are empty.
        remember_password.setChecked(preferences.getBoolean("isremember", true));
        acount.setText(preferences.getString("acount", ""));
        password.setText(preferences.getString("password", ""));
        isremenber = preferences.getBoolean("isremember", true);
        // First call, so isfirst suppresses the toast here.
        setLockimage(remember_password.isChecked());
        MyApplication myApplication = (MyApplication) getApplication();
        isread = myApplication.getIsread();
        remember_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isremenber = isChecked;
                setLockimage(isChecked);
            }
        });

        // Auto-login when the caller passes "isremember" true; it uses the prefilled fields and
        // skips the empty-field check that deal() applies.
        if (getIntent().getBooleanExtra("isremember", false)) {
            login();
            load.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "登录界面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "登录界面");
    }

    //设置密码固定
    public void setLockimage(boolean islock) {
        // Checked state shows the code icon, unchecked shows code_on; a toast announces each
        // change after the first.
        Drawable left;
        if (islock) {
            left = getResources().getDrawable(R.mipmap.code);
            if (!isfirst) {
                Toast.makeText(Login_UI.this, "记住密码", Toast.LENGTH_SHORT).show();
            }
        } else {
            left = getResources().getDrawable(R.mipmap.code_on);
            if (!isfirst) {
                Toast.makeText(Login_UI.this, "手动输入密码", Toast.LENGTH_SHORT).show();
            }
        }
        // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
        // minimum size first or the icon would not appear.
        left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
        password.setCompoundDrawables(left, null, null, null);
        // no toast for the initial call from onCreate
        isfirst = false;
    }

    /**
     * Click handler shared by the login, register and forgot-password views; the keyboard is
     * hidden first whichever was tapped.
     */
    public void deal(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
        Intent intent = new Intent(this, Registered.class);
        switch (v.getId()) {
            case R.id.login://登录
                // Trimmed check, so an account of "   " counts as empty and no request is sent.
                if (acount.getText().toString().trim().isEmpty()
                        || password.getText().toString().trim().isEmpty()) {
                    Toast.makeText(Login_UI.this, "账户或密码不能为空", Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    login();
                    load.setVisibility(View.VISIBLE);
                    break;
                }
            case R.id.register://注册
                intent.putExtra("type", "register");
                // Request code 1234 lets onActivityResult refill the form and log in when
                // registration returns RESULT_OK; the forgot-password path gets no result.
                startActivityForResult(intent, 1234);
                overridePendingTransition(R.anim.in, R.anim.out);
                break;
            case R.id.forget_password://忘记密码
                intent.putExtra("type", "forgetpassword");
                startActivity(intent);
                overridePendingTransition(R.anim.in, R.anim.out);
                break;
        }
    }

    /**
     * Reads both fields at call time, so otherLogingetInfo can fill them and then call this
     * method.
     */
    public void login() {
        AsyncHttpClient client = new AsyncHttpClient();

        String url;
        try {
            // Values are trimmed and UTF-8 URL-encoded; an account "a b" is sent as "a+b".
            url = "https://app.example/WebService/JsonData/UserLogin.aspx?user_name=" + URLEncoder.encode(acount.getText().toString().trim(), "UTF-8") + "&user_pwd=" + URLEncoder.encode(password.getText().toString().trim(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this is not expected; it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // Decoded with the platform default charset.
                data = new String(bytes);
                Log.e("OK", data);
                // Only a non-empty body is parsed; an empty one is reported as wrong credentials.
                if (data != null && !"".equals(data)) {
                    intent = new Intent(Login_UI.this, LoginedMain.class);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        JSONObject response = new JSONObject(data);
                        // All values come from the first element of the "data" array; a missing
                        // key throws, and the catch below only hides the loader with no message.
                        // id and encryptId are read from the same key.
                        String id = response.getJSONArray("data").getJSONObject(0).getString("encryptId");
                        String bankName = response.getJSONArray("data").getJSONObject(0).getString("bankName");
                        String encryptId = response.getJSONArray("data").getJSONObject(0).getString("encryptId");
                        String bankID = response.getJSONArray("data").getJSONObject(0).getString("bankID");
                        String Account_Id = response.getJSONArray("data").getJSONObject(0).getString("Account_Id");
                        String GameUserName = response.getJSONArray("data").getJSONObject(0).getString("GameUserName");
                        String GameUrl = response.getJSONArray("data").getJSONObject(0).getString("GameUrl");
                        String EnterImgUrl = response.getJSONArray("data").getJSONObject(0).getString("EnterImgUrl");
                        SharedPreferences.Editor editor = preferences.edit();
                        // id, bankName and the password are kept only when remembering; otherwise
                        // the stored password is blanked so the next start shows an empty field.
                        if (remember_password.isChecked()) {
                            editor.putString("id", id);
                            editor.putString("bankName", bankName);
                            editor.putString("password", password.getText().toString());
                        } else {
                            editor.putString("password", "");
                        }
                        editor.putString("acount", acount.getText().toString());
                        editor.putBoolean("isremember", remember_password.isChecked());
                        // The temp* keys and the remaining fields are written whether or not the
                        // password is remembered.
                        editor.putString("tempid", id);
                        editor.putString("tempbankName", bankName);
                        editor.putString("encryptId", encryptId);
                        editor.putString("bankID", bankID);
                        editor.putString("Account_Id", Account_Id);
                        editor.putString("GameUserName", GameUserName);
                        editor.putString("GameUrl", GameUrl);
                        editor.putString("EnterImgUrl", EnterImgUrl);
                        // commit() writes synchronously, so the values are stored before
                        // Tools.postData and LoginedMain run.
                        editor.commit();
                        Tools.postData(Login_UI.this);
                        // A main activity previously held by MyApplication is finished so only the
                        // new LoginedMain remains.
                        Activity oldMain = ((MyApplication) getApplication()).getActivity();
                        if (oldMain != null) {
                            oldMain.finish();
                        }
                        intent.putExtra("login", true);
                        intent.putExtra("state", type);
                        startActivity(intent);
                        overridePendingTransition(R.anim.in, R.anim.out);
                        load.setVisibility(View.GONE);
                        finish();
                    } catch (Exception e) {
                        load.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(Login_UI.this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
                    load.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(Login_UI.this, "登录失败或当前网络有问题", Toast.LENGTH_SHORT).show();
                load.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Also called with a null view from dispatchKeyEvent, so v must not be used here.
     */
    public void back(View v) {
        if (!isread) {
            Intent intent = new Intent(this, LoginedMain.class);
            // Clears the login ids so LoginedMain opens as logged out.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("id", "");
            editor.putString("tempbankName", "");
            editor.putString("encryptId", "");
            editor.putString("tempid", "");
            editor.commit();
            startActivity(intent);
        }
        finish();
        overridePendingTransition(R.anim.in, R.anim.out);
    }

    /**
     * Every back-key event is consumed; only the first ACTION_DOWN (repeat count 0) triggers
     * back(), so holding the key or releasing it does not call it again.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                back(null);
            }
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 11101: QQ login request code
        if (requestCode == 11101 && isthird && resultCode == RESULT_OK) {
            mTencent.handleLoginData(data, loginListener);
        }
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            acount.setText(preferences.getString("acount", ""));
            password.setText(preferences.getString("password", ""));
            deal(findViewById(R.id.login));
        }
    }

    /**
     * Shared QQ callback base: onComplete drops null or empty JSON replies with a failure toast
     * and passes the rest to doComplete, which subclasses override.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            if (null == response) {
                Toast.makeText(Login_UI.this, "登录失败", Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                Toast.makeText(Login_UI.this, "登录失败", Toast.LENGTH_SHORT).show();
                return;
            }
            doComplete((JSONObject) response);
        }

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            Util.toastMessage(Login_UI.this, "登录出现异常");
            Util.dismissDialog();
        }

        @Override
        public void onCancel() {
            Util.toastMessage(Login_UI.this, "取消登录");
            Util.dismissDialog();
            if (isServerSideLogin) {
                isServerSideLogin = false;
            }
        }
    }

    /**
     * The loader appears before the install check and is hidden again only when WeChat is missing.
     */
    public void wxlogin(View view) {
        load.setVisibility(View.VISIBLE);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(Login_UI.this, "请安装微信客户端之后再进行登录", Toast.LENGTH_SHORT).show();
            load.setVisibility(View.GONE);
        } else {
            getCode();
        }
    }

    /**
     * A valid session is logged out first so every tap runs a fresh login and the listener
     * receives an openid again.
     */
    public void qqlogin(View view) {
        isthird = true;
        if (!mTencent.isSessionValid()) {
            mTencent.login(this, "all", loginListener);
        } else {
            mTencent.logout(this);
            mTencent.login(this, "all", loginListener);
        }
    }

    //qq、微信授权登录
    private void otherLogingetInfo(String openid, String ftype) {
        // Stays visible through the follow-up login() call, which hides it when it finishes.
        load.setVisibility(View.VISIBLE);
        AsyncHttpClient client = new AsyncHttpClient();
        // openid and ftype are appended without URL-encoding.
        String url = "https://app.example/WebService/jsondata/reguserbywxorqq.aspx?openid=" + openid + "&ftype=" + ftype;
        Log.e("data", "url:" + url);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                data = new String(bytes);
                if (data != null && !"".equals(data)) {
                    try {
                        JSONObject response = new JSONObject(data);
                        // The returned login name and a fixed password are placed in the form, so
                        // login() treats them as if typed by the user.
                        String account = response.getJSONArray("data").getJSONObject(0).getString("loginname");
                        acount.setText(account);
                        password.setText("THIRD_PARTY_PASSWORD");
                        login();
                    } catch (Exception e) {
                        load.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(Login_UI.this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
                    load.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(Login_UI.this, "登录失败或当前网络有问题", Toast.LENGTH_SHORT).show();
                load.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Applies the token and openid to the shared Tencent instance only when all three values are
     * non-empty; any missing key or other exception is swallowed and leaves the session unchanged.
     */
    public static void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs only with a valid QQ session; each listener outcome is posted to mHandler so the toasts
     * are shown on the thread that created the handler.
     */
    private void updateUserInfo() {
        if (mTencent != null && mTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {

                @Override
                public void onError(UiError e) {
                    Message msg = new Message();
                    msg.obj = "把手机时间改成获取网络时间";
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onComplete(final Object response) {
                    Message msg = new Message();
                    msg.obj = response;
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onCancel() {
                    Message msg = new Message();
                    msg.obj = "获取用户信息失败";
                    msg.what = 2;
                    mHandler.sendMessage(msg);
                }
            };
            mInfo = new UserInfo(this, mTencent.getQQToken());
            mInfo.getUserInfo(listener);
        }
    }

    private void getCode() {
        // Requests the snsapi_userinfo scope with a fixed state string through the api registered
        // in onCreate.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            other_login_content.setVisibility(View.VISIBLE);
        } else {
            other_login_content.setVisibility(View.GONE);
        }
    }


}
