/*
 * Binds rows of the xun_list6 layout from a list of string maps. Each row shows a title from
 * Ftitle, counts from FviewTimes and FpraiseNum with text suffixes, and a picture from Fimage
 * loaded with Picasso. getView ignores convertView and inflates a fresh row on each call. It
 * stores an ItemViewTag in the view that also records the position the row was built for.
 */
package com.selnero.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnero.jdtt.R;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class Xun_xiaoshipinAdapter extends BaseAdapter {

    private Activity activity;
    private List<HashMap<String, String>> data;
    private static LayoutInflater inflater = null;

    /**
     * 构造函数
     *
     * @param activity
     * @param data
     */
    public Xun_xiaoshipinAdapter(Activity activity, List<HashMap<String, String>> data) {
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
        ItemViewTag viewTag;
        // convertView is never used, so every call inflates the layout and looks up its views
        // again; a new row object is created each time a position scrolls into view.
        View vi = inflater.inflate(R.layout.xun_list6, null);

        viewTag = new ItemViewTag(
                position,
                vi.findViewById(R.id.img),
                vi.findViewById(R.id.title),
                vi.findViewById(R.id.playnum),
                vi.findViewById(R.id.zannum));

        vi.setTag(viewTag);

        // 设置内容
        viewTag.title.setText(data.get(position).get("Ftitle"));
        // String concatenation turns a missing value into the text "null" ahead of the suffix
        // rather than throwing.
        viewTag.playnum.setText(data.get(position).get("FviewTimes")+"次播放");
        viewTag.zannum.setText(data.get(position).get("FpraiseNum")+"个赞");

        // xun_touming1 is shown while the image loads and stays there if the load fails.
        Picasso.with(activity.getApplicationContext()).load(data.get(position).get("Fimage")).placeholder(R.mipmap.xun_touming1).error(R.mipmap.xun_touming1).into(viewTag.img);

        return vi;
    }


    /**
     * Public, unlike the other tag classes, and it carries the row position with getid and setId
     * accessors. Because it is set as the view's tag, code holding a row view can read which
     * position that view was built for.
     */
    public class ItemViewTag {
        protected int position;
        protected ImageView img;
        protected TextView title;
        protected TextView playnum;
        protected TextView zannum;

        public ItemViewTag(int position, ImageView img, TextView title,
                           TextView playnum, TextView zannum) {
            this.position = position;
            this.img = img;
            this.title = title;
            this.playnum = playnum;
            this.zannum = zannum;
        }

        public int getid() {
            return position;
        }

        public void setId(int position) {
            this.position = position;
        }

    }

}
