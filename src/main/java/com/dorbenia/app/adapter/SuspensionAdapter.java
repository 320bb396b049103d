/*
 * Drives an account-management list whose row count is set from outside rather than taken from the
 * account list. With size 3 the rows are a pie-chart summary of the num counts, then a header
 * whose two text views are handed to the hosting AccountManage activity, then rows holding a
 * nested MyListView; with any other size the summary row is dropped and the header comes first.
 * Each nested list gets a myadapter over all accounts, whose swipe rows open a detail screen, an
 * edit web page or a confirmed delete request. A server reply of OK to a delete makes the activity
 * reload its account data. The context is cast to both Activity and AccountManage, so it has to be
 * that activity.
 */
package com.dorbenia.app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbenia.app.R;
import com.dorbenia.app.activity.AccountManage;
import com.dorbenia.app.activity.CustomerFundDetails;
import com.dorbenia.app.bean.Account;
import com.dorbenia.app.util.Tools;
import com.dorbenia.app.util_relistview.MyListView;
import com.dorbenia.app.view.ZSwipeItem;
import com.dorbenia.app.webview.PublicWebView;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

public class SuspensionAdapter extends BaseAdapter {
    /**
     * Summary counts read only by the size-3 summary row: index 0 shows as a bare number, indexes
     * 1 to 3 show with a 人 suffix and feed the three pie slices, so it needs at least four
     * elements.
     */
    private  int[] num;
    /**
     * Row count of the outer list, returned by getCount regardless of accounts.size(); it also
     * picks the layout set getView uses (exactly 3 versus anything else).
     */
    private  int size;
    private Context mContext;
    /**
     * Shared by the outer adapter and every nested myadapter; each nested list shows all of it.
     */
    private ArrayList<Account> accounts;

