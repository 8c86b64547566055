/*
 * Shows the bound phone number from the stored profile JSON, and its ok button opens
 * Xun_ChangeTelActivity to change it.
 */
package com.selnero.jdtt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnero.application.MyApp;
import com.selnero.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Xun_EdittelActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout back;
	private Context context;

	private TextView tel;
	private TextView ok;
	private String head_json;
	/**
	 * Blocks a second launch of the change screen from repeated taps until this activity resumes.
	 */
	private boolean isLocation = false;

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared on every resume, so after returning from the change screen the ok button works
		// again.
		isLocation = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xun_edittel);
		MyApp.getInstance().addActivity(this);

		context = this;
		back = findViewById(R.id.back);
		back.setOnClickListener(this);
		tel = findViewById(R.id.tel);
		ok = findViewById(R.id.ok);
		ok.setOnClickListener(this);
		initView();
	}

	private void initView() {
		head_json = PreferenceUtils.getPrefString(context, "head_json", "");
		if (head_json.equals("")) {
			return;
		}
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(head_json);
			// The label is filled only when Faccount is neither empty nor the text "null";
			// otherwise it keeps its layout text.
			if (!jsonObject.getString("Faccount").equals("null") && !jsonObject.getString("Faccount").equals("")) {
				tel.setText(jsonObject.getString("Faccount"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.ok:
			if (!isLocation) {
				isLocation = true;
				Intent intent = new Intent(context, Xun_ChangeTelActivity.class);
				startActivity(intent);
			}
			break;

		}
	}
}
