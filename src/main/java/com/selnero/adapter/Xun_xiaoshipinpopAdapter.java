/*
 * Shows rows with a user name, a date formatted from a seconds timestamp, content, a like count,
 * an avatar and a like button. The constructor inflates one xun_xiaoshipinpopitem view per data
 * row into listview instead of recycling, and getView returns the view at the same index. A tap on
 * like posts a request once per Fid, guarded by zan_map, and on success raises the count shown in
 * that position's own view. Callers pair each row added to data with addlist, and use clearlist
 * when the data is emptied.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnero.jdtt.R;
import com.selnero.tools.encode;
import com.selnero.utils.XunUrl;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class Xun_xiaoshipinpopAdapter extends BaseAdapter {

    private Activity activity;
    private List<HashMap<String, String>> data;
    private static LayoutInflater inflater = null;
    /**
     * Holds one pre-inflated view per data index. getView reads it directly, so asking for a
     * position beyond its end throws IndexOutOfBoundsException.
     */
    private List<View> listview;

    /**
     * Maps each Fid whose like is in flight or accepted to "true"; an absent key means a like may
     * be sent.
     */
    private HashMap<String, String> zan_map = new HashMap<String, String>();

    /**
     * 构造函数
     *
     * @param activity
     * @param data
     */
    public Xun_xiaoshipinpopAdapter(Activity activity, List<HashMap<String, String>> data) {
        this.activity = activity;
        this.data = data;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        listview = new ArrayList<View>();
        for(int i=0;i<data.size();i++) {
            View vi = inflater.inflate(R.layout.xun_xiaoshipinpopitem, null);
            listview.add(vi);
        }
    }

    /**
     * Appends one more row view; it must be called for each row appended to data before the list
     * asks for that position.
     */
    public void addlist(){
        View vi = inflater.inflate(R.layout.xun_xiaoshipinpopitem, null);
        listview.add(vi);
    }

    public void clearlist(){
        listview.clear();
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

        // Each position always gets the same view back, which the like callback later finds again
        // through listview.
        View vi = listview.get(position);


        viewTag = new ItemViewTag(
                vi.findViewById(R.id.img),
                vi.findViewById(R.id.cname),
                vi.findViewById(R.id.cdate),
                vi.findViewById(R.id.content),
                vi.findViewById(R.id.zanNum));

        vi.setTag(viewTag);

        // 设置内容
        viewTag.cname.setText(data.get(position).get("FuserName"));
        viewTag.cdate.setText(stampToDate(data.get(position).get("FaddTime")));
        viewTag.content.setText(data.get(position).get("Fcontent"));
        viewTag.zanNum.setText(data.get(position).get("Fpraise"));

        LinearLayout btn = vi.findViewById(R.id.pop_zan);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addzan(position);
            }
        });

        // An empty avatar value or the text "null" leaves the ImageView untouched; views are not
        // shared between positions, so no other row's picture can be showing there.
        if(data.get(position).get("Favatar").equals("null") || data.get(position).get("Favatar").equals("")){

        }else{
            Picasso.with(activity.getApplicationContext()).load(data.get(position).get("Favatar")).placeholder(R.mipmap.xun_boy).error(R.mipmap.xun_boy).into(viewTag.img);
        }

        return vi;
    }

    class ItemViewTag {
        protected ImageView img;
        protected TextView cname;
        protected TextView cdate;
        protected TextView content;
        protected TextView zanNum;

        public ItemViewTag(ImageView img, TextView cname,
                           TextView cdate, TextView content,TextView zanNum) {

            this.img = img;
            this.cname = cname;
            this.cdate= cdate;
            this.content = content;
            this.zanNum = zanNum;
        }

    }

    private String stampToDate(String cc_time){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Parses the value as seconds since the epoch, and non-numeric text throws
        // NumberFormatException. For example, "86400" becomes 86400000 ms, formatted as 1970-01-02
        // 00:00:00 where the device's default time zone is UTC.
        long lcc_time = new Long(cc_time);
        return simpleDateFormat.format(new Date(lcc_time * 1000L));
    }


    @Override
    public boolean isEnabled(int position) {
        // Every row reports itself as disabled, so the list does not handle row taps or selection;
        // the like button inside each row still receives its own clicks.
        return false;
    }

    /**
     * 点赞
     */
    private void addzan(int position){
        // The map entry is set before the request is sent, so repeated taps while it is in flight
        // do nothing. The failure paths below remove the entry to allow another try.
        if(zan_map.get(data.get(position).get("Fid")) == null){
            zan_map.put(data.get(position).get("Fid"),"true");
            addzanokhttp(position);
        }
    }

    /**
     * 点赞
     */
    private void addzanokhttp(final int position){
        OkHttpUtils
                .post()
                .url(encode.encode(XunUrl.CommentaddPraise))
                .addHeader("Accept-Encoding", "utf-8")
                .addParams("form[id]", data.get(position).get("Fid"))
                .addParams("form[newsId]", data.get(position).get("FnewsId"))
                .build()
                .execute(new StringCallback()
                {
                    @Override
                    public void onError(Call call, Exception e, int id)
                    {
                        zan_map.remove(data.get(position).get("Fid"));
                    }

                    @Override
                    public void onResponse(String response, int id){
                        try {
                            JSONObject json = new JSONObject(response);
                            // Status 1 counts as accepted. The number currently shown is parsed
                            // and raised by one, so "12" becomes "13", and the entry stays in
                            // zan_map, so the same Fid is not sent again.
                            if(json.getInt("status") == 1) {
                                TextView zanNum = listview.get(position).findViewById(R.id.zanNum);
                                int a = Integer.parseInt(zanNum.getText().toString()) + 1;
                                zanNum.setText(String.valueOf(a));
                            }else{
                                // msg is read with getInt; if it is not an integer, the
                                // JSONException is caught below, which also clears the entry.
                                System.out.println("msg:"+json.getInt("msg"));
                                zan_map.remove(data.get(position).get("Fid"));
                            }

                        } catch (JSONException e) {
                            zan_map.remove(data.get(position).get("Fid"));
                        }
                    }
                });
    }

}
