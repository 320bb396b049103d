/*
 * Builds a full-screen popup from the select_detial layout with fund detail, user detail and
 * cancel entries. All three send their clicks to the caller's listener, and the window gets focus
 * and a translucent background.
 */
package com.dorbenia.app.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorbenia.app.R;

public class SelectDetailPoP extends PopupWindow {

    private View mMenuView;
    private TextView cancel;
    private LinearLayout fund_detail,user_detail;

    /**
     * Unlike MyPopWindow, it has no release-to-dismiss handler, so closing it depends on the
     * caller's listener or on the window itself.
     */
    public SelectDetailPoP(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        //动态绑定popwindow布局
        mMenuView = inflater.inflate(R.layout.select_detial, null);
        //初始化控件
        fund_detail = (LinearLayout) mMenuView.findViewById(R.id.fund_detail);
        user_detail = (LinearLayout) mMenuView.findViewById(R.id.user_detail);
        cancel = (TextView) mMenuView.findViewById(R.id.cancel);
        //为控件分别设置监听器
        fund_detail.setOnClickListener(itemsOnClick);
        user_detail.setOnClickListener(itemsOnClick);
        cancel.setOnClickListener(itemsOnClick);
        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x20000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
    }
}
