package com.selnero.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.AuthTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs the Alipay authorisation off the main thread and, when the user has granted it, hands the
 * Alipay user id and auth code to the callback on the main thread.
 */
public class AlipayController {

    private Activity activity;
    private AlipayAuthCallback callback;

    public AlipayController(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(AlipayAuthCallback callback) {
        this.callback = callback;
    }

    public void authLogin(final String authInfo) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new AuthTask(activity).authV2(authInfo, true);
                // "result" is "success=true&result_code=200&auth_code=…&user_id=…"
                final Map<String, String> fields = new HashMap<>();
                for (String pair : String.valueOf(result.get("result")).split("&")) {
                    int i = pair.indexOf('=');
                    if (i > 0) fields.put(pair.substring(0, i), pair.substring(i + 1));
                }
                if ("9000".equals(result.get("resultStatus")) && "200".equals(fields.get("result_code")) && callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onGetAuthParams(fields.get("user_id"), fields.get("auth_code"));
                        }
                    });
                }
            }
        }).start();
    }
}
