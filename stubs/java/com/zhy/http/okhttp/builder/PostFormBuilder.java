/*
 * Stand-in for okhttputils' PostFormBuilder (com.zhy.http.okhttp.builder): a form-encoded POST.
 * A key added twice keeps its last value.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;

public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {
	private final Map<String, String> params = new LinkedHashMap<>();

	public PostFormBuilder addParams(String key, String value) {
		params.put(key, value);
		return this;
	}

	@Override
	public RequestCall build() {
		FormBody.Builder form = new FormBody.Builder();
		for (Map.Entry<String, String> param : params.entrySet())
			form.add(param.getKey(), param.getValue());
		return new RequestCall(request().post(form.build()).build());
	}
}
