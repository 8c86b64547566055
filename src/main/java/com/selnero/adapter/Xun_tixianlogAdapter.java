/*
 * Shows rows from a list of string maps in the xun_tixianlogitem layout: a status name, a time and
 * an amount. getView reuses recycled rows through the ItemViewTag kept in each view's tag, writes
 * the three texts and colours the status text according to the row's FpayStatus code.
 */
package com.selnero.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnero.jdtt.R;

import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class Xun_tixianlogAdapter extends BaseAdapter {

    private Activity activity;
    private List<HashMap<String, String>> data;
    private static LayoutInflater inflater = null;


    /**
     * 构造函数
     *
     * @param activity
     * @param data
     */
    public Xun_tixianlogAdapter(Activity activity, List<HashMap<String, String>> data) {
        this.activity = activity;
        this.data = data;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ItemViewTag viewTag;

        if (vi == null) {
            vi = inflater.inflate(R.layout.xun_tixianlogitem, null);

            viewTag = new ItemViewTag(
                    vi.findViewById(R.id.title),
                    vi.findViewById(R.id.time),
                    vi.findViewById(R.id.price));

            vi.setTag(viewTag);
        } else {
            // The cast holds because every view this adapter builds gets an ItemViewTag as its tag
            // before it is returned.
            viewTag = (ItemViewTag) vi.getTag();
        }

        // 设置内容
        viewTag.title.setText(data.get(position).get("FpayStatusName"));
        // Each row must contain FpayStatus, since equals is called on its value. Code "1" gives
        // opaque red, "2" the lighter grey 0xFF666666, and "0", "3" or any other value the dark
        // grey 0xFF333333. Every branch sets a colour, so a recycled row never keeps the colour of
        // the row it showed before.
        if(data.get(position).get("FpayStatus").equals("0")){
            viewTag.title.setTextColor(0xFF333333);
        }else if(data.get(position).get("FpayStatus").equals("1")){
            viewTag.title.setTextColor(0xFFFF0000);
        }else if(data.get(position).get("FpayStatus").equals("2")){
            viewTag.title.setTextColor(0xFF666666);
        }else if(data.get(position).get("FpayStatus").equals("3")){
            viewTag.title.setTextColor(0xFF333333);
        }else{
            viewTag.title.setTextColor(0xFF333333);
        }

        viewTag.time.setText(data.get(position).get("FaddTime"));
        // Appends a currency suffix to the Fmoney text; string concatenation turns a missing value
        // into the text "null" before the suffix.
        viewTag.price.setText(data.get(position).get("Fmoney")+"元");


        return vi;
    }

    class ItemViewTag {
        protected TextView title;
        protected TextView time;
        protected TextView price;


        public ItemViewTag(TextView title,
                           TextView time, TextView price) {


            this.title = title;
            this.time = time;
            this.price = price;
        }

    }

}
