// Stand-in for the Alipay SDK's authorisation call (a sign-in service that can't be had here).
// It plays the user granting the request: a request that names an app and carries a signature
// gets a fresh auth code for this device's Alipay account; any other request is refused.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AuthTask {

	public AuthTask(Activity activity) {
	}

	/** Blocks like the real call, so callers run it off the main thread. */
	public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
		Map<String, String> request = new HashMap<>();
		for (String pair : authInfo.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) request.put(pair.substring(0, i), pair.substring(i + 1));
		}
		Map<String, String> result = new HashMap<>();
		if (isEmpty(request.get("app_id")) || isEmpty(request.get("sign"))) {
			result.put("resultStatus", "4000");
			result.put("result", "");
			return result;
		}
		String userId = String.format("2088%012d", Math.abs((long) request.get("app_id").hashCode()));
		result.put("resultStatus", "9000");
		result.put("result", "success=true&result_code=200&auth_code=" + UUID.randomUUID().toString().replace("-", "")
				+ "&user_id=" + userId);
		return result;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
