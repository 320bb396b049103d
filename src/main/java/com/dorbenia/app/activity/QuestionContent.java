/*
 * Collects a question from the user together with an investment-style choice, and sends it after
 * confirmation. onCreate resolves the user id from preferences and reads the question type from
 * the intent. For type "1" it hides the info block and may prefill the text from fund name and
 * code extras. ask checks the text, asks for confirmation, then sends a GET with the parameters. A
 * reply body of exactly "1" either opens the web view screen or returns RESULT_OK, and the screen
 * then closes.
 */
package com.dorbenia.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.dorbenia.app.R;
import com.dorbenia.app.webview.MenuWebView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**专家问答**/
public class QuestionContent extends Activity{
    private EditText content;
    private SharedPreferences sp;
    /**
     * Comes from the preference key "id", or "tempid" when that is empty; it stays empty if
     * neither is stored.
     */
    private String userid;
    private LinearLayout info;
    private String Question_Type;
    private String Pub_Jysdm,Pub_FName;
    private ArrayAdapter<String> adapter;
    private Spinner tzfg;
    private String ss;
    private static final String SHAREDPREFERENCES_NAME = "my_pref";
    /**
     * Stays "3" until the spinner reports a selection; spinner positions 0 to 2 map to "1" to "3".
     */
    private String tzstyle="3";
    String[] fg = new String[] {"稳健","保守","激进"};
    /**
     * True only when the text was prefilled from both fund extras; it decides where a successful
     * submit leads.
     */
    boolean isbaseto=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_content);
        content = (EditText) findViewById(R.id.content);
        info = (LinearLayout) findViewById(R.id.info);
        sp = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
        userid = sp.getString("id", "");
        if("".equals(userid)){
            userid = sp.getString("tempid", "");
        }
        Question_Type = getIntent().getStringExtra("questypeid");
        ((TextView) findViewById(R.id.title)).setText("专家健诊");

        tzfg = (Spinner) findViewById(R.id.tzfg);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, fg);
        tzfg.setAdapter(adapter);
        tzfg.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // Position 0 ("稳健") gives "1"; position 2 ("激进") gives "3".
                tzstyle = (position + 1) + "";
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Only type "1" hides the info block and tries a prefill.
        if("1".equals(Question_Type)){
            info.setVisibility(View.GONE);
            Pub_Jysdm = getIntent().getStringExtra("Pub_Jysdm");
            Pub_FName = getIntent().getStringExtra("Pub_FName");
            // Both extras are required. With only one, the text is cleared and isbaseto stays
            // false.
            if(Pub_FName!=null&&Pub_Jysdm!=null){
                content.setText("专家您好，我想咨询一下" +Pub_FName+"("+ Pub_Jysdm+ ")该如何操作。");
                isbaseto=true;
            }else{
                content.setText("");
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "提问界面");
    }
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this,"提问界面");
    }
    public void ask(View v){
        final String question = content.getText().toString().trim();
        // The trimmed text must be non-empty; otherwise only a toast is shown and nothing is sent.
        if(question.isEmpty()){
            Toast.makeText(this, "请填写问题内容", Toast.LENGTH_SHORT).show();
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("确认提交该问题？");
            builder.setTitle("提示");
            builder.setPositiveButton("提交", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The network call starts only after the user confirms in the dialog.
                    AsyncHttpClient client  = new AsyncHttpClient();
                    String url = "http://wap2.fundsite.example/WebService/Ashx/Send_Question.ashx";
                    RequestParams params = new RequestParams();
                    params.put("UserId", String.valueOf(userid));
                    // The key is spelled "Questrion" as written here; renaming it changes the
                    // parameter name the request carries.
                    params.put("Questrion", question);
                    params.put("Question_Type", String.valueOf(Question_Type));
                    params.put("tzstyle", String.valueOf(tzstyle));
                    // Logs the full query string at error level.
                    Log.e("OK", url + "?" + params.toString());
                    client.get(url, params, new AsyncHttpResponseHandler(){
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                            // The body is decoded with the platform default charset and compared
                            // to "1" exactly, so any other body, including one with surrounding
                            // whitespace, counts as failure.
                            String re = new String(bytes);
                            if("1".equals(re)){
                                // A prefilled question goes on to the web view screen with type 12
                                // and the user id; any other question hands RESULT_OK back to the
                                // caller. Both paths then finish this screen.
                                if(isbaseto){
                                    Intent intent=new Intent(QuestionContent.this,MenuWebView.class);
                                    intent.putExtra("type", 12);
                                    intent.putExtra("interface", true);
                                    intent.putExtra("userid", userid);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.in, R.anim.out);
                                }else{
                                    setResult(RESULT_OK);
                                }
                                finish();

                            }else{
                                Toast.makeText(QuestionContent.this, "网络异常或提交失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {

                        }
                    });
                }
            });
            builder.setNegativeButton("取消" , new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }
    /**
     * Finishes without setting a result, so the caller receives RESULT_CANCELED.
     */
    public void back(View v){
        finish();
    }
}
