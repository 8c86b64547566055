package com.selnero.jdtt;

import android.support.v4.app.FragmentActivity;

/**
 * 含Fragment页面的界面基类
 */
public class BaseActivity2 extends FragmentActivity {
}
