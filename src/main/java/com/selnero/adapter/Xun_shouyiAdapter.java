/*
 * Binds a list of string maps to rows of the xun_shouyiitem layout. The constructor keeps the row
 * list and obtains the layout inflater. getView inflates a row only when no recycled view is
 * offered, and caches its four TextViews in an ItemViewTag stored as the view's tag. It then
 * copies the row map's yejiid, title, time and price values into those TextViews.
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
public class Xun_shouyiAdapter extends BaseAdapter {

    private Activity activity;
    private List<HashMap<String, String>> data;
    /**
     * Static, so it is shared by every instance of this adapter and reassigned by each constructor
     * call.
     */
    private static LayoutInflater inflater = null;


    /**
     * 构造函数
     *
     * @param activity
     * @param data
     */
    public Xun_shouyiAdapter(Activity activity, List<HashMap<String, String>> data) {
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
        // Returns the position itself rather than the row's map, so callers must look the row up
        // in the list themselves.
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

        // A null convertView means the list has no recycled row to offer. Otherwise the tag set
        // below already holds that row's views, which avoids repeating the findViewById lookups.
        if (vi == null) {
            vi = inflater.inflate(R.layout.xun_shouyiitem, null);

            viewTag = new ItemViewTag(
                    vi.findViewById(R.id.yejiid),
                    vi.findViewById(R.id.title),
                    vi.findViewById(R.id.time),
                    vi.findViewById(R.id.price));

            vi.setTag(viewTag);
        } else {
            viewTag = (ItemViewTag) vi.getTag();
        }

        // 设置内容
        viewTag.yejiid.setText(data.get(position).get("yejiid"));
        viewTag.title.setText(data.get(position).get("title"));
        viewTag.time.setText(data.get(position).get("time"));
        viewTag.price.setText(data.get(position).get("price"));


        return vi;
    }

    class ItemViewTag {
        protected TextView yejiid;
        protected TextView title;
        protected TextView time;
        protected TextView price;


        public ItemViewTag(TextView yejiid, TextView title,
                           TextView time, TextView price) {


            this.yejiid = yejiid;
            this.title = title;
            this.time = time;
            this.price = price;
        }

    }

}
