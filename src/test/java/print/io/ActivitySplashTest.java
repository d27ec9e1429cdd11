/*
 * Checks where the splash activity leads under different settings, using Robolectric. Each test
 * sets PIO flags or edits the catalogue that the ShopTestBase server answers from. It then builds
 * ActivitySplash through start(), drives the main looper and checks which screen is started next
 * or which dialog is shown. start() stores the controller in splash so that later pause and resume
 * calls reach the same activity.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.bugsense.trace.BugSenseHandler;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivitySplashTest extends ShopTestBase {

	private ActivityController<ActivitySplash> splash;

	/**
	 * setup() runs the whole lifecycle up to resumed. A second call replaces the controller kept
	 * in splash.
	 */
	private ActivitySplash start() {
		splash = Robolectric.buildActivity(ActivitySplash.class).setup();
		return splash.get();
	}

	private ActivitySplash liveWithVersion(int numberOfVersion, boolean forced) throws Exception {
		PIO.setLiveApplication(true);
		// The server answers /api/version from this same JSONObject, so the change is made before
		// start() and the activity fetches the edited version.
		catalogue.getJSONObject("Version").put("Version", "2.0").put("NumberOfVersion", numberOfVersion).put("ForceUpgrade", forced);
		return start();
	}

	/**
	 * getNextStartedActivity consumes the intent, so each intent is reported once. The result is
	 * null if nothing starts within waitFor's limit.
	 */
	private String started(final ActivitySplash activity) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// An implicit intent, such as the store's ACTION_VIEW, has no component, so its action is
		// returned instead of a class name.
		return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
	}

	private void idleSplash() {
		// idleFor also runs tasks posted with a delay up to the splash timeout, so the switch that
		// waits on the timeout gets to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PIO.getSplashScreenTimeout()));
	}

	@Test
	public void endsOnTheFeaturedProductsOfTheServer() throws Exception {
		// The base class disables the splash screen, so the splash moves on without the timeout.
		final ActivityFeaturedProducts featured = (ActivityFeaturedProducts) next(start()).get();
		// The three that the server's data marks featured come first
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(featured.findViewById(R.id.listview_product)).startsWith("Throw Pillows\n$24.99\nAcrylic Prints\n$29.99\nCoasters\n$14.99\n");
			}
		}));
	}

	@Test
	public void splashShowsUntilItsTimeoutThenOpensTheShop() throws Exception {
		PIO.setSplashScreenEnabled(true);
		ActivitySplash activity = start();
		assertTrue(activity.findViewById(R.id.imageview_splash_screen).isShown());
		// Nothing has started before the looper is idled, so the switch is deferred rather than
		// immediate.
		assertNull(shadowOf(activity).peekNextStartedActivity());
		idleSplash();
		assertEquals(ActivityFeaturedProducts.class.getName(), started(activity));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutSplashTheCartOpensAtOnceWhenTheHostAsksForIt() throws Exception {
		PIO.setScreenIdFromApp(1);
		ActivitySplash activity = start();
		// idle() runs only tasks already due, so the cart starting here shows no timeout is waited
		// on.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ActivityShoppingCart.class.getName(), started(activity));
	}

	@Test
	public void pausedSplashOpensTheShopOnResume() throws Exception {
		PIO.setSplashScreenEnabled(true);
		ActivitySplash activity = start();
		// While paused, a full timeout passes without anything starting. After resume, one more
		// timeout is needed.
		splash.pause();
		idleSplash();
		assertNull(shadowOf(activity).peekNextStartedActivity());
		splash.resume();
		idleSplash();
		assertEquals(ActivityFeaturedProducts.class.getName(), started(activity));
	}

	@Test
	public void newerVersionOffersTheUpgradeAndLaterGoesOn() throws Exception {
		// A server version number of 2 brings up the upgrade dialog; 1, in
		// sameVersionGoesStraightOn, does not.
		ActivitySplash activity = liveWithVersion(2, false);
		assertTrue(waitShown(activity, R.id.layout_dialog));
		assertEquals(activity.getString(R.string.upgrade_to, "2.0"), text(activity, R.id.textview_upgrade_to));
		Button later = (Button) activity.findViewById(R.id.button_no);
		assertEquals(activity.getString(R.string.later), later.getText().toString());
		later.performClick();
		assertEquals(ActivityFeaturedProducts.class.getName(), started(activity));
	}

	@Test
	public void forcedUpgradeOpensTheStoreOrExits() throws Exception {
		ActivitySplash activity = liveWithVersion(2, true);
		assertTrue(waitShown(activity, R.id.layout_dialog));
		assertEquals(activity.getString(R.string.upgrade_to_force_upgrade, "2.0"), text(activity, R.id.textview_upgrade_to));
		assertEquals(activity.getString(R.string.exit), ((Button) activity.findViewById(R.id.button_no)).getText().toString());
		// The store intent is implicit, so it is read straight from the shadow rather than through
		// started().
		activity.onClickYes(null);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(PIO.getGooglePlayAppUrl(), store.getDataString());
		// In forced mode the No button reads Exit. It finishes the splash without starting
		// anything.
		activity.findViewById(R.id.button_no).performClick();
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).peekNextStartedActivity());
	}

	@Test
	public void sameVersionGoesStraightOn() throws Exception {
		ActivitySplash activity = liveWithVersion(1, false);
		assertEquals(ActivityFeaturedProducts.class.getName(), started(activity));
		assertFalse(activity.findViewById(R.id.layout_dialog).isShown());
	}

	@Test
	public void serverDownShowsTryAgainWhoseOkCloses() throws Exception {
		// The server is stopped before the activity starts, so its requests fail in live mode.
		server.stop();
		PIO.setLiveApplication(true);
		ActivitySplash activity = start();
		assertTrue(waitShown(activity, R.id.dialog_please_try_again));
		activity.onClickOk(null);
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).peekNextStartedActivity());
	}

	@Test
	public void crashReportSessionStartsOnlyWithAKey() throws Exception {
		// sessionKey is static and outlives a test, so it is cleared first.
		BugSenseHandler.sessionKey = null;
		start();
		assertNull(BugSenseHandler.sessionKey);
		PIO.setBugSenseKey("key-1");
		start();
		assertEquals("key-1", BugSenseHandler.sessionKey);
	}
}
