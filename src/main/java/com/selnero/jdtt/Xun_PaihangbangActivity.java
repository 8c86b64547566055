/*
 * Shows a profit ranking for the stored local user. The first three entries fill fixed header
 * views, and every later entry becomes a row in a ListView whose adapter reads the shared list.
 * The first load shows a progress dialog and keeps pull-to-refresh off until a reply or error
 * arrives. After that, pulling down repeats the same request with isrefresh true. A status 0 reply
 * whose message contains "用户" clears the local login, opens the login screen and closes this one.
 */
package com.selnero.jdtt;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnero.adapter.Xun_paihangbangAdapter;
import com.selnero.application.MyApp;
import com.selnero.bean.LocalUserData;
import com.selnero.tools.encode;
import com.selnero.utils.ProgressUtils;
import com.selnero.utils.XunUrl;
import com.squareup.picasso.Picasso;
import com.quataro.base.widget.xrefreshview.XRefreshView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Xun_PaihangbangActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private LinearLayout back;
    private Xun_paihangbangAdapter adapter;
    private ListView listview;
    /**
     * Backing data for the adapter; holds only rank 4 onward, each map with keys name, id, userid,
     * money, img and sex.
     */
    private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    private TextView oneid;
    private TextView twoid;
    private TextView threeid;
    private TextView ph1;
    private TextView ph2;
    private TextView ph3;
    private TextView onemoney;
    private TextView twomoney;
    private TextView threemoney;
    private XRefreshView xRefreshView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xun_paihangbang);
        MyApp.getInstance().addActivity(this);
        context=this;
        xRefreshView = findViewById(R.id.refresh);
        // All pull actions start disabled; okhttp turns pull-to-refresh on only after the first
        // request ends, so a refresh cannot overlap the initial load.
        xRefreshView.setPullLoadEnable(false);
        xRefreshView.setPullRefreshEnable(false);
        xRefreshView.setAutoRefresh(false);
        xRefreshView.setAutoLoadMore(false);
        xRefreshView.setTopdp(302);
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                okhttp(true);
            }

            @Override
            public void onLoadMore(boolean isSilence) {



            }

        });
        back=this.findViewById(R.id.back);
        back.setOnClickListener(this);
        listview=this.findViewById(R.id.mylistview);

        oneid=this.findViewById(R.id.oneid);
        twoid=this.findViewById(R.id.twoid);
        threeid=this.findViewById(R.id.threeid);

        onemoney=this.findViewById(R.id.onemoney);
        twomoney=this.findViewById(R.id.twomoney);
        threemoney=this.findViewById(R.id.threemoney);
        ph1=this.findViewById(R.id.ph1);
        ph2=this.findViewById(R.id.ph2);
        ph3=this.findViewById(R.id.ph3);
        initView();
    }

    private void initView() {
        adapter=new Xun_paihangbangAdapter(this, list);
        listview.setAdapter(adapter);
        loaddata();
    }

    private void loaddata() {
        ProgressUtils.showProgressDialog(this, "正在获取数据...");
        okhttp(false);
    }

    /**
     * isrefresh chooses the cleanup: false dismisses the progress dialog and enables
     * pull-to-refresh, true stops the refresh indicator.
     */
    private void okhttp(final boolean isrefresh){

        OkHttpUtils.post()
                .url(encode.encode(XunUrl.profitRanking))
                .addHeader("Accept-Encoding","utf-8")
                .addParams("userId",LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId())
                .build()
                .execute(new StringCallback()
                {
                    @Override
                    public void onError(Call call, Exception e, int id)
                    {
                        if(!isrefresh){
                            ProgressUtils.cancelProgressDialog();
                            xRefreshView.setPullRefreshEnable(true);
                        }else{
                            xRefreshView.stopRefresh();
                        }
                        Toast.makeText(Xun_PaihangbangActivity.this,"数据异常", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onResponse(String response, int id)
                    {
                        if(!isrefresh){
                            ProgressUtils.cancelProgressDialog();
                            xRefreshView.setPullRefreshEnable(true);
                        }else{
                            // On success the refresh indicator stops after 500 ms; on error it
                            // stops at once.
                            Handler handler = new Handler();
                            final Runnable r = new Runnable() {
                                public void run() {
                                    //告诉他更新完成啦
                                    xRefreshView.stopRefresh();
                                }
                            };
                            handler.postDelayed(r, 500);
                        }
                        try {
                            JSONObject jo=new JSONObject(response);
                            int status=jo.getInt("status");
                            if(status==0){
                                // Only messages containing this text trigger logout and the jump
                                // to login; other status 0 replies show a generic toast and keep
                                // the old data.
                                if(jo.getString("msg").contains("用户")){
                                    Toast.makeText(Xun_PaihangbangActivity.this,jo.getString("msg"), Toast.LENGTH_SHORT).show();
                                    XunUrl.quit(context);
                                    //删除本地数据的用户
                                    Intent intent = new Intent();
                                    intent.setComponent(new ComponentName(context,
                                            Xun_LoginActivity.class));
                                    context.startActivity(intent);
                                    finish();
                                }else{
                                    Toast.makeText(Xun_PaihangbangActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
                                }
                                return;
                            }

                            if(status==1){
                                if(JSONArray.class.isInstance(jo.get("data"))){
                                    // Cleared only when "data" is an array, so other replies leave
                                    // the previous rows in place.
                                    list.clear();
                                    JSONArray ja=jo.getJSONArray("data");
                                    for(int i=0;i<ja.length();i++){
                                        // Entries 0 to 2 fill the header. Example: 5 entries fill
                                        // three header slots and add two list rows with ids "4"
                                        // and "5".
                                        if(i==0){
                                            oneid.setText("ID:"+ja.getJSONObject(i).getString("Fid"));
                                            ph1.setText(ja.getJSONObject(i).getString("Fnick"));
                                            onemoney.setText(""+ja.getJSONObject(i).getString("FtotalProfit"));
                                            ImageView oneface=findViewById(R.id.oneface);
                                            // Fsex "2" sets the girl drawable and anything else
                                            // the boy drawable. A non-empty avatar then loads over
                                            // it with the boy image as placeholder and error
                                            // image.
                                            if(ja.getJSONObject(i).getString("Fsex").equals("2")){
                                                oneface.setImageDrawable(getResources().getDrawable(R.mipmap.xun_girl));
                                            }else{
                                                oneface.setImageDrawable(getResources().getDrawable(R.mipmap.xun_boy));
                                            }
                                            setloadimg(ja.getJSONObject(i).getString("Favatar"),R.id.oneface);
                                        }
                                        if(i==1){
                                            twoid.setText("ID:"+ja.getJSONObject(i).getString("Fid"));
                                            ph2.setText(ja.getJSONObject(i).getString("Fnick"));
                                            twomoney.setText(ja.getJSONObject(i).getString("FtotalProfit"));
                                            ImageView twoface=findViewById(R.id.twoface);
                                            if(ja.getJSONObject(i).getString("Fsex").equals("2")){
                                                twoface.setImageDrawable(getResources().getDrawable(R.mipmap.xun_girl));
                                            }else{
                                                twoface.setImageDrawable(getResources().getDrawable(R.mipmap.xun_boy));
                                            }
                                            setloadimg(ja.getJSONObject(i).getString("Favatar"),R.id.twoface);
                                        }
                                        if(i==2){
                                            threeid.setText("ID:"+ja.getJSONObject(i).getString("Fid"));
                                            ph3.setText(ja.getJSONObject(i).getString("Fnick"));
                                            threemoney.setText(""+ja.getJSONObject(i).getString("FtotalProfit"));
                                            ImageView threeface=findViewById(R.id.threeface);
                                            if(ja.getJSONObject(i).getString("Fsex").equals("2")){
                                                threeface.setImageDrawable(getResources().getDrawable(R.mipmap.xun_girl));
                                            }else{
                                                threeface.setImageDrawable(getResources().getDrawable(R.mipmap.xun_boy));
                                            }
                                            setloadimg(ja.getJSONObject(i).getString("Favatar"),R.id.threeface);
                                        }
                                        // Header slots beyond the entries received keep their
                                        // previous or layout text.
                                        if(i>2){
                                            HashMap<String, String> map=new HashMap<>();
                                            map.put("name",ja.getJSONObject(i).getString("Fnick"));

                                            map.put("id",String.valueOf(i+1));
                                            map.put("userid","ID:"+ja.getJSONObject(i).getString("Fid"));
                                            // Only list rows get the "元" suffix; header amounts
                                            // show the raw value.
                                            map.put("money",ja.getJSONObject(i).getString("FtotalProfit")+"元");
                                            map.put("img",ja.getJSONObject(i).getString("Favatar"));
                                            map.put("sex",ja.getJSONObject(i).getString("Fsex"));
                                            list.add(map);
                                        }
                                    }
                                    // Called once after the loop, so the list view redraws from
                                    // the rebuilt list in one pass.
                                    adapter.notifyDataSetInvalidated();
                                }
                            }
                        } catch (JSONException e) {
                            // A parse error part-way through leaves header views already set and
                            // list rows already added, without notifying the adapter.
                            Toast.makeText(Xun_PaihangbangActivity.this, "数据异常", Toast.LENGTH_SHORT).show();

                        }
                    }
                });

    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.back){
            this.finish();
        }
    }

    private void setloadimg(String img,int id){
        // Empty or "null" avatar text returns early, leaving the gender default drawable that
        // okhttp set.
        ImageView face=this.findViewById(id);
        if(img.equals("") || img.equals("null") ){
            return;
        }
        Picasso.with(context).
                load(img).placeholder(R.mipmap.xun_boy).error(R.mipmap.xun_boy).into(face);
    }
}
