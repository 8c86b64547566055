/*
 * Runs each request on the IntentService worker thread: it reads the URL, downloads the file
 * synchronously with OkHttp, then starts an ACTION_VIEW install intent through a FileProvider
 * content URI. On any IOException the partial file is deleted and no installer is shown.
 */
package com.selnero.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 后台下载新版本安装包（extra "apkUrl"）到 SD卡/kuaixun.apk，完成后打开安装界面
 */
public class UpdateService extends IntentService {

	public UpdateService() {
		super("UpdateService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String apkUrl = intent == null ? null : intent.getStringExtra("apkUrl");
		// A null intent, missing extra or empty URL ends the request without touching storage.
		if (apkUrl == null || apkUrl.length() == 0) {
			return;
		}
		// The same fixed file name each time, so a new download overwrites the last one.
		File apk = new File(Environment.getExternalStorageDirectory() + "/", "kuaixun.apk");
		try {
			download(apkUrl, apk);
		} catch (IOException e) {
			e.printStackTrace();
			apk.delete();
			return;
		}
		Intent install = new Intent(Intent.ACTION_VIEW);
		// getUriForFile throws IllegalArgumentException unless a provider with this authority
		// declares a path covering the file.
		install.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk),
				"application/vnd.android.package-archive");
		// NEW_TASK is needed to start an activity from a service, and the read grant lets the
		// installer open the content URI.
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(install);
	}

	private void download(String url, File apk) throws IOException {
		// execute blocks, which is allowed here because onHandleIntent runs off the main thread.
		Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
		try {
			if (!response.isSuccessful()) {
				// A non-2xx status becomes an IOException, so the caller deletes the file and
				// stops.
				throw new IOException("HTTP " + response.code());
			}
			// Creates the directory in case it is missing, so FileOutputStream can open the file.
			apk.getParentFile().mkdirs();
			InputStream in = response.body().byteStream();
			FileOutputStream out = new FileOutputStream(apk);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			// Closing the response frees its body and connection on success and on every thrown
			// error.
			response.close();
		}
	}
}
