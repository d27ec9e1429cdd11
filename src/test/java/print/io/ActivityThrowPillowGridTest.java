/*
 * Checks the throw-pillow variant grid. open() reaches it the way the app does: it saves a shopper
 * country, builds the product details screen with the first product from the server, taps
 * customize and starts the screen that requests. Then it waits until the grid has its 8 children.
 * item() indexes a cell by grid row and by position inside that row. The last test exercises
 * ActivityShoppingMethods instead of the grid.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import print.io.network.RestClient;

@RunWith(RobolectricTestRunner.class)
public class ActivityThrowPillowGridTest extends ShopTestBase {

	private ActivityController<ActivityThrowPillowGrid> controller;
	private ActivityThrowPillowGrid activity;
	private ViewGroup grid;

	/**
	 * Opens the grid from the throw pillows' details, as the app does, for a shopper in that
	 * country.
	 */
	private void open(String countryCode) throws Exception {
		// saveSettings runs before any activity is built so that the grid reads the chosen
		// country.
		saveSettings(countryCode);
		// The product travels as its JSON text in the "product" extra, like the one
		// ActivityProductDetails passes on.
		Intent intent = new Intent().putExtra("product", RestClient.getAllProducts("US", "USD", "", RuntimeEnvironment.getApplication()).get(0).toString());
		ActivityProductDetails details = Robolectric.buildActivity(ActivityProductDetails.class, intent).setup().get();
		details.onClickCustomize(null);
		controller = next(details);
		activity = controller.get();
		grid = (ViewGroup) activity.findViewById(R.id.linearLayoutMainScroll);
		// 8 children: index 0 is the title, 2 is "With zipper", 3 and 4 hold the zipper variants
		// (2 then 1), 6 is "Without zipper" and 7 holds its row. Indices 1 and 5 add no text.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getChildCount() == 8;
			}
		}));
	}

	private View item(int row, int column) {
		// Only the variant rows are ViewGroups of cells, so row must index one of them.
		return ((ViewGroup) grid.getChildAt(row)).getChildAt(column);
	}

	@Test
	public void variantsSplitByPillowTypeTwoPerRow() throws Exception {
		open("US");
		assertEquals("Step 1: choose your pillow\nWith zipper\n", texts(grid.getChildAt(0)) + texts(grid.getChildAt(2)));
		assertEquals(2, ((ViewGroup) grid.getChildAt(3)).getChildCount());
		// Three zipper variants: the last row holds one
		assertEquals(1, ((ViewGroup) grid.getChildAt(4)).getChildCount());
		assertEquals("14\" x 14\"\n$24.99\n", texts(item(3, 0)));
		assertEquals("Without zipper\n", texts(grid.getChildAt(6)));
		assertEquals("16\" x 16\"\n$27.99\n", texts(item(7, 0)));
		assertFalse(activity.findViewById(R.id.textview_price).isShown());
		// A second resume rebuilds the same grid
		controller.pause().resume();
		// The count is taken after the reload's progress dialog closes. A count of 8, not 16,
		// shows the grid was rebuilt rather than appended.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		}));
		assertEquals(8, grid.getChildCount());
	}

	@Test
	public void outsideTheUsSizesAreInCentimetres() throws Exception {
		open("DE");
		// Sizes change unit, but the price stays in dollars because saveSettings always saves USD.
		assertEquals("36 x 36 cm\n$24.99\n", texts(item(3, 0)));
	}

	@Test
	public void withoutVariantListTryAgainShowsAndOkHides() throws Exception {
		// A product that carries only an Id has no variant list for the grid to use.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityThrowPillowGrid.class).putExtra("product", "{\"Id\":105}");
		controller = Robolectric.buildActivity(ActivityThrowPillowGrid.class, intent).setup();
		activity = controller.get();
		assertTrue(waitShown(activity, R.id.dialog_please_try_again));
		activity.onClickOk(null);
		assertFalse(activity.findViewById(R.id.dialog_please_try_again).isShown());
		// So does a failed product load
		server.stop();
		// Resuming reloads the product, which now fails against the stopped server.
		controller.pause().resume();
		assertTrue(waitShown(activity, R.id.dialog_please_try_again));
	}

	@Test
	public void pickOpensTheOptionChooserWhoseOkClosesTheGrid() throws Exception {
		open("US");
		// Row 4, cell 0 is the third zipper variant, SKU TP-Z-20 at 29.99.
		item(4, 0).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityChooseGridLayoutTwoScollViews.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getStringExtra("product_variant").contains("TP-Z-20"));
		assertEquals(29.99, intent.getDoubleExtra("selected_canvas_price", 0), 0);
		assertEquals("USD", intent.getStringExtra("selected_canvas_price_currency_code"));
		// A cancelled order keeps the grid open. RESULT_OK finishes it and passes RESULT_OK back
		// to its caller.
		activity.onActivityResult(Constants.REQUEST_CODE_ORDER, Activity.RESULT_CANCELED, null);
		assertFalse(activity.isFinishing());
		activity.onActivityResult(Constants.REQUEST_CODE_ORDER, Activity.RESULT_OK, null);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void helpShowsTheThrowPillowText() throws Exception {
		open("US");
		activity.findViewById(R.id.imageview_info).performClick();
		assertTrue(activity.findViewById(R.id.item_help).isShown());
		assertEquals(activity.getString(R.string.throw_pillow_title), text(activity, R.id.textview_help_bold));
		assertEquals(activity.getString(R.string.help_product_throw_pillow_1_2), text(activity, R.id.textview_help));
	}

	@Test
	public void shippingStepGoesToPaymentAndBackClosesComingSoonFirst() throws Exception {
		ActivityShoppingMethods methods = Robolectric.buildActivity(ActivityShoppingMethods.class).setup().get();
		methods.onClickFindShippingMethod(null);
		// startedClass consumes each intent, so the next assertion sees the following one.
		assertEquals(ActivityPaymentMethod.class.getName(), startedClass(methods));
		methods.onClickShoppingCart(null);
		assertEquals(ActivityShoppingCart.class.getName(), startedClass(methods));
		// The coming-soon panel is shown by hand. The first back only hides it, and the second
		// finishes the screen.
		methods.findViewById(R.id.item_coming_soon).setVisibility(View.VISIBLE);
		methods.onClickBack(null);
		assertFalse(methods.findViewById(R.id.item_coming_soon).isShown());
		assertFalse(methods.isFinishing());
		methods.onClickBack(null);
		assertTrue(methods.isFinishing());
	}
}
