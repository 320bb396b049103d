/*
 * Builds a full-width popup menu from the popwindow layout. It reveals only the entries whose
 * codes appear in type and sends every entry's click to the caller's listener. The constructor
 * inflates the view, shows the selected entries and their dividers, wires the listeners, and then
 * sets size, focus and a translucent background. A touch release reaching the menu view closes the
 * popup.
 */
package com.dorbenia.app.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorbenia.app.R;

public class MyPopWindow extends PopupWindow {

    private View mMenuView;
    private ImageView line1,line2,line3,line4,line5;
    private TextView refresh,about,share,e_mail,recom,home;

    /**
     * type holds entry codes 1 to 6. Other values are ignored and duplicates are harmless.
     * Visibility is only ever set to VISIBLE, so entries that are not listed keep the visibility
     * the layout gives them.
     */
    public MyPopWindow(Activity context, View.OnClickListener itemsOnClick , int type[]) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        //动态绑定popwindow布局
        mMenuView = inflater.inflate(R.layout.popwindow, null);
        //动态绑定各个控件
        home = (TextView) mMenuView.findViewById(R.id.home);
        refresh = (TextView) mMenuView.findViewById(R.id.refresh);
        about = (TextView) mMenuView.findViewById(R.id.about);
        share = (TextView) mMenuView.findViewById(R.id.share);
        recom = (TextView) mMenuView.findViewById(R.id.recommended);
        e_mail = (TextView)mMenuView.findViewById(R.id.e_mail);
        line1 = (ImageView)mMenuView.findViewById(R.id.line1);
        line2 = (ImageView)mMenuView.findViewById(R.id.line2);
        line3 = (ImageView)mMenuView.findViewById(R.id.line3);
        line4 = (ImageView)mMenuView.findViewById(R.id.line4);
        line5 = (ImageView)mMenuView.findViewById(R.id.line5);
        //动态显示popwindow中的内容，或控制控件的显示与隐藏
        for(int i = 0;i<type.length;i++){
            switch(type[i]){
                case 1:
                    home.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    refresh.setVisibility(View.VISIBLE);
                    line1.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    share.setVisibility(View.VISIBLE);
                    line2.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    recom.setVisibility(View.VISIBLE);
                    line3.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    about.setVisibility(View.VISIBLE);
                    line4.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    e_mail.setVisibility(View.VISIBLE);
                    line5.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
        //为控件分别设置监听器

        home.setOnClickListener(itemsOnClick);
        refresh.setOnClickListener(itemsOnClick);
        about.setOnClickListener(itemsOnClick);
        share.setOnClickListener(itemsOnClick);
        recom.setOnClickListener(itemsOnClick);
        e_mail.setOnClickListener(itemsOnClick);

        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x20000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //触摸抬起时关闭弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true consumes every touch that reaches the menu view. Entries that
                // take the touch themselves get their clicks first; only a release on the rest of
                // the view dismisses the popup.
                if(event.getAction()== MotionEvent.ACTION_UP){
                    dismiss();
                }
                return true;
            }
        });

    }
}
