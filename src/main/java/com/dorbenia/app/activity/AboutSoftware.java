/*
 * Shows the about-and-settings screen: the app version, a push-notice switch, a QR image tied to
 * the stored account, and entries for product description, sharing, password, profile and logout.
 * onCreate reads the "my_pref" preferences, sets the push state from the "notice" flag, and
 * derives islogin. islogin then decides which rows are visible, whether the QR image is requested,
 * which share link deal builds, and whether logout asks for confirmation. deal handles clicks by
 * branching on the view id. The back key and the back button both go through back, so each exit
 * uses the same transition.
 */
package com.dorbenia.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.dorbenia.app.R;
import com.dorbenia.app.share_edit;
import com.dorbenia.app.util.Tools;
import com.dorbenia.app.view.SwipeBackActivity;
import com.dorbenia.app.webview.ProductDescribeWebView;
import com.dorbenia.app.webview.PublicWebView;
import com.igexin.sdk.PushManager;

public class AboutSoftware extends SwipeBackActivity {
    private ImageView icon;
    private PushManager pm;
    private ImageView other, search;
    private CheckBox info_note;
    private TextView title, app_versioncode, exit, uppassword, upxg;
    /**
     * Preference file name; this screen reads the "notice" and "acount" keys from it and blanks
     * several login keys on logout.
     */
    private static final String SHAREDPREFERENCES_NAME = "my_pref";
    private SharedPreferences sp;
    private ImageView line3, line4, line5;

