/*
 * Opens one root activity named by the "root" system property, looking in the activitys package
 * first and then in slidelayout, and lets pending work settle. It then prints every text in its
 * window and draws the window into a PNG under target/screens. GraphicsMode NATIVE makes the
 * drawing produce real pixels.
 */
package com.welsafen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs a root screen of the app under Robolectric (its host here) against the stub
 * server, prints the texts it shows and writes target/screens/ROOT.png.
 * mvn -q test -Dtest=StartApp -Droot=TabNexusActivity (or SlideUIActivity)
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
	@Test
	public void start() throws Exception {
		String root = System.getProperty("root", "TabNexusActivity");
		Class<?> cls;
		try {
			cls = Class.forName("com.welsafen.activitys." + root);
		} catch (ClassNotFoundException e) {
			cls = Class.forName("com.welsafen.slidelayout." + root);
		}
		Activity activity = Robolectric.buildActivity(cls.asSubclass(Activity.class)).setup().get();
		settle();
		View decor = activity.getWindow().getDecorView();
		for (String text : texts(decor)) {
			System.out.println(text);
		}
		File file = new File("target/screens/" + root + ".png");
		file.getParentFile().mkdirs();
		// The bitmap takes the decor view's laid-out size, so the window must have been measured
		// by setup() before this point.
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		FileOutputStream out = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + file);
	}
}
