/*
 * Tab container for one fund: four tabs each host an activity, and a radio group switches between
 * them by tag. Three of the tab activities receive the fund code fjysdm taken from the launching
 * intent, and the title shows the FNAME extra.
 */
package com.dorbenia.app.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorbenia.app.R;

public class SingleFundTab extends TabActivity implements RadioGroup.OnCheckedChangeListener{
    private RadioGroup mainTab;
    private TabHost tabhost;
    private Intent performanceanalysis,fundmanager,more,investmentreview;
    private String fjysdm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fund_tab);
        fjysdm=getIntent().getStringExtra("fjysdm");
        mainTab = (RadioGroup) findViewById(R.id.main_tab);
        mainTab.setOnCheckedChangeListener(this);
        tabhost = getTabHost();
        performanceanalysis = new Intent(this,PerformanceAnalysis.class);
        performanceanalysis.putExtra("fjysdm",fjysdm);
        // The tab is added first, so it is the one shown when the screen opens.
        tabhost.addTab(tabhost.newTabSpec("performanceanalysis").setIndicator("业绩分析", getResources().getDrawable(R.drawable.star)).setContent(performanceanalysis));
        TextView title=(TextView)findViewById(R.id.title);
        title.setText(getIntent().getStringExtra("FNAME"));
        investmentreview = new Intent(this,InvestmentReview.class);
        investmentreview.putExtra("fjysdm",fjysdm);
        tabhost.addTab(tabhost.newTabSpec("investmentreview").setIndicator("投资点评", getResources().getDrawable(R.drawable.star)).setContent(investmentreview));
        fundmanager = new Intent(this,FundManager.class);
        fundmanager.putExtra("fjysdm",fjysdm);
        tabhost.addTab(tabhost.newTabSpec("fundmanager").setIndicator("基金经理", getResources().getDrawable(R.drawable.star)).setContent(fundmanager));
        // This tab gets no fund code, unlike the other three.
        more = new Intent(this,MoreActivity.class);
        tabhost.addTab(tabhost.newTabSpec("more").setIndicator("更多", getResources().getDrawable(R.drawable.star)).setContent(more));
    }
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each radio id maps to a tag used in addTab, and the strings must match exactly; an id
        // not listed leaves the current tab unchanged.
        switch(checkedId){
            case R.id.radio_button1:
                tabhost.setCurrentTabByTag("performanceanalysis");
                break;
            case R.id.radio_button2:
                tabhost.setCurrentTabByTag("investmentreview");
                break;
            case R.id.radio_button3:
                tabhost.setCurrentTabByTag("fundmanager");
                break;
            case R.id.radio_button4:
                tabhost.setCurrentTabByTag("more");
                break;
        }
    }
    public void back(View v){
        finish();
    }
}