    /**
     * Set once in onCreate from Tools.isunlogin and read later by deal, so a login change while
     * this screen is open is not picked up until it is recreated.
     */
    private boolean islogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_software);
        icon = (ImageView) findViewById(R.id.icon);

        // The push manager is initialized with the application context before turnOnPush or
        // turnOffPush is called below.
        pm = PushManager.getInstance();
        pm.initialize(this.getApplicationContext());

        sp = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);

        app_versioncode = (TextView) findViewById(R.id.app_versioncode);
        app_versioncode.setText("当前版本" + Tools.getAppVersionName(AboutSoftware.this));
        title = (TextView) findViewById(R.id.title);
        title.setText("关于软件");
        info_note = (CheckBox) findViewById(R.id.info_note);
        // A missing "notice" entry counts as enabled, so push starts on by default. The checkbox
        // is set here, before its listener is attached further down, so this initial setChecked
        // does not write the preference again.
        if (sp.getBoolean("notice", true)) {
            info_note.setChecked(true);
            pm.turnOnPush(this);
        } else {
            info_note.setChecked(false);
            pm.turnOffPush(this);
        }

        exit = (TextView) findViewById(R.id.exit);
        uppassword = (TextView) findViewById(R.id.uppassword);
        upxg = (TextView) findViewById(R.id.upzl);

        line3 = (ImageView) findViewById(R.id.line3);
        line4 = (ImageView) findViewById(R.id.line4);
        line5 = (ImageView) findViewById(R.id.line5);

        other = (ImageView) findViewById(R.id.other);
        other.setVisibility(View.GONE);

        search = (ImageView) findViewById(R.id.search);
        search.setVisibility(View.GONE);

        // Each toggle stores the new flag with commit, which writes synchronously, and then
        // switches push to match, so the stored flag and the push state stay in step.
        info_note.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("notice", isChecked);
                editor.commit();
                if (isChecked) {
                    pm.turnOnPush(AboutSoftware.this);
                } else {
                    pm.turnOffPush(AboutSoftware.this);
                }
            }
        });

        // islogin is the negation of Tools.isunlogin; it gates the row visibility below, the QR
        // request, the share link and logout.
        islogin = !Tools.isunlogin(this);

        // Logged-out users lose the logout, password and profile rows along with the separators
        // line3 to line5; the else branch shows all six again.
        if (!islogin) {
            exit.setVisibility(View.GONE);
            line3.setVisibility(View.GONE);
            line4.setVisibility(View.GONE);
            line5.setVisibility(View.GONE);

            upxg.setVisibility(View.GONE);
            uppassword.setVisibility(View.GONE);
        } else {
            exit.setVisibility(View.VISIBLE);
            line3.setVisibility(View.VISIBLE);
            line4.setVisibility(View.VISIBLE);
            line5.setVisibility(View.VISIBLE);

            upxg.setVisibility(View.VISIBLE);
            uppassword.setVisibility(View.VISIBLE);
        }

        // 按图标尺寸设置二维码视图的大小
        Bitmap bMap = BitmapFactory.decodeResource(this.getResources(),
                R.mipmap.icon);
        // The decoded bitmap only supplies a size: its pixel height and width become the icon
        // view's layout size, so a 144x144 bitmap gives a 144x144 view.
        int iHeight = bMap.getHeight();
        int iWidth = bMap.getWidth();

        ViewGroup.LayoutParams lParams = icon.getLayoutParams();
        lParams.height = iHeight;
        lParams.width = iWidth;
        icon.setLayoutParams(lParams);
        // Only a logged-in user gets the stored "acount" appended as the code parameter and the
        // image loaded into that view. An empty account shows a short failure toast, makes no
        // request and leaves the view's current image.
        if (islogin) {
            String username = sp.getString("acount", "");
            if ("".equals(username)) {
                Toast.makeText(AboutSoftware.this, "获取用户名失败", Toast.LENGTH_SHORT).show();

            } else {
                String url = "http://wap2.fundapp.example/WebService/qrcode/qrcode.aspx?code="
                        + username;

                Tools.setImage(url, icon);

            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are paired in onResume and onPause under the same page name so the
        // statistics service can time each visit.
        StatService.onPageStart(AboutSoftware.this, "关于软件");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(AboutSoftware.this, "关于软件");
    }

    /**
     * Branches on the clicked view's id; ids not listed fall through and nothing happens.
     */
    public void deal(View view) {
        switch (view.getId()) {
            case R.id.product_describe:
                Intent intent = new Intent(this, ProductDescribeWebView.class);

                startActivity(intent);
                break;
            case R.id.ds_recom:
                Intent shareIntent = new Intent(this, share_edit.class);
                if (islogin) {
                    // For a logged-in user the share link carries the stored "acount" as its code;
                    // the default of "" yields a link ending in "code=". The remaining extras set
                    // the share type, summary text and title for share_edit.
                    shareIntent.putExtra("url_message", "http://app.fundapp.example/index.aspx?code="
                            + sp.getString("acount", ""));

                } else
                    shareIntent.putExtra("url_message", "http://app.fundapp.example/index.aspx");
                shareIntent.putExtra("Type", "ds_recom");
                shareIntent.putExtra("url_Sum", "云帆基金移动终端是一款很实用的基金投资顾问软件，马上安装试用吧;");
                shareIntent.putExtra("url_Title", "云帆基金移动终端下载地址");
                startActivity(shareIntent);
                break;
            case R.id.uppassword:
                Intent passwordIntent = new Intent(this, PublicWebView.class);
                // The password and profile entries both open PublicWebView with the id from
                // Tools.getencryptId. They put it under different extra keys, "jmuserid" here and
                // "upzl" below, and pass name 107 or 108.
                passwordIntent.putExtra("jmuserid", Tools.getencryptId(this));
                passwordIntent.putExtra("name", 107);
                passwordIntent.putExtra("haveinterface", true);
                startActivity(passwordIntent);
                break;
            case R.id.upzl:
                Intent profileIntent = new Intent(this, PublicWebView.class);
                profileIntent.putExtra("upzl", Tools.getencryptId(this));
                profileIntent.putExtra("name", 108);
                profileIntent.putExtra("haveinterface", true);

                startActivity(profileIntent);
                break;
            case R.id.exit:
                // Logout asks for confirmation first; the cancel button only dismisses the dialog.
                if (islogin) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("您确定要退出本次登录吗？");
                    builder.setTitle("提示");
                    builder.setPositiveButton("确定",
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();

                                    // The activity held by MyApplication, if any, is finished
                                    // before LoginedMain is started.
                                    Activity activity = ((MyApplication) getApplication())
                                            .getActivity();

                                    if (activity != null) {
                                        activity.finish();
                                    }

                                    Intent intent = new Intent(
                                            AboutSoftware.this, LoginedMain.class);
                                    // The login entries are overwritten with "" rather than
                                    // removed, and "notice" and "acount" are kept. commit writes
                                    // them synchronously, so they are stored before LoginedMain
                                    // starts.
                                    SharedPreferences.Editor edit = sp.edit();
                                    edit.putString("id", "");
                                    edit.putString("tempbankName", "");
                                    edit.putString("encryptId", "");
                                    edit.putString("tempid", "");
                                    edit.putString("Account_Id", "");
                                    edit.putString("GameUserName", "");
                                    edit.putString("GameUrl", "");

                                    edit.commit();
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.in,
                                            R.anim.out);
                                    // A "Loginmainfinish" broadcast goes to any receivers
                                    // registered for that action, and then this screen finishes
                                    // itself.
                                    Intent finishBroadcast = new Intent();
                                    finishBroadcast.setAction("Loginmainfinish");
                                    sendBroadcast(finishBroadcast);
                                    finish();
                                }
                            });
                    builder.setNegativeButton("取消",
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                } else {
                    Toast.makeText(this, "您没有登录", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    public void back(View v) {
        // 界面返回
        finish();
        overridePendingTransition(R.anim.in, R.anim.out);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed for every action. Only the first ACTION_DOWN with repeat count 0 calls
        // back, so a held key or the ACTION_UP does not finish twice or reach the superclass
        // handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                back(null);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
