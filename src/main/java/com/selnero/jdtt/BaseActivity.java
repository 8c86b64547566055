package com.selnero.jdtt;

import android.app.Activity;

/**
 * 各界面的基类
 */
public class BaseActivity extends Activity {
}
