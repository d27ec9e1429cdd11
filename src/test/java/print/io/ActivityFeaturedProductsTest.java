/*
 * Robolectric tests of the featured products screen against a test shop server. They cover the
 * list in the chosen country and currency, retry after a failed load, switching between the
 * featured list and the all-products grid, the side menu, and category and name filtering. They
 * also cover product details, the help video, cart expiry, and the cart and back buttons. Each
 * test calls open, which starts the shop, waits until the catalogue and the list adapter exist,
 * and then runs pending main-thread work. The helpers read product names from an adapter and pick
 * a category by its label.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import print.io.beans.Country;
import print.io.beans.Currency;
import print.io.beans.Product;
import print.io.beans.cart.Cart;

import shop.ShopServer;

import unnamed.SearchResultAdapter;

@RunWith(RobolectricTestRunner.class)
public class ActivityFeaturedProductsTest extends ShopTestBase {

	private ActivityController<ActivityFeaturedProducts> controller;
	private ActivityFeaturedProducts activity;
	private ListView list;
	private GridView grid;

	/**
	 * Opens the products screen and waits for both loads.
	 */
	private void open() throws Exception {
		controller = startShop();
		activity = controller.get();
		list = (ListView) activity.findViewById(R.id.listview_product);
		grid = (GridView) activity.findViewById(R.id.gridview_product);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both loads must have landed: the static catalogue on ActivitySideMenu and the
				// adapter on the list.
				return ActivitySideMenu.allProducts != null && list.getAdapter() != null;
			}
		});
		// The sleep lets background loads post their results, and idling the main looper for 300
		// ms then runs those posts, so the adapters are filled before any assertion.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	private ArrayList<String> names(AdapterView<?> view) {
		ArrayList<String> names = new ArrayList<String>();
		// Any adapter whose items are Product objects works here; both the product adapters and
		// the search adapter return products.
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			names.add(((Product) view.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	private void pickCategory(String name) {
		activity.onClickDropDownMenu(null);
		ViewGroup menu = (ViewGroup) activity.findViewById(R.id.drop_down_menu);
		for (int i = 0; i < menu.getChildCount(); i++) {
			// Menu children are read as text views, and each one whose label equals the name is
			// clicked.
			if (((TextView) menu.getChildAt(i)).getText().equals(name)) {
				menu.getChildAt(i).performClick();
			}
		}
		// A pick must close the drop-down even when the category has no products.
		assertFalse(menu.isShown());
	}

	@Test
	public void featuredProductsInTheChosenCountryAndCurrency() throws Exception {
		PIO.setCountryCode("DE");
		PIO.setCurrencyCode("EUR");
		open();
		assertEquals("Shipping to GERMANY", text(activity, R.id.textview_country_drop_down));
		// Only the start of the list text is checked: the first three rows' names and their euro
		// prices.
		assertTrue(texts(list).startsWith("Throw Pillows\n€22.49\nAcrylic Prints\n€26.99\nCoasters\n€13.49\n"));
		// The chosen codes must also be saved in shared preferences, read back here through the
		// beans' own JSON parsers.
		assertEquals("EUR", Currency.fromJsonString(activity.getSharedPrefs().getString(Constants.PREF_CURRENCY, "")).getCode());
		assertEquals("DE", Country.fromJsonString(activity.getSharedPrefs().getString(Constants.PREF_COUNTRY, "")).getCode());
	}

	@Test
	public void failedLoadShowsTryAgainThatOkHides() throws Exception {
		// With the server down, the first load fails, so the try-again dialog must appear.
		server.stop();
		open();
		assertTrue(waitShown(activity, R.id.dialog_please_try_again));
		activity.onClickOk(null);
		assertFalse(activity.findViewById(R.id.dialog_please_try_again).isShown());
		// Back on the screen it fetches again
		server = ShopServer.start(18080, catalogue);
		// Pausing and resuming triggers a new load, which now succeeds with three featured rows.
		controller.pause().resume();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 3;
			}
		}));
	}

	@Test
	public void toggleShowsAllProductsAndBackReturnsToFeaturedThenLeaves() throws Exception {
		open();
		activity.findViewById(R.id.imageview_toggle_featured_all_products).performClick();
		assertTrue(grid.isShown());
		// The grid holds five products, against three in the featured list.
		assertEquals(5, grid.getAdapter().getCount());
		activity.onBackPressed();
		assertTrue(list.isShown());
		// The first back only returns from the grid to the list; the second back finishes the
		// screen.
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void sideMenuReachesAllProductsThroughNewIntent() throws Exception {
		open();
		// Without the right-side menu setting, the right menu icon stays hidden.
		assertFalse(activity.findViewById(R.id.imageview_menu_right).isShown());
		activity.findViewById(R.id.imageview_menu).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		assertEquals(2, menu.getMenu().size());
		// The second of the two menu items leads to all products; it starts an intent with
		// show_all_products, which switches to the grid when delivered as a new intent.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertTrue(intent.getBooleanExtra("show_all_products", false));
		controller.newIntent(intent);
		assertTrue(grid.isShown());
		PIO.setRightSideMenu(true);
		// Opening again after the setting is turned on shows the right menu icon.
		open();
		assertTrue(activity.findViewById(R.id.imageview_menu_right).isShown());
	}

	@Test
	public void categoryFilterKeepsFirstCategoryMatchesAndAllRestores() throws Exception {
		open();
		ArrayList<String> featured = names(list);
		pickCategory("Wall art");
		assertEquals("[Acrylic Prints, Wood Prints]", names(list).toString());
		// Nothing in this category: the list stays as it is
		pickCategory("Phone cases");
		assertEquals("[Acrylic Prints, Wood Prints]", names(list).toString());
		// All categories must restore the exact featured order saved before filtering.
		pickCategory("All categories");
		assertEquals(featured, names(list));
	}

	@Test
	public void searchFiltersAllProductsByNameAndCloseRestores() throws Exception {
		open();
		ArrayList<String> featured = names(list);
		activity.onClickSearch(null);
		final EditText search = (EditText) activity.findViewById(R.id.edittext_search);
		assertTrue(search.isShown());
		search.setText("prints");
		// Filtering runs off the main thread, so the test polls until the two matches are
		// published.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		}));
		assertEquals("[Acrylic Prints, Wood Prints]", names(list).toString());
		list.performItemClick(null, 1, 1);
		assertEquals(ActivityProductDetails.class.getName(), startedClass(activity));
		// Clicking a match opens its details and clears the search text.
		assertEquals("", search.getText().toString());
		activity.onClickClose(null);
		assertFalse(search.isShown());
		assertEquals(featured, names(list));
		// In all-products mode close brings the grid back
		activity.onClickToggleFeaturedAllProducts(null);
		activity.onClickSearch(null);
		// Opening search while in all-products mode puts the name search adapter on the list.
		assertTrue(list.getAdapter() instanceof SearchResultAdapter);
		activity.onBackPressed();
		assertTrue(grid.isShown());
		assertFalse(list.isShown());
	}

	@Test
	public void productDetailsOpenThePillowGridOrSayNotSupported() throws Exception {
		open();
		// Position 0 is Throw Pillows, whose customize step opens the pillow grid with five
		// variant strings.
		list.performItemClick(null, 0, 0);
		ActivityProductDetails details = (ActivityProductDetails) next(activity).get();
		assertEquals("Throw Pillows", text(details, R.id.textview_product_name));
		details.onClickCustomize(null);
		Intent grid = shadowOf(details).getNextStartedActivity();
		assertEquals(ActivityThrowPillowGrid.class.getName(), grid.getComponent().getClassName());
		assertEquals(5, grid.getStringArrayListExtra("product_variants_string_array").size());
		// Position 1 is a product the customize step does not support, so only a toast appears.
		list.performItemClick(null, 1, 1);
		details = (ActivityProductDetails) next(activity).get();
		details.onClickCustomize(null);
		assertEquals(activity.getString(R.string.product_not_supported), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpVideoPlaysAndItsEndClearsThePreference() throws Exception {
		// play_video is set before opening so the help video starts by itself; commit writes it
		// synchronously.
		RuntimeEnvironment.getApplication().getSharedPreferences(Constants.SHARED_PREFERENCES, 0).edit().putBoolean("play_video", true).commit();
		open();
		// Set: the video starts by itself after the load
		ActivityAnimatedHelp help = (ActivityAnimatedHelp) next(activity).get();
		assertTrue(help.getIntent().getStringExtra("video_to_play").endsWith("/" + R.raw.help_first));
		// The video view is the first child of the help screen's content, and firing its
		// completion listener ends the playback.
		shadowOf((android.widget.VideoView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0)).getOnCompletionListener().onCompletion(null);
		assertEquals(Activity.RESULT_OK, shadowOf(help).getResultCode());
		// Delivering the OK result by hand must turn play_video off.
		activity.onActivityResult(56797, Activity.RESULT_OK, null);
		assertFalse(activity.getSharedPrefs().getBoolean("play_video", true));
		activity.onClickHelp(null);
		assertEquals(ActivityAnimatedHelp.class.getName(), startedClass(activity));
	}

	@Test
	public void cartOlderThanThirtyDaysIsEmptied() throws Exception {
		// One day in milliseconds is 24 × 3600 × 1000 = 86,400,000, held as a long so multiples of
		// it stay exact.
		long day = 24 * 3600 * 1000L;
		String item = "{\"ProductId\":105,\"Quantity\":1,\"Price\":24.99}";
		// A 29-day-old cart is within the limit, so its one item survives.
		saveCart(Calendar.getInstance().getTimeInMillis() - 29 * day, item);
		open();
		assertEquals(1, ActivitySideMenu.cart.getItems().size());
		// Clearing the static cart means the next open does not keep the cart held from the
		// previous one.
		ActivitySideMenu.cart = null;
		saveCart(Calendar.getInstance().getTimeInMillis() - 31 * day, item);
		open();
		// A 31-day-old cart must be emptied in memory, in cartCount and in the saved preferences.
		assertEquals(0, ActivitySideMenu.cart.getItems().size());
		assertEquals(0, cartCount);
		assertEquals(0, Cart.fromJsonString(activity.getSharedPrefs().getString(Constants.PREF_SHOPING_CART, "")).getItems().size());
	}

	@Test
	public void cartIconOpensTheCartAndThreeButtonBarGoesBack() throws Exception {
		PIO.setThreeButtonsBarStyle(true);
		PIO.setHideCategorySearchBar(true);
		open();
		// Both settings take effect on open: the category bar is hidden and the three-button bar
		// is used.
		assertFalse(activity.findViewById(R.id.layout_categories).isShown());
		activity.onClickShoppingCart(null);
		assertEquals(ActivityShoppingCart.class.getName(), startedClass(activity));
		View back = activity.findViewById(R.id.layout_back_button);
		assertTrue(back.isShown());
		back.performClick();
		// The bar's back button finishes the screen.
		assertTrue(activity.isFinishing());
	}
}
