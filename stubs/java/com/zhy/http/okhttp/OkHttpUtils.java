/*
 * Stand-in for okhttputils' OkHttpUtils (com.zhy.http.okhttp): starts a GET or a form POST
 * that is sent through OkHttp 3.
 */
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

public class OkHttpUtils {
	public static GetBuilder get() {
		return new GetBuilder();
	}

	public static PostFormBuilder post() {
		return new PostFormBuilder();
	}
}
