/*
 * Shows a notification panel built from intent extras: an icon decoded from the "bitmap" byte
 * array, plus the title and message under the push SDK's extra keys. A tap on the main layout
 * opens a web screen or a video screen, chosen by the "Ftype" entry of the "data" map, and passes
 * that map along. If there is no tap, the panel closes itself after five seconds.
 */
package com.selnero.jdtt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnero.application.MyApp;

import java.util.HashMap;

public class Xun_jpushActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout main;
    private Context context;
    private ImageView m_icon;
    private TextView m_title;
    private TextView m_text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xun_customer_notitfication_layout_one);

        context = this;

        MyApp.getInstance().addActivity(this);

        m_icon = findViewById(R.id.m_icon);
        m_title = findViewById(R.id.m_title);
        m_text = findViewById(R.id.m_text);

        Bundle bundle = getIntent().getExtras();

        // Only a non-empty byte array is decoded; an empty one leaves the icon as the layout
        // defines it.
        if (bundle.getByteArray("bitmap").length > 0) {
            byte[] arr = bundle.getByteArray("bitmap");
            Bitmap bmp = BitmapFactory.decodeByteArray(arr, 0,
                    arr.length);
            m_icon.setImageBitmap(bmp);
        }


        m_title.setText(bundle.getString("cn.jpush.android.TITLE"));
        m_text.setText(bundle.getString("cn.jpush.android.MESSAGE"));

        // Replaces the empty map the field starts with by the map sent as the "data" extra.
        datamap = (HashMap<String, String>) getIntent().getSerializableExtra("data");

        main = findViewById(R.id.main);
        main.setOnClickListener(this);

        // Closes the panel 5000 ms after it opens. If the user taps first, onClick has already
        // called finish.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                finish();
            }
        }, 5000);
    }

    /**
     * Read in onClick, so it must hold an "Ftype" entry by the time the panel is tapped.
     */
    HashMap<String, String> datamap = new HashMap<String, String>();

    @Override
    public void onClick(View v) {
        Intent intent = null;
        String Ftype = datamap.get("Ftype");
        // "1" and "2" open the web screen and "3" opens the video screen. Any other type just
        // closes the panel without starting anything.
        if (Ftype.equals("1") || Ftype.equals("2")) {//项目  文章
            intent = new Intent(context, Xun_webviewActivity.class);
        } else if (Ftype.equals("3")) {//视频
            intent = new Intent(context, Xun_shipinviewActivity.class);
        }
        if (intent != null) {
            intent.putExtra("data", datamap);
            startActivity(intent);
        }
        finish();
    }
}
