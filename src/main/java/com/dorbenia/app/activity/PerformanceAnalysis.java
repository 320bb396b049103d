/*
 * Shows one fund's performance figures. onCreate reads the fjysdm extra, binds the text views and
 * starts an asynchronous request. The request's JSON reply fills those views and sets score from
 * field F_0006. Only after score is known does the success callback start progressThread, which
 * steps progress upward every 30 ms and pushes each step into the round progress bar while the
 * step is no larger than score. scoreColor and the score/20 icon switch both read that same score,
 * so it must be set before either runs.
 */
package com.dorbenia.app.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.dorbenia.app.R;
import com.dorbenia.app.util.Tools;
import com.dorbenia.app.view.RoundProgressBar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.DecimalFormat;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceAnalysis extends Activity {
    /**
     * Rounded value of F_0006 from the first data row. It stays 0 if the request fails or parsing
     * throws before it is set, and then the animation never advances the bar.
     */
    private  int score = 0;
    private JSONArray dataJsonArray;
    private RoundProgressBar scoreView;
    /**
     * Animation counter written only by progressThread. The loop tests progress<=100 before
     * incrementing, so it ends at 101 after 101 steps of 30 ms, about three seconds.
     */
    private int progress = 0;
    private Thread progressThread;
    private String fjysdm;
    private TextView F_NAME,F_TYPE1,F_JJFG,F_JYSDM,f_date,rzd,f_nhsy,ljzd,ljfh,f_yjdz,f_cap,F_SGZT,f_ynks,F_TGJG,F_MANA,
            f_tlks,jyy,jyj,jbn,ljsy,tlxjyy,tlxjyj,tlxjbn,tlxsyl,jyypm,jyjpm,jbnpm,f_0003;
    /**
     * Four decimal places, used for f_0003; for example 1.23456 becomes 1.2346.
     */
    DecimalFormat df1 = new DecimalFormat("0.0000");
    /**
     * One decimal place, used for ljzd after scaling by 100; for example 0.1234 gives 12.34, shown
     * as 12.3%.
     */
    DecimalFormat df2 = new DecimalFormat("0.0");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.performance_analysis);
        fjysdm = getIntent().getStringExtra("fjysdm");
        scoreView = (RoundProgressBar)findViewById(R.id.code);

        // Views are bound before getData because the response handler writes straight into them.
        initView();
        getData();
        setData();
        // The thread is created here but started only from the success callback, once score is
        // known; a failed request leaves it unstarted.
        progressThread = new Thread(new Runnable() {
            public void run() {
                for (;progress<=100;) {
                    progress++;
                    //大于当前得分不再进行
                    if (progress <= score) {
                        // Colour bands by current step: below 30 green, 30 to 59 blue, 60 to 100
                        // red. For example, with score 45 the ring turns blue at step 30 and stops
                        // advancing at 45.
                        if (progress >= 0 && progress < 30) {
                            scoreView.setCricleProgressColor(0xff00ff00);
                        } else if (progress >= 30 && progress < 60) {
                            scoreView.setCricleProgressColor(0xff0000ff);
                        } else if (progress >= 60 && progress <= 100) {
                            scoreView.setCricleProgressColor(0xffff0000);
                        }
                        scoreView.setProgress(progress);
                    }
                    // The sleep runs on every pass, including steps above score, so the loop
                    // always takes about three seconds whatever the score.
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts a timed page view in the stats service; onPause ends it with the same page name,
        // so the two strings must match.
        StatService.onPageStart(this, "业绩分析");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "业绩分析");
    }
    private void setData() {

    }

    private void initView() {
        F_NAME = (TextView) findViewById(R.id.F_NAME);
        F_TYPE1 = (TextView) findViewById(R.id.F_TYPE1);
        F_JJFG= (TextView) findViewById(R.id.F_JJFG);
        F_JYSDM = (TextView) findViewById(R.id.F_JYSDM);
        f_date = (TextView) findViewById(R.id.f_date);
        rzd = (TextView) findViewById(R.id.rzd);
        f_nhsy = (TextView) findViewById(R.id.f_nhsy);
        ljzd = (TextView) findViewById(R.id.ljzd);
        ljfh = (TextView) findViewById(R.id.ljfh);
        f_yjdz = (TextView) findViewById(R.id.f_yjdz);
        f_cap = (TextView) findViewById(R.id.f_cap);
        F_SGZT = (TextView) findViewById(R.id.F_SGZT);
        f_ynks = (TextView) findViewById(R.id.f_ynks);
        F_TGJG = (TextView) findViewById(R.id.F_TGJG);
        F_MANA = (TextView) findViewById(R.id.F_MANA);
        f_tlks = (TextView) findViewById(R.id.f_tlks);
        jyy = (TextView) findViewById(R.id.jyy);
        jyj = (TextView) findViewById(R.id.jyj);
        jbn = (TextView) findViewById(R.id.jbn);
        ljsy = (TextView) findViewById(R.id.ljsy);
        tlxjyy = (TextView) findViewById(R.id.tlxjyy);
        tlxjyj = (TextView) findViewById(R.id.tlxjyj);
        tlxjbn = (TextView) findViewById(R.id.tlxjbn);
        tlxsyl = (TextView) findViewById(R.id.tlxsyl);
        jyypm = (TextView) findViewById(R.id.jyypm);
        jyjpm = (TextView) findViewById(R.id.jyjpm);
        jbnpm = (TextView) findViewById(R.id.jbnpm);
        f_0003 = (TextView) findViewById(R.id.f_0003);
    }

    /**
     * Requests the details for fjysdm with fixed type and user parameters. The handler runs when
     * the reply arrives, after onCreate has returned.
     */
    private void getData() {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://wap2.fundsite.example/WebService/JsonData/FundDetails.aspx?f_jysdm="+fjysdm+"&f_type=1&user_id=0";
        client.get(url,new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // A missing "data" array falls to the outer catch and leaves every view
                    // unfilled.
                    dataJsonArray = response.getJSONArray("data");
                    try {
                        // Only the first row is read. An empty array, or a missing or non-numeric
                        // field, stops filling at that point and leaves the later views unset.
                        JSONObject data = (JSONObject)dataJsonArray.get(0);
                        // For example, "72.6" rounds to 73.
                        score = Math.round(Float.valueOf(data.getString("F_0006")));
                        progressThread.start();
                        F_NAME.setText(data.getString("F_NAME"));
                        // The ring colour comes from the score/25 bands in scoreColor, separate
                        // from the per-step colours the animation thread sets.
                        scoreView.modifyColor(scoreColor());
                        Drawable left = null;
                        // Picks the face icon in steps of 20. Score 73 gives 73/20 = 3 and the
                        // smile image. Score 100 gives 5, which matches no case, so left stays
                        // null and no icon is shown.
                        switch (score/20){
                            case 0:
                                left = getResources().getDrawable(R.mipmap.cry);
                                break;
                            case 1:
                                left = getResources().getDrawable(R.mipmap.bad);
                                break;
                            case 2:
                                left = getResources().getDrawable(R.mipmap.usual);
                                break;
                            case 3:
                                left = getResources().getDrawable(R.mipmap.smile);
                                break;
                            case 4:
                                left = getResources().getDrawable(R.mipmap.big_smile);
                                break;
                        }
                        if (left != null) {
                            // A compound drawable is drawn only within its bounds, so they are set
                            // to its minimum size before it is attached.
                            left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
                        }
                        F_NAME.setCompoundDrawables(null, null, left, null);
                        F_TYPE1.setText(data.getString("F_TYPE1"));
                        F_JJFG.setText(data.getString("F_JJFG"));
                        F_JYSDM.setText(data.getString("F_JYSDM"));
                        f_date.setText(Tools.formatDate(data.getString("f_date")));
                        rzd.setText(data.getString("rzd")+"%");
                        f_nhsy.setText(data.getString("f_nhsy")+"%");
                        // ljzd arrives as a fraction and is shown as a percentage with one
                        // decimal; the other percent fields are shown as sent, with % appended.
                        ljzd.setText(df2.format(Double.valueOf(data.getString("ljzd"))*100)+"%");
                        ljfh.setText(data.getString("ljfh"));
                        f_yjdz.setText(data.getString("f_yjdz")+"%");
                        f_cap.setText(data.getString("f_cap")+"亿");
                        F_SGZT.setText(data.getString("F_SGZT"));
                        f_ynks.setText(data.getString("f_ynks")+"%");
                        F_TGJG.setText(data.getString("F_TGJG"));
                        F_MANA.setText(data.getString("F_MANA"));
                        f_tlks.setText(data.getString("f_tlks")+"%");
                        jyy.setText(data.getString("jyy")+"%");
                        jyj.setText(data.getString("jyj")+"%");
                        jbn.setText(data.getString("jbn")+"%");
                        ljsy.setText(data.getString("ljsy")+"%");
                        tlxjyy.setText(data.getString("tlxjyy")+"%");
                        tlxjyj.setText(data.getString("tlxjyj")+"%");
                        tlxjbn.setText(data.getString("tlxjbn")+"%");
                        tlxsyl.setText(data.getString("tlxsyl")+"%");
                        jyypm.setText(data.getString("jyypm"));
                        jyjpm.setText(data.getString("jyjpm"));
                        jbnpm.setText(data.getString("jbnpm"));
                        // Parsed as a number and shown with four decimals; a non-numeric value
                        // throws NumberFormatException into the inner catch.
                        f_0003.setText(df1.format(Double.valueOf(data.getString("f_0003"))));
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Shows a short network-failure toast; the views stay empty and the animation
                // never starts.
                Toast.makeText(PerformanceAnalysis.this, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //根据分数显示圆环颜色
    public int scoreColor(){
        // Bands of 25. Scores 0 to 24 keep the default green, 25 to 49 give blue, 50 to 74 grey,
        // and 75 to 124 red. Score 73 gives 73/25 = 2, so grey. Any quotient outside 0 to 4 keeps
        // green.
        int newcolor =Color.rgb(65,159,85);//默认绿色
        switch (score/25){
            case 0:
                break;
            case 1:
                newcolor = 0xff0000ff;
                break;
            case 2:
                newcolor = 0xff888888;
                break;
            case 3:
            case 4:
                newcolor = 0xffff0000;
                break;
        }
        return newcolor;
    }
}
