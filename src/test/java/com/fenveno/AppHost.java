package com.fenveno;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.fenveno.SDK.aofcameralib.AofCamDevice;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Starts the app under Robolectric, its host here: `mvn -q test-compile exec:java`. It turns the
 * camera stand-in on (settings: stubs/aofcamera.properties or -Daofcam.*), sends the launcher Intent, idles the looper and writes a PNG of each screen
 * it reaches into screens/ (-Dscreens=DIR to change), until the live view has run for a while.
 */
public class AppHost {

	public static void main(String[] args) {
		// Robolectric instruments the Android jars at run time instead of using pre-instrumented
		// ones.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result r = JUnitCore.runClasses(Run.class);
		for (Failure f : r.getFailures())
			System.err.println(f.getTrace());
		// The exit status is 0 only if the test passed, so a calling script can fail on it.
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w640dp-h360dp-land")
	public static class Run {
		@Test
		public void start() throws IOException {
			File dir = new File(System.getProperty("screens", "screens"));
			dir.mkdirs();
			AofCamDevice.start();
			AofHost host = new AofHost();
			Activity shot = null;
			int n = 0;
			host.launch();
			// The counter adds only 100 ms per round, so the rounds that take screenshots run
			// longer than this bound in total.
			for (long t = 0; t < 40000; t += 100) {
				Activity top = host.top();
				// One PNG per new top activity; the same screen is not shot twice in a row.
				if (top != null && top != shot) {
					shot = top;
					boolean liveView = "AofRemoteLiveViewBase".equals(top.getClass().getSimpleName());
					// the live view gets time to load the camera's state and stream
					host.run(Duration.ofMillis(liveView ? 4000 : 300));
					write(top, new File(dir, (++n) + "-" + top.getClass().getSimpleName() + ".png"));
					if (liveView)
						break;
				}
				host.run(Duration.ofMillis(100));
			}
		}

		private static void write(Activity a, File f) throws IOException {
			View decor = a.getWindow().getDecorView();
			// createBitmap rejects a width or height of 0, which a decor view that is not yet laid
			// out reports.
			Bitmap bmp = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bmp));
			try (FileOutputStream out = new FileOutputStream(f)) {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screen: " + f);
		}
	}
}
