package print.io;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a user would, with the stub server as its peer, and prints the screen it
 * ends on: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch extends ShopTestBase {

	@Test
	public void launch() throws Exception {
		PIO.setSplashScreenEnabled(true);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(RuntimeEnvironment.getApplication(), ActivitySplash.class);
		Activity screen = Robolectric.buildActivity(ActivitySplash.class, launcher).setup().get();
		// Lets the splash timeout pass so the first screen starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PIO.getSplashScreenTimeout()));
		// Follows the chain of started screens until one starts no other. The last one is printed.
		while (shadowOf(screen).peekNextStartedActivity() != null) {
			screen = next(screen).get();
			// A screen that loads shows the progress dialog until its data is in
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing();
				}
			});
			// Gives short delayed work after a load the chance to start the next screen.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		System.out.println("== " + screen.getClass().getSimpleName() + ": " + screen.getTitle() + " ==");
		System.out.print(texts(screen.getWindow().getDecorView()));
	}
}
