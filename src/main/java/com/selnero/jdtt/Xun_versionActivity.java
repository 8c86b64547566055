/*
 * Builds its screen in code: one centred TextView showing the versionName that PackageManager
 * reports for this package.
 */
package com.selnero.jdtt;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shows the app's version.
 */
public class Xun_versionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView version = new TextView(this);
		version.setGravity(Gravity.CENTER);
		try {
			version.setText("当前版本：" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup throws, the text is never set and an empty centred view is still
			// shown.
			e.printStackTrace();
		}
		setContentView(version);
	}
}
