package com.selnero.push.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnero.jdtt.Xun_jpushActivity;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows each custom message of the push service in Xun_jpushActivity: its title and text, and its
 * extras (Ftype and the article or video) as the "data" map.
 */
public class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		HashMap<String, String> data = new HashMap<String, String>();
		try {
			JSONObject extras = new JSONObject(String.valueOf(intent.getStringExtra("cn.jpush.android.EXTRA")));
			for (Iterator<String> keys = extras.keys(); keys.hasNext();) {
				String key = keys.next();
				data.put(key, extras.getString(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent show = new Intent(context, Xun_jpushActivity.class).putExtras(intent).putExtra("bitmap", new byte[0])
				.putExtra("data", data).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(show);
	}
}
