/*
 * Fills rows of the xun_tudiitem layout from a list of string maps, showing four text fields and
 * an avatar per row. getView reuses recycled rows through the ItemViewTag held in the view's tag
 * and sets the tudiid, cname, uid and price texts. It then picks between a bundled default
 * drawable and a remote image loaded with Picasso. The default depends on the sex value: "2"
 * selects xun_girl, and any other value selects xun_boy.
 */
package com.selnero.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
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
public class Xun_tudiAdapter extends BaseAdapter {

    private Activity activity;
    private List<HashMap<String, String>> data;
    private static LayoutInflater inflater = null;


    /**
     * 构造函数
     *
     * @param activity
     * @param data
     */
    public Xun_tudiAdapter(Activity activity, List<HashMap<String, String>> data) {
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
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ItemViewTag viewTag;

        if (vi == null) {
            vi = inflater.inflate(R.layout.xun_tudiitem, null);

            viewTag = new ItemViewTag(
                    vi.findViewById(R.id.img),
                    vi.findViewById(R.id.tudiid),
                    vi.findViewById(R.id.cname),
                    vi.findViewById(R.id.uid),
                    vi.findViewById(R.id.price));

            vi.setTag(viewTag);
        } else {
            viewTag = (ItemViewTag) vi.getTag();
        }

        // 设置内容
        viewTag.tudiid.setText(data.get(position).get("tudiid"));
        viewTag.cname.setText(data.get(position).get("cname"));
        viewTag.uid.setText(data.get(position).get("uid"));
        viewTag.price.setText(data.get(position).get("price"));

        // The literal text "null" and the empty string both mean there is no image URL. Each row
        // must contain the img and sex keys, since equals is called on their values.
        if(data.get(position).get("img").equals("null") || data.get(position).get("img").equals("")){
            // Cancelling any pending Picasso load on this recycled ImageView stops an image
            // requested for an earlier row from arriving after the default is set.
            Picasso.with(activity.getApplicationContext()).cancelRequest(viewTag.img);
            if(data.get(position).get("sex").equals("2")){
                viewTag.img.setImageDrawable(activity.getApplicationContext().getDrawable(R.mipmap.xun_girl));
            }else{
                viewTag.img.setImageDrawable(activity.getApplicationContext().getDrawable(R.mipmap.xun_boy));
            }
        }else{
            if(data.get(position).get("sex").equals("2")){
                // The same gendered drawable serves as the placeholder while loading and as the
                // fallback if the download fails.
                Picasso.with(activity.getApplicationContext()).load(data.get(position).get("img")).placeholder(R.mipmap.xun_girl).error(R.mipmap.xun_girl).into(viewTag.img);
            }else{
                Picasso.with(activity.getApplicationContext()).load(data.get(position).get("img")).placeholder(R.mipmap.xun_boy).error(R.mipmap.xun_boy).into(viewTag.img);
            }
        }


        return vi;
    }

    /**
     * Holds a row's child views so that getView can rebind a recycled row without looking them up
     * again.
     */
    class ItemViewTag {
        protected ImageView img;
        protected TextView tudiid;
        protected TextView cname;
        protected TextView uid;
        protected TextView price;


        public ItemViewTag(ImageView img, TextView tudiid,
                           TextView cname, TextView uid, TextView price) {

            this.img = img;
            this.tudiid = tudiid;
            this.cname = cname;
            this.uid = uid;
            this.price = price;
        }

    }

}
