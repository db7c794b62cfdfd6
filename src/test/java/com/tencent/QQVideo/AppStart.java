/*
 * Runs the app once from its splash activity through the test host and reports the result. It
 * prints the class in front and every visible, non-empty text under that activity's window. It
 * also draws all live activities, bottom to top, onto one bitmap sized to the first activity's
 * window and saves it as a PNG.
 */
package com.tencent.QQVideo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.QQVideo.Login.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, not a test: launches the app in Robolectric as the launcher does, lets the host
 * run, then prints the screen in front with its visible texts and saves it as target/start.png.
 * Run by: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		Host.reset();
		Host.start(SplashScreen.class, null);
		// Gives the splash screen half a second of real time to move on to whatever it starts.
		Host.run();
		Activity top = Host.top();
		System.out.println("In front: " + top.getClass().getName());
		printTexts(top.getWindow().getDecorView());
		// The bitmap takes the size of the bottom activity's window; any smaller window is drawn
		// over it.
		View screen = Host.activities().get(0).getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (Activity a : Host.activities()) {
			View decor = a.getWindow().getDecorView();
			canvas.save();
			// Each window is centred on the first one: for a 1280x720 screen and a 600x300 dialog
			// the shift is (340, 210).
			canvas.translate((screen.getWidth() - decor.getWidth()) / 2f, (screen.getHeight() - decor.getHeight()) / 2f);
			decor.draw(canvas);
			canvas.restore();
		}
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved: target/start.png");
	}

	private static void printTexts(View view) {
		// A view that is not VISIBLE is skipped together with all its children, so hidden texts
		// are never printed.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  \"" + ((TextView) view).getText() + "\"");
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
		}
	}
}
