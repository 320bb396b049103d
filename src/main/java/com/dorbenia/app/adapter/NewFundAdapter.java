/*
 * Binds a list of Newfund objects to new_fund_item rows, picking a rating icon from f_tjxj. When
 * built with a ListView and a callback, getView asks for the next page as the row just below the
 * last visible one is built. onDateChange swaps in a new list and makes the ListView rebuild its
 * rows.
 */
package com.dorbenia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbenia.app.R;
import com.dorbenia.app.bean.Newfund;
import com.dorbenia.app.util.ScrollToLastCallBack;

import java.util.ArrayList;

public class NewFundAdapter extends BaseAdapter {

    LayoutInflater inflater;
    /**
     * Set together with listView by the four-argument constructor; getView only calls it when
     * listView is non-null.
     */
    private ScrollToLastCallBack mScrollToLastCallBack = null;
    private ArrayList<Newfund> new_fund_list;
    /**
     * Queried inside getView for its last visible position to decide whether to ask for more rows.
     */
    private ListView listView;

    /**
     * listView and the callback stay null here, so getView never calls back.
     */
    public NewFundAdapter(Context context, ArrayList<Newfund> new_fund_list) {
        this.new_fund_list = new_fund_list;
        inflater = LayoutInflater.from(context);
    }

    public NewFundAdapter(Context context, ArrayList<Newfund> new_fund_list, ListView listView, ScrollToLastCallBack callBack) {
        this.new_fund_list = new_fund_list;
        inflater = LayoutInflater.from(context);
        this.listView = listView;
        mScrollToLastCallBack = callBack;
    }

    /**
     * Replaces the list reference as given, then notifyDataSetChanged makes the ListView requery
     * getCount and getView.
     */
    public void onDateChange(ArrayList<Newfund> data) {
        this.new_fund_list = data;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount()

    {
        return new_fund_list.size();

    }

    @Override
    public Object getItem(int position) {
        return new_fund_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflated once per new row; recycled rows reuse the ViewHolder stored as the tag.
            convertView = inflater.inflate(R.layout.new_fund_item, null);
            viewHolder = new ViewHolder();
            viewHolder.f_name = (TextView) convertView.findViewById(R.id.f_name);
            viewHolder.f_jysdm = (TextView) convertView.findViewById(R.id.f_jysdm);
            viewHolder.f_bank = (TextView) convertView.findViewById(R.id.f_bank);
            viewHolder.f_mana = (TextView) convertView.findViewById(R.id.f_mana);
            viewHolder.f_startdate = (TextView) convertView.findViewById(R.id.f_startdate);
            viewHolder.f_enddate = (TextView) convertView.findViewById(R.id.f_enddate);
            viewHolder.strong_degree = (ImageView) convertView.findViewById(R.id.strong_degree);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Newfund nfund = new_fund_list.get(position);
        viewHolder.f_name.setText(nfund.f_name);
        viewHolder.f_jysdm.setText(nfund.f_jysdm);
        // The bank is trimmed and wrapped in brackets: " ABC " shows "(ABC)".
        viewHolder.f_bank.setText("(" + nfund.f_bank.trim() + ")");
        viewHolder.f_mana.setText(nfund.f_mana);
        viewHolder.f_startdate.setText(nfund.f_startdate);
        viewHolder.f_enddate.setText(nfund.f_enddate);
        // Ratings 1 to 5 each map to their own icon resource.
        switch (nfund.f_tjxj) {
            case 1:
                viewHolder.strong_degree.setImageResource(R.mipmap.one);
                break;
            case 2:
                viewHolder.strong_degree.setImageResource(R.mipmap.two);
                break;
            case 3:
                viewHolder.strong_degree.setImageResource(R.mipmap.third);
                break;
            case 4:
                viewHolder.strong_degree.setImageResource(R.mipmap.four);
                break;
            case 5:
                viewHolder.strong_degree.setImageResource(R.mipmap.five);
                break;
        }
        // 滚动接近列表末尾时通知加载更多
        if (listView != null) {
            int lastPosition = listView.getLastVisiblePosition();
            // Fires only when the last visible position is exactly count minus 2, for example 8 of 10.
            // The last clause always holds. Only the row being built below the last visible one (list
            // positions count the header) fires, so rows drawn above it while the list scrolls back
            // do not ask for the page again.
            if (lastPosition > getCount() - 3 && lastPosition < (getCount() - 1) && lastPosition <= getCount()
                    && position == lastPosition) {
                // getView can run more than once for the same position, so the callback may see
                // the same position repeatedly.
                mScrollToLastCallBack.onScrollToLast(position);
            }
        }
        return convertView;
    }

    /**
     * Caches one row's views so recycled rows skip findViewById.
     */
    public class ViewHolder {
        TextView f_name;
        TextView f_jysdm;
        TextView f_bank;
        TextView f_mana;
        TextView f_startdate;
        TextView f_enddate;
        ImageView strong_degree;
    }

}
