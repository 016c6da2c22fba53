/*
 * Runs one payment and one image download against the stubs, taking the item id, name and URL from
 * system properties. It prints each step and asserts nothing.
 */
package example;

import android.app.Activity;
import android.graphics.Bitmap;

import com.im91.emg2.dangle.IAPHandler;
import com.nd.commplatform.image.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Plays the game's part, run on request only:
 * mvn -q test -Dtest=GameExample -Did=ABCD12 -Dname=... -Durl=...
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

	@Test
	public void run() throws Exception {
		String id = System.getProperty("id");
		String name = System.getProperty("name");
		String url = System.getProperty("url");

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		System.out.println("pay: onPay(" + id + ", " + name + ")");
		// In a fresh run the billing stub answers -1, or -5 for an empty name, so the toast
		// reports failure.
		IAPHandler.onPay(activity, id, name);
		// Runs the tasks waiting on the main looper so the toast exists before it is read.
		ShadowLooper.idleMainLooper();
		System.out.println("pay: toast " + ShadowToast.getTextOfLatestToast());

		final CountDownLatch done = new CountDownLatch(1);
		final boolean[] success = new boolean[1];
		System.out.println("image: request " + url);
		ImageLoader.getInstance().request(url, null, new ImageLoader.DownloadListener() {
			@Override
			public void onComplete(String url, boolean ok) {
				success[0] = ok;
				done.countDown();
			}
		});
		// The listener runs on the download thread. The latch both bounds the wait and makes
		// success[0] visible to this thread.
		if (done.await(15, TimeUnit.SECONDS))
			System.out.println("image: downloaded " + (success[0] ? "ok" : "failed"));
		else
			System.out.println("image: no report within 15 s");
		Bitmap bitmap = ImageLoader.getInstance().load(url, null);
		// Prints none when nothing is cached, as when the download failed or had not finished
		// within 15 s.
		System.out.println("image: cached " + (bitmap == null ? "none"
				: bitmap.getWidth() + "x" + bitmap.getHeight()));
		// Ends the singleton's download thread.
		ImageLoader.getInstance().release();
		System.out.println("image: released");
	}
}