    public SuspensionAdapter(Context context, ArrayList<Account> accounts,int[] num,int size) {
        this.mContext = context;
        this.accounts = accounts;
        this.num=num;
        this.size=size;
    }
    /**
     * Replaces the counts; they are read again when the summary row is next bound.
     */
    public void setnum(int[] num){
            this.num=num;
    }
    /**
     * Changes both the row count and the layout mode; getCount and getItemViewType read it on
     * their next call.
     */
    public void setsize(int s){
        this.size=s;
    }
    @Override
    public int getCount() {
        return size;
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public int getItemViewType(int position) {
        // rows 0 and 1 take other layouts when size is 3, so each size has its own three types
        int sizeTypes = size == 3 ? 0 : 3;
        // Example: size 3, position 1 gives type 1, the header; size 5, position 1 gives 4, which
        // getView reduces to 1 and renders as a nested list. Positions 2 and above always get the
        // list layout.
        if (position == 0 || position == 1) {
            return position + sizeTypes;
        } else {
            return 2 + sizeTypes;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Six matches the two sets of three types from getItemViewType, so a view built in one
        // size mode is never recycled for a row of the other mode.
        return 6;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reducing modulo 3 folds both type sets onto 0 to 2; the size check inside each case then
        // picks the actual layout.
        final int type= getItemViewType(position) % 3;
        ViewHolder mViewHolder = null;
        ViewHolder2 mViewHolder2=null;
        ViewHolder3 mViewHolder3=null;
        // Fresh views are inflated without a parent and tagged with a holder whose class depends
        // on both type and size; the recycled branch relies on that same pairing when it casts the
        // tag back.
        if (convertView == null) {
            switch (type) {
                case 0:
                    if(size==3) {
                       mViewHolder = new ViewHolder();
                        convertView = LayoutInflater.from(mContext).inflate(R.layout.listtopview, null);
                        mViewHolder.mChart=(PieChart)convertView.findViewById(R.id.pie_chart);
                        mViewHolder.account_num=(TextView)convertView.findViewById(R.id.account_num);
                        mViewHolder.ks_num=(TextView)convertView.findViewById(R.id.ks_num);
                        mViewHolder.nosy_num=(TextView)convertView.findViewById(R.id.nosy_num);
                        mViewHolder.yl_num=(TextView)convertView.findViewById(R.id.yl_num);
                        mViewHolder.ks_info=(TextView)convertView.findViewById(R.id.ks_info);
                        mViewHolder.nosy_info=(TextView)convertView.findViewById(R.id.nosy_info);
                        mViewHolder.yl_info=(TextView)convertView.findViewById(R.id.yl_info);
                        mViewHolder.dot1=(ImageView)convertView.findViewById(R.id.dot1);
                        mViewHolder.dot2=(ImageView)convertView.findViewById(R.id.dot2);
                        mViewHolder.dot3=(ImageView)convertView.findViewById(R.id.dot3);
                        convertView.setTag(mViewHolder);
                    }else {
                         // In the non-3 mode row 0 is the header; its two text views go straight
                         // to the activity, and the empty holder only marks what kind of view this
                         // is.
                         mViewHolder2=new ViewHolder2();
                        convertView = LayoutInflater.from(mContext).inflate(R.layout.listheadview, null);
                       ((AccountManage)mContext).setjiantou1((TextView)convertView.findViewById(R.id.jiantou1));
                       ((AccountManage)mContext).setljsy1((TextView)convertView.findViewById(R.id.ljsy1));
                        convertView.setTag(mViewHolder2);
                    }
                    break;
                case 1:
                    if(size==3) {
                        // Same header as row 0 of the other mode; the activity receives these text
                        // views only when a header is inflated, not when one is recycled.
                        mViewHolder2=new ViewHolder2();
                        convertView = LayoutInflater.from(mContext).inflate(R.layout.listheadview, null);
                            ((AccountManage) mContext).setjiantou1((TextView) convertView.findViewById(R.id.jiantou1));
                            ((AccountManage) mContext).setljsy1((TextView) convertView.findViewById(R.id.ljsy1));
                            convertView.setTag(mViewHolder2);
                    }
                    else {
                        mViewHolder3=new ViewHolder3();
                        convertView = LayoutInflater.from(mContext).inflate(R.layout.listviewbottomview, null);
                        mViewHolder3.listView=(MyListView)convertView.findViewById(R.id.myList);
                        convertView.setTag(mViewHolder3);
                    }
                    break;
                case 2:
                    // Every row from position 2 on holds a nested list, in either mode.
                    mViewHolder3=new ViewHolder3();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.listviewbottomview, null);
                    mViewHolder3.listView=(MyListView)convertView.findViewById(R.id.myList);
                    convertView.setTag(mViewHolder3);
                    break;
            }
        } else {
            switch (type) {
                case 0:
                    if(size==3) {
                        mViewHolder = (ViewHolder) convertView.getTag();
                    }
                     else {
                         mViewHolder2 = (ViewHolder2) convertView.getTag();
                     }
                    break;
                case 1:
                    if(size==3) {
                        mViewHolder2 = (ViewHolder2) convertView.getTag();
                    }
                        else {
                            mViewHolder3 = (ViewHolder3) convertView.getTag();
                        }
                        break;
                case 2:
                    mViewHolder3= (ViewHolder3) convertView.getTag();
                    break;
            }
        }
        // Binding runs on fresh and recycled views alike; header rows bind nothing here because
        // their text views are driven by the activity.
        switch (type) {
            case 0:
                if(size==3){
                   mViewHolder.account_num.setText(num[0]+"");
                   mViewHolder.yl_num.setText(num[1]+"人");
                   mViewHolder.ks_num.setText(num[2]+"人");
                   mViewHolder.nosy_num.setText(num[3]+"人");
                    // Each count greys its label and number and hides its dot when it is zero; for
                    // example num[2] == 0 greys ks_info and ks_num and hides dot2.
                    changeColor(num[1]==0,  mViewHolder.yl_info,mViewHolder.yl_num,mViewHolder.dot1);
                    changeColor(num[2]==0,  mViewHolder.ks_info,mViewHolder.ks_num,mViewHolder.dot2);
                    changeColor(num[3]==0,  mViewHolder.nosy_info,mViewHolder.nosy_num,mViewHolder.dot3);
                    // The chart data is rebuilt from num on every bind, so counts passed to setnum
                    // appear once this row is redrawn.
                    PieData  mPieData = getPieData();
                    showChart(mViewHolder.mChart, mPieData);
                }
                break;
            case 1:
                if(size!=3)
                {
                    // A new myadapter and click listener are attached on every bind, so the nested
                    // list reflects the current accounts list.
                    if(mViewHolder3.listView!=null) {
                        mViewHolder3.listView.setAdapter(new myadapter());
                        mViewHolder3.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The clicked row's Account is read from the tag fillValues put on
                                // the row view, not looked up by the position argument; request
                                // code 54 is what the activity's onActivityResult receives back
                                // from the detail screen.
                                final Account account=(Account)view.getTag();
                                Intent intent=new Intent(mContext,CustomerFundDetails.class);
                                intent.putExtra("accid",account.ACCOUNT_ID);
                                intent.putExtra("cid",account.AutoId);
                                intent.putExtra("cname",account.CUST_NAME);
                                intent.putExtra("SyDown",account.SyDown);
                                intent.putExtra("SyUp",account.SyUp);
                                ((Activity)mContext).startActivityForResult(intent,54);
                                ((Activity)mContext).overridePendingTransition(R.anim.in, R.anim.out);
                            }
                        });
                    }
                }
                break;
            case 2:
                // Same binding as the list case above; every row past position 1 ends up here.
                if(mViewHolder3.listView!=null) {
                    mViewHolder3.listView.setAdapter(new myadapter());
                    mViewHolder3.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            final Account account=(Account)view.getTag();
                            Intent intent=new Intent(mContext,CustomerFundDetails.class);
                            intent.putExtra("accid",account.ACCOUNT_ID);
                            intent.putExtra("cid",account.AutoId);
                            intent.putExtra("cname",account.CUST_NAME);
                            intent.putExtra("SyDown",account.SyDown);
                            intent.putExtra("SyUp",account.SyUp);
                            ((Activity)mContext).startActivityForResult(intent,54);
                            ((Activity)mContext).overridePendingTransition(R.anim.in, R.anim.out);
                        }
                    });

                }

                break;
        }
        return convertView;
    }
    /**
     * Views of the size-3 summary row: the chart, the total, and for each of the three counts a
     * number, a label and a dot.
     */
    static class ViewHolder {
        private PieChart mChart;
        private TextView account_num;
        private TextView ks_num,nosy_num,yl_num;
        private  TextView ks_info,nosy_info,yl_info;
        private ImageView dot1,dot2,dot3;
    }
    /**
     * Carries no bound data; it only marks a recycled header view.
     */
    static class ViewHolder2
    {
        private TextView text;
    }
    static class ViewHolder3 {
        private MyListView listView;
    }
    /**
     * Groups the views of one nested account row; fillValues builds it fresh on each call rather
     * than storing it, because the row's tag is used for the Account.
     */
    class ViewHolder4{
        private TextView pw_num;
        private TextView account_name;
        private TextView totalYield;
        private TextView totalProfitLoss;
        private TextView marketValue;
        private ImageView pw_image;
    }
    /**
     * Zero counts get a grey (165,165,165) number and label and a hidden dot; non-zero counts get
     * a red number, a dark grey (55,55,55) label and a visible dot.
     */
    public void changeColor(boolean isZero,TextView infoText,TextView numText,ImageView dotImage){
        numText.setTextColor(isZero?Color.rgb(165,165,165):Color.rgb(255,0,0));
        infoText.setTextColor(isZero?Color.rgb(165,165,165):Color.rgb(55,55,55));
        dotImage.setVisibility(isZero?View.GONE:View.VISIBLE);
    }
    /**
     * Adapter for the nested account rows: each row is inflated from account_item, a_item names
     * the ZSwipeItem inside it, and fillValues binds the data plus the edit and delete actions.
     */
    class myadapter extends BaseSwipeAdapter
    {

        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return accounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.a_item;
        }

        @Override
        public View generateView(int position, ViewGroup parent) {
            return LayoutInflater.from(mContext).inflate(R.layout.account_item, parent,false);
        }

        @Override
        public void fillValues(int position, View convertView) {
            // swipeItem is captured by the edit and delete handlers so each can close its own row
            // afterwards.
            final ZSwipeItem swipeItem=(ZSwipeItem) convertView.findViewById(R.id.a_item);
            TextView modify=(TextView) convertView.findViewById(R.id.modify);

            TextView delete=((TextView) convertView.findViewById(R.id.delete));
            ViewHolder4 mViewHolder =new ViewHolder4();
            mViewHolder.pw_num=(TextView) convertView.findViewById(R.id.pw_num);
            Typeface tf=Typeface.createFromAsset(mContext.getAssets(), "font/TT0365M.TTF");
            mViewHolder.pw_num.setTypeface(tf);
            mViewHolder.account_name=(TextView) convertView.findViewById(R.id.account_name);
            mViewHolder.totalYield=(TextView) convertView.findViewById(R.id.zsyl);
            mViewHolder.totalProfitLoss=(TextView) convertView.findViewById(R.id.zyk);
            mViewHolder.marketValue=(TextView) convertView.findViewById(R.id.sz);
            mViewHolder.pw_image=(ImageView)convertView.findViewById(R.id.pw_image);
            // Tagging the row view with its Account is what lets the outer onItemClick find which
            // account was tapped.
            final Account account= accounts.get(position);
            convertView.setTag(account);
            // pm 1, 2 and 3 show an image in place of the number; any other value, including 0 or
            // negatives, shows as text, e.g. pm 7 shows "7".
            switch (account.pm) {
                case 1:
                    mViewHolder.pw_num.setVisibility(View.GONE);
                    mViewHolder.pw_image.setVisibility(View.VISIBLE);
                    mViewHolder.pw_image.setImageResource(R.mipmap.yi);
                    break;
                case 2:
                    mViewHolder.pw_num.setVisibility(View.GONE);
                    mViewHolder.pw_image.setVisibility(View.VISIBLE);
                    mViewHolder.pw_image.setImageResource(R.mipmap.er);
                    break;
                case 3:
                    mViewHolder.pw_num.setVisibility(View.GONE);
                    mViewHolder.pw_image.setVisibility(View.VISIBLE);
                    mViewHolder.pw_image.setImageResource(R.mipmap.san);
                    break;
                default:
                    mViewHolder.pw_num.setVisibility(View.VISIBLE);
                    mViewHolder.pw_image.setVisibility(View.GONE);
                    mViewHolder.pw_num.setText(account.pm + "");
                    break;
            }
            mViewHolder.account_name.setText(account.CUST_NAME);
            mViewHolder.totalYield.setText(account.zsyl+"%");
            // A minus sign anywhere in zsyl picks green (65,159,85), otherwise red; e.g. "-2.5" is
            // green and "0.00" red.
            mViewHolder.totalYield.setTextColor(account.zsyl.contains("-")?Color.rgb(65,159,85):Color.rgb(255,0,0));
            mViewHolder.totalProfitLoss.setText(Tools.formatData(account.zyk));
            mViewHolder.marketValue.setText(account.sz);
            // The Account is stored on each button so its click reads back the account that button
            // was last bound to.
            modify.setTag(account);
            modify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Account account=(Account)v.getTag();
                    // Opens PublicWebView with name 60, the customer's AutoId and haveinterface
                    // set; request code 60 marks its result for the activity, and the row's swipe
                    // is closed afterwards.
                    Intent intent=new Intent(mContext,PublicWebView.class);
                    intent.putExtra("name", 60);
                    intent.putExtra("cid",account.AutoId);
                    intent.putExtra("haveinterface",true);
                    ((Activity)mContext).startActivityForResult(intent, 60);
                    ((Activity)mContext).overridePendingTransition(R.anim.in, R.anim.out);
                    swipeItem.close();
                }
            });
            delete.setTag(account);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Account account=(Account)v.getTag();
                    // Deletion proceeds only through the positive button; the negative one just
                    // dismisses the dialog.
                    AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
                    builder.setMessage("您确定要删除此客户吗？");
                    builder.setTitle("提示");
                    builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The captured swipeItem is passed on so the request's reply can close
                            // this row.
                            deleteAccount(account.AutoId,swipeItem);
                        }
                    });
                    builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            });
        }

    }
    /**
     * Sends the delete as a GET with type=3, the id from Tools.getencryptId and the customer id,
     * leaving the other parameters empty. A body of exactly OK closes the swipe row and asks
     * AccountManage to reload, which is how the deleted customer leaves the list; any other body
     * shows a toast and closes the row. A network or error-status failure only shows the toast,
     * and the row stays open.
     */
    public void deleteAccount(String cid,final ZSwipeItem swipeItem){
        AsyncHttpClient client=new AsyncHttpClient();
        String url="http://wap2.fundservice.example/WebService/JsonData/AddAccount.aspx?user_id="
                + Tools.getencryptId(mContext)+"&cid="+cid+"&name=&t1=&fg=&fx=&nx=&sy=&type=3&sex=&accsyup=&accsydown=&syup=&sydown=";
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // new String(bytes) decodes with the platform default charset, and the check needs
                // the body to be exactly OK, with no surrounding whitespace.
                String data=new String(bytes);
                if("OK".equals(data)){
                    swipeItem.close();
                    ((AccountManage)mContext).getAccountdata();
                }
                else{
                    Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
                    swipeItem.close();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Fixed styling with a hole of 55 and no transparent ring, touch, rotation, highlight, slice
     * labels, description or legend, so the chart is display-only and the row's text views carry
     * the labels.
     */
    private void showChart(PieChart pieChart, PieData pieData) {
        pieChart.setHoleRadius(55f);
        pieChart.setTransparentCircleRadius(0f);
        pieChart.setHighlightEnabled(false);
        pieChart.setDrawCenterText(false);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setRotationEnabled(false);
        pieChart.setTouchEnabled(false);
        pieChart.setDrawSliceText(false);
        pieChart.setData(pieData);
        pieChart.setDescription("");
        Legend mLegend = pieChart.getLegend();
        mLegend.setEnabled(false);
    }
    /**
     * Slices are ordered yl, nosy, ks, which takes num indexes 1, 3, 2; colors follow that slice
     * order. Example: num {10, 4, 5, 1} gives slices 4, 1 and 5, drawn as 40%, 10% and 50% of the
     * ring. The Quarterly labels are not drawn, since showChart turns off slice text and the
     * legend.
     */
    private PieData getPieData() {
        ArrayList<String> xValues = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            xValues.add("Quarterly" + (i + 1));
        }
        ArrayList<Entry> yValues = new ArrayList<Entry>();
        float ylCount = (float) num[1];
        float nosyCount = (float) num[3];
        float ksCount = (float) num[2];
        yValues.add(new Entry(ylCount, 0));
        yValues.add(new Entry(nosyCount, 1));
        yValues.add(new Entry(ksCount, 2));
        PieDataSet pieDataSet = new PieDataSet(yValues, "");
        pieDataSet.setSliceSpace(0f);
        pieDataSet.setDrawValues(false);
        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(Color.rgb(232, 78, 36));
        colors.add(Color.rgb(80, 139, 228));
        colors.add(Color.rgb(43, 185, 143));
        pieDataSet.setColors(colors);
        return new PieData(xValues, pieDataSet);
    }

}
