/*
 * Every instance fans each connectivity change out to the same static handler list; other actions
 * are ignored.
 */
package com.selnero.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.ArrayList;

/**
 * 网络状态变化的广播接收者：通知所有登记的处理者
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Static, so handlers stay registered across the receiver objects the system creates for each
	 * broadcast.
	 */
	public static ArrayList<netEventHandler> mListeners = new ArrayList<netEventHandler>();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			// Looping over a copy lets a handler add or remove itself during onNetChange without
			// ConcurrentModificationException.
			for (netEventHandler handler : new ArrayList<netEventHandler>(mListeners)) {
				handler.onNetChange();
			}
		}
	}

	public interface netEventHandler {
		void onNetChange();
	}
}
