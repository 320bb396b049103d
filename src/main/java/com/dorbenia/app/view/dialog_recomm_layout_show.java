package com.dorbenia.app.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorbenia.app.R;

/**
 * 显示管理人的推荐
 *
 */
public class dialog_recomm_layout_show extends Activity {
    private TextView textView;
    private EditText editText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_recommend_layout);

        editText = (EditText)findViewById(R.id.dialog_recommend_editText);
        textView = (TextView)findViewById(R.id.dialog_recommend_layout_tv_exit);

        /*显示推荐详情信息*/
        Intent intent = getIntent();
        // The key matches the extra set in Dorbenia_App_Ds_Recommend. If it is absent, rec is null
        // and the field shows empty.
        String rec = intent.getStringExtra("recommend");
        editText.setText(rec);


        //退出事件
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  finish();
            }
        });
    }
}
