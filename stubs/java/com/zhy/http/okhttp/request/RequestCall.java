/*
 * Stand-in for okhttputils' RequestCall (com.zhy.http.okhttp.request): sends the request through
 * OkHttp on its own threads and answers the callback on Android's main thread. A reply outside
 * 2xx goes to onError.
 */
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
	private static final OkHttpClient CLIENT = new OkHttpClient();
	private final Request request;

	public RequestCall(Request request) {
		this.request = request;
	}

	public <T> void execute(final Callback<T> callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		CLIENT.newCall(request).enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(final Call call, final IOException e) {
				main.post(() -> callback.onError(call, e, 0));
			}

			@Override
			public void onResponse(final Call call, Response response) {
				try {
					if (!response.isSuccessful())
						throw new IOException("request failed, response code " + response.code());
					final T result = callback.parseNetworkResponse(response, 0);
					main.post(() -> callback.onResponse(result, 0));
				} catch (final Exception e) {
					main.post(() -> callback.onError(call, e, 0));
				} finally {
					response.close();
				}
			}
		});
	}
}
