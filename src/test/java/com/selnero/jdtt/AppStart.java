package com.selnero.jdtt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selnero.testutil.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start on this host (README, "Start"): the stand-in server, then the activity that the
 * manifest's MAIN/LAUNCHER intent resolves to, with the manifest's permissions granted; once the
 * news list has loaded it prints the texts on the screen and saves target/start.png. Not part of
 * the test suite (no Test in its name): run it with mvn -q -B test -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		System.out.println("Stand-in server at " + TestEnv.server().base());
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ActivityInfo info = pm.resolveActivity(main, 0).activityInfo;
		main.setClassName(info.packageName, info.name);
		Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), main).setup().get();
		View root = activity.getWindow().getDecorView();
		TestEnv.await(() -> newsShown(root));
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println(info.name + " shows:" + texts);
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}

	private static boolean newsShown(View v) {
		if (v instanceof ListView && v.isShown() && ((ListView) v).getChildCount() > 0) return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (newsShown(((ViewGroup) v).getChildAt(i))) return true;
		return false;
	}

	private static void collectTexts(View v, StringBuilder into) {
		if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect())) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) into.append("\n  ").append(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), into);
	}
}
