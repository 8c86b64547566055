/*
 * Binds rows of the xun_tudiitem2 layout. Each row shows tudiid, cname, an optional phone number
 * and a gendered avatar, plus a button that sends the row's notActiveInvite text. getView reuses
 * recycled rows through the ItemViewTag in the view's tag, rebinds texts and image, and attaches a
 * new click listener on every call. The listener chooses the channel at click time: with no phone
 * number it opens a share screen in a specific external app, otherwise it opens an SMS composer
 * addressed to that number.
 */
package com.selnero.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnero.jdtt.R;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class Xun_tudiAdapter2 extends BaseAdapter {

    private Activity activity;
    private List<HashMap<String, String>> data;
    private static LayoutInflater inflater = null;


    /**
     * 构造函数
     *
     * @param activity
     * @param data
     */
    public Xun_tudiAdapter2(Activity activity, List<HashMap<String, String>> data) {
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
            vi = inflater.inflate(R.layout.xun_tudiitem2, null);

            viewTag = new ItemViewTag(
                    vi.findViewById(R.id.img),
                    vi.findViewById(R.id.tudiid),
                    vi.findViewById(R.id.cname),
                    vi.findViewById(R.id.tel));

            vi.setTag(viewTag);
        } else {
            viewTag = (ItemViewTag) vi.getTag();
        }

        // 设置内容
        viewTag.tudiid.setText(data.get(position).get("tudiid"));
        viewTag.cname.setText(data.get(position).get("cname"));
        // The number is written only when present, else cleared. The literal text "null" counts as
        // absent.
        if(!data.get(position).get("tel").equals("null") && !data.get(position).get("tel").equals("")){
            viewTag.tel.setText(data.get(position).get("tel"));
        }else{
            viewTag.tel.setText("");
        }

        // The text "null" or an empty value means there is no image URL. A pending Picasso load on
        // the recycled ImageView is cancelled first, so an earlier row's picture cannot replace
        // the default afterwards. Sex "2" picks xun_girl, and any other value picks xun_boy.
        if(data.get(position).get("img").equals("null") || data.get(position).get("img").equals("")){
            Picasso.with(activity.getApplicationContext()).cancelRequest(viewTag.img);
            if(data.get(position).get("sex").equals("2")){
                viewTag.img.setImageDrawable(activity.getApplicationContext().getDrawable(R.mipmap.xun_girl));
            }else{
                viewTag.img.setImageDrawable(activity.getApplicationContext().getDrawable(R.mipmap.xun_boy));
            }
        }else{
            if(data.get(position).get("sex").equals("2")){
                // The gendered default doubles as placeholder and error image, so the view shows
                // it while the download runs or if the download fails.
                Picasso.with(activity.getApplicationContext()).load(data.get(position).get("img")).placeholder(R.mipmap.xun_girl).error(R.mipmap.xun_girl).into(viewTag.img);
            }else{
                Picasso.with(activity.getApplicationContext()).load(data.get(position).get("img")).placeholder(R.mipmap.xun_boy).error(R.mipmap.xun_boy).into(viewTag.img);
            }
        }


        // The button is looked up on each call rather than cached in the tag, and its listener is
        // replaced each time. A recycled row's button therefore always acts on the position the
        // row now shows.
        TextView btn = vi.findViewById(R.id.sendsms);
        btn.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {

                    // Uses the same absence test as for the displayed number: an empty value or
                    // the text "null" means there is no phone number to text.
                    if(data.get(position).get("tel").equals("") || data.get(position).get("tel").equals("null")) {

                        // 没有手机号时通过微信分享邀请内容
                        try {
                            Intent intent = new Intent();
                            // Targets one activity of another app by explicit package and class
                            // name. If that app is not installed, startActivity throws and the
                            // catch below shows a toast instead.
                            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                            intent.setComponent(comp);
                            intent.setAction(Intent.ACTION_SEND);
                            intent.setType("image/*");
                            intent.putExtra(Intent.EXTRA_TEXT, data.get(position).get("notActiveInvite"));
                            // FLAG_ACTIVITY_NEW_TASK starts the share screen in its own task.
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);

                            activity.startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(activity.getApplicationContext(), "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        // With ACTION_SENDTO, the smsto: scheme followed by the tel value opens a
                        // messaging app on a new message to that number. The sms_body extra
                        // pre-fills the message with the row's notActiveInvite text.
                        Uri uri = Uri.parse("smsto:" + data.get(position).get("tel"));
                        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                        it.putExtra("sms_body", data.get(position).get("notActiveInvite"));
                        activity.startActivity(it);
                    }

            }
        });



        return vi;
    }

    class ItemViewTag {
        protected ImageView img;
        protected TextView tudiid;
        protected TextView cname;
        protected TextView tel;


        public ItemViewTag(ImageView img, TextView tudiid,
                           TextView cname, TextView tel) {

            this.img = img;
            this.tudiid = tudiid;
            this.cname = cname;
            this.tel = tel;
        }

    }

}
