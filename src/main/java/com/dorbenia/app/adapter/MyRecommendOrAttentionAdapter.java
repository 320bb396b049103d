/*
 * Binds a list of fund JSON objects to othertab_item rows for a ListView, in one of two modes
 * fixed by the constructor flag. getView reuses recycled rows through a ViewHolder kept as the
 * view tag, reads each field with getString and formats it by mode. Recommend mode shows
 * percentages as received and shows the gz and tj icons, while the other mode scales fractions by
 * 100 and hides both icons. Both modes colour percentages green when isNegativeOrEmpty holds and
 * red otherwise.
 */
package com.dorbenia.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbenia.app.R;
import com.dorbenia.app.util.Tools;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

public class MyRecommendOrAttentionAdapter extends BaseAdapter {
    LayoutInflater inflater;

    /**
     * Held by reference from the constructor, so the caller's list is the one getCount and getView
     * read.
     */
    ArrayList<JSONObject> fund_list;
    /**
     * Used only outside recommend mode: a fraction "0.0523" times 100 formats as "5.23".
     */
    DecimalFormat df2 = new DecimalFormat("0.00");

    /**
     * Fixed at construction; it picks which keys getView reads (TjTime or date1, f_0002 or F_0002)
     * and how they are formatted.
     */
    boolean isrecomme;
    /**
     * Placeholder from R.string.notdata, shown for empty percentages in recommend mode only; the
     * other mode shows "--" instead.
     */
    private String nodata;

    public MyRecommendOrAttentionAdapter(Context context,
                                         ArrayList<JSONObject> fund_list, boolean isrecomme) {
        this.fund_list = fund_list;
        inflater = LayoutInflater.from(context);
        this.isrecomme = isrecomme;
        nodata = context.getResources().getString(R.string.notdata);
    }

    @Override
    public int getCount()

    {
        return fund_list.size();

    }

    @Override
    public Object getItem(int position) {
        return fund_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the fund.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Rows are inflated and searched with findViewById once; recycled rows get their cached
        // views back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.othertab_item, null);
            viewHolder.f_name = (TextView) convertView.findViewById(R.id.f_name);
            viewHolder.f_jysdm = (TextView) convertView.findViewById(R.id.f_jysdm);
            viewHolder.F_0003 = (TextView) convertView.findViewById(R.id.F_0003);
            viewHolder.f_date = (TextView) convertView.findViewById(R.id.f_date);
            viewHolder.TjTime = (TextView) convertView.findViewById(R.id.TjTime);
            viewHolder.f_0002 = (TextView) convertView.findViewById(R.id.f_0002);
            viewHolder.syl = (TextView) convertView.findViewById(R.id.syl);
            viewHolder.message = (TextView) convertView.findViewById(R.id.message);
            viewHolder.gz = (ImageView) convertView.findViewById(R.id.gz);
            viewHolder.tj = (ImageView) convertView.findViewById(R.id.tj);
            viewHolder.ly = (LinearLayout) convertView.findViewById(R.id.one);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        JSONObject fund = fund_list.get(position);

        // getString throws when a key is missing, so binding stops at the first such key and the
        // catch below only prints it; the row is still returned.
        try {
            viewHolder.f_date.setText(Tools.formatDate(fund.getString("f_date")));
            // An empty F_0003 shows "--", otherwise its first six characters: "12.345678" shows
            // "12.345". Text shorter than six characters throws, and the catch absorbs it.
            viewHolder.F_0003.setText("".equals(fund.getString("F_0003")) ? "--" : fund.getString("F_0003").substring(0, 6));
            viewHolder.f_name.setText(fund.getString("f_name"));
            viewHolder.f_jysdm.setText(fund.getString("f_jysdm"));
            // Visibility is set in both branches because a recycled row may carry the badge state
            // of another fund.
            if ("0".equals(fund.getString("counts"))) {
                viewHolder.message.setVisibility(View.GONE);
            } else {
                viewHolder.message.setVisibility(View.VISIBLE);
                viewHolder.message.setText(fund.getString("counts"));
            }
            if (isrecomme) {
                viewHolder.TjTime.setText(Tools.formatDate(fund.getString("TjTime")));
                // Values are appended with "%" unchanged: "3.2" shows "3.2%".
                viewHolder.f_0002.setText("".equals(fund.getString("f_0002")) ? nodata : fund.getString("f_0002") + "%");
                viewHolder.syl.setText("".equals(fund.getString("syl")) ? nodata : fund.getString("syl") + "%");
                // Empty values get green, the same colour isNegativeOrEmpty gives for empty text.
                if ("".equals(fund.getString("f_0002"))) {
                    viewHolder.f_0002.setTextColor(Color.rgb(65, 159, 85));
                } else {
                    viewHolder.f_0002.setTextColor(isNegativeOrEmpty(fund.getString("f_0002")) ? Color.rgb(65, 159, 85) : Color.rgb(255, 85, 85));
                }
                if ("".equals(fund.getString("syl"))) {
                    viewHolder.syl.setTextColor(Color.rgb(65, 159, 85));
                } else {
                    viewHolder.syl.setTextColor(isNegativeOrEmpty(fund.getString("syl")) ? Color.rgb(65, 159, 85) : Color.rgb(255, 85, 85));
                }
                // A "0" flag hides the icon and any other value shows it; both branches are needed
                // for recycled rows.
                if ("0".equals(fund.getString("gz"))) {
                    viewHolder.gz.setVisibility(View.GONE);
                } else {
                    viewHolder.gz.setVisibility(View.VISIBLE);
                }
                if ("0".equals(fund.getString("tj"))) {
                    viewHolder.tj.setVisibility(View.GONE);
                } else {
                    viewHolder.tj.setVisibility(View.VISIBLE);

                }
            } else {
                // This mode takes the date from date1 and reads the upper-case F_0002 key.
                viewHolder.TjTime.setText(Tools.formatDate(fund.getString("date1")));
                // Values are fractions scaled to percent, e.g. "-0.0123" gives "-1.23%"; text that
                // is not a number throws NumberFormatException into the catch below.
                viewHolder.f_0002.setText("".equals(fund.getString("F_0002")) ? "--" : df2.format(Double.valueOf(fund.getString("F_0002")) * 100) + "%");
                viewHolder.syl.setText("".equals(fund.getString("syl")) ? "--" : df2.format(Double.valueOf(fund.getString("syl")) * 100) + "%");
                // Colour is tested on the raw string, so an empty value is green while its text
                // shows "--".
                viewHolder.f_0002.setTextColor(isNegativeOrEmpty(fund.getString("F_0002")) ? Color.rgb(65, 159, 85) : Color.rgb(255, 85, 85));
                viewHolder.syl.setTextColor(isNegativeOrEmpty(fund.getString("syl")) ? Color.rgb(65, 159, 85) : Color.rgb(255, 85, 85));
                // Both icons are always hidden in this mode, which also clears any left on a
                // recycled row.
                viewHolder.tj.setVisibility(View.GONE);
                viewHolder.gz.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Caches one row's views so getView can rebind without searching the layout again.
     */
    class ViewHolder {
        private TextView f_name;

        private TextView f_jysdm;

        private TextView F_0003;

        private TextView f_date; // 日期

        private TextView TjTime;

        private TextView f_0002;

        private TextView syl;

        private TextView message;

        private ImageView gz;

        private ImageView tj;

        private LinearLayout ly;
    }

    // 负值或空值返回 true
    public boolean isNegativeOrEmpty(String data) {
        // Tests text, not numeric value: any hyphen counts, so "-0.00" gives true and "0.00"
        // false.
        return data.contains("-") || data.isEmpty();
    }
}
