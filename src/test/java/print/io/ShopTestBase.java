package print.io;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import print.io.beans.CallbackInfo;

import shop.ShopServer;

/**
 * Runs the stub shop server for each test and starts screens the way the app does.
 */
public abstract class ShopTestBase {

	/**
	 * The same object the server answers from, so a test that edits it changes the replies.
	 */
	protected JSONObject catalogue;
	protected ShopServer server;
	/**
	 * Stays -1 until the shop calls onCartChange.
	 */
	protected int cartCount = -1;

	@Before
	public void startServer() throws Exception {
		catalogue = ShopServer.loadCatalogue();
		// Every test binds the fixed port 18080, so stopServer must free it before the next test
		// starts.
		server = ShopServer.start(18080, catalogue);
		// These statics survive from test to test in the same JVM. Clearing them stops one test
		// from seeing another test's cached data.
		ActivitySideMenu.cart = null;
		ActivitySideMenu.country = null;
		ActivitySideMenu.currency = null;
		ActivitySideMenu.categories = null;
		ActivitySideMenu.featuredProducts = null;
		ActivitySideMenu.allProducts = null;
		ActivitySideMenu.priceEstimate = null;
		ActivityShoppingCart.shippingEstimateTask = null;
		// PIO settings are static too, so each test starts from these defaults.
		PIO.setSplashScreenEnabled(false);
		PIO.setLiveApplication(false);
		PIO.setBugSenseKey(null);
		PIO.setPromoCode(null);
		PIO.setScreenIdFromApp(-1);
		PIO.setRightSideMenu(false);
		PIO.setThreeButtonsBarStyle(false);
		PIO.setHideCategorySearchBar(false);
		PIO.setCountryCode("US");
		PIO.setCurrencyCode("USD");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Runs the main looper, also its delayed work, until the condition holds or 10 s have passed.
	 */
	protected boolean waitFor(Callable<Boolean> condition) throws Exception {
		// At most 500 rounds. The sleep gives background threads real time, and idleFor runs due
		// main-thread work. That is about 5 s of looper time and at least 5 s of real time.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		// Checked once more, so a timeout gives false rather than an exception.
		return condition.call();
	}

	protected boolean waitShown(final Activity activity, final int id) throws Exception {
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(id).isShown();
			}
		});
	}

	/**
	 * Opens the shop as a host app does, through PIO.start, with a callback that keeps the cart
	 * count.
	 */
	protected <T extends Activity> ActivityController<T> startShop() throws Exception {
		// A plain Activity stands as the host. next(host) starts the screen that PIO.start asked
		// for.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		PIO.start(host, new PIOCallback() {
			public void onOrderComplete(CallbackInfo info) {
			}

			public void onCartChange(int itemsCount) {
				cartCount = itemsCount;
			}
		});
		return next(host);
	}

	/**
	 * Saves the shopper's country and the US dollar as the app saves them.
	 */
	protected void saveSettings(String countryCode) {
		// Mode 0 is MODE_PRIVATE. commit() writes at once, so the values are there before any
		// screen starts.
		RuntimeEnvironment.getApplication().getSharedPreferences(Constants.SHARED_PREFERENCES, 0).edit()
				.putString(Constants.PREF_CURRENCY, "{\"Code\":\"USD\",\"Symbol\":\"$\"}").putString(Constants.PREF_COUNTRY, "{\"Code\":\"" + countryCode + "\"}").commit();
	}

	/**
	 * Saves a cart of these items, changed at that time, the way the app saves it.
	 */
	protected void saveCart(long changeDate, String... items) throws Exception {
		// Each item must be a JSON object string, or JSONException is thrown.
		JSONArray array = new JSONArray();
		for (String item : items) {
			array.put(new JSONObject(item));
		}
		RuntimeEnvironment.getApplication().getSharedPreferences(Constants.SHARED_PREFERENCES, 0).edit()
				.putString(Constants.PREF_SHOPING_CART, new JSONObject().put("Items", array).toString())
				.putLong(Constants.PREF_SHOPING_CART_CHANGE_DATE, changeDate).commit();
	}

	/**
	 * Starts, as Android would, the screen that the activity started last.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> ActivityController<T> next(ContextWrapper from) throws Exception {
		// This takes the intent off the queue. Without a started activity, or with no component,
		// it fails with NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
	}

	protected static String startedClass(Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The texts of the shown views, in screen order.
	 */
	protected static String texts(View view) {
		// isShown() is also false under a hidden ancestor, so a hidden subtree adds nothing.
		if (!view.isShown()) {
			return "";
		}
		// Each TextView, buttons included, adds its text and "\n", depth first in child order.
		String text = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text += texts(((ViewGroup) view).getChildAt(i));
		}
		return text;
	}
}
