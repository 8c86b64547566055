/*
 * Hosts a ViewPager on the xun_shipinview2 layout, backed by a Xun_MyPagerAdapter2 created with an
 * empty list of views, and registers itself with the application instance.
 */
package com.selnero.jdtt;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;

import com.selnero.adapter.Xun_MyPagerAdapter2;
import com.selnero.application.MyApp;

import java.util.ArrayList;

public class Xun_shipinview3Activity extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private Xun_MyPagerAdapter2 mPagerAdapter;

    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xun_shipinview2);
        context = this;

        MyApp.getInstance().addActivity(this);

        viewPager = findViewById(R.id.viewPager);
        mPagerAdapter = new Xun_MyPagerAdapter2(Xun_shipinview3Activity.this, new ArrayList<View>());
        viewPager.setAdapter(mPagerAdapter);

        // With ADJUST_RESIZE, the window is resized rather than panned when the soft keyboard
        // opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onClick(View v) {
    }
}
