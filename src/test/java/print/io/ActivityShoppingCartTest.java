/*
 * Robolectric tests of the shopping cart screen. They cover row text and totals, the empty cart,
 * swiping rows open, deleting after confirmation, editing and previewing, coupons, the shipping
 * step with its background estimate, and back. open saves US settings and, if asked, a cart before
 * starting the shop. It keeps the temp image file so a delete can be checked on disk. drag sends
 * down, move and up events to a row's front, so the adapter's gesture detector sees a horizontal
 * scroll. applyCoupon types a code, applies it and waits for the coupon dialog.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import print.io.beans.cart.Cart;

@RunWith(RobolectricTestRunner.class)
public class ActivityShoppingCartTest extends ShopTestBase {

	private ActivityController<ActivityShoppingCart> controller;
	private ActivityShoppingCart activity;
	private ListView list;
	private File image;

	// A cart of a pillow, a magnet and an unsupported product, opened as the host's screen 1
	private void open(boolean withItems) throws Exception {
		// A real file on disk, so the delete test can check that the item's image is removed.
		image = File.createTempFile("item", ".png");
		saveSettings("US");
		if (withItems) {
			// The variant and photo values are JSON strings nested inside the item JSON, hence the
			// escaped quotes.
			saveCart(System.currentTimeMillis(),
					"{\"ProductId\":105,\"Quantity\":2,\"Price\":24.99,\"ProductImage\":\"" + image + "\",\"ProductVariant\":\"{\\\"Sku\\\":\\\"TP-Z-16\\\"}\",\"SelectedPhotos\":[{\"Name\":\"p1\",\"Json\":\"{}\"}]}",
					"{\"ProductId\":109,\"Quantity\":1,\"Price\":9.99,\"ProductVariant\":\"{\\\"Sku\\\":\\\"MM-3x3\\\"}\"}",
					"{\"ProductId\":999,\"Quantity\":1,\"Price\":5}");
		}
		PIO.setScreenIdFromApp(1);
		controller = startShop();
		activity = controller.get();
		list = (ListView) activity.findViewById(R.id.listview_shopping_cart);
	}

	private View row(int position, int id) {
		return list.getChildAt(position).findViewById(id);
	}

	private void touch(View view, int action, float x) {
		// y stays at 20, so only x moves and every drag is purely horizontal.
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 20, 0));
	}

	private void drag(int position, float distance) {
		View front = row(position, R.id.swipe_layout_product);
		touch(front, MotionEvent.ACTION_DOWN, 300);
		// Moving left by distance gives the detector's first scroll a distanceX equal to it: 300
		// minus 200 gives 100 for a 100-pixel drag.
		touch(front, MotionEvent.ACTION_MOVE, 300 - distance);
		touch(front, MotionEvent.ACTION_UP, 300 - distance);
	}

	private void applyCoupon(String code) throws Exception {
		((EditText) activity.findViewById(R.id.edittext_coupon)).setText(code);
		activity.onClickApplyCoupon(null);
		assertTrue(waitShown(activity, R.id.dialog_coupon));
	}

	@Test
	public void rowsTotalAndAddMoreProducts() throws Exception {
		open(true);
		// Three items plus one more row, which the last check shows opens the products screen.
		assertEquals(4, list.getCount());
		// Row 0's line total is price times quantity: 24.99 × 2 = 49.98.
		assertEquals("x 2\n$49.98\n", texts(row(0, R.id.swipe_layout_product)));
		// The total is 49.98 + 9.99 + 5 = 64.97.
		assertEquals("$64.97", text(activity, R.id.textview_price));
		list.getChildAt(3).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityFeaturedProducts.class.getName(), intent.getComponent().getClassName());
		// The products screen is reached with clear-top and single-top, and the cart then
		// finishes.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, intent.getFlags());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void emptyCartHidesCheckoutAndCouponAndCannotShip() throws Exception {
		open(false);
		assertFalse(activity.findViewById(R.id.button_shipping_method).isShown());
		assertFalse(activity.findViewById(R.id.layout_promo_code).isShown());
		assertFalse(activity.findViewById(R.id.layout_coupon).isShown());
		assertEquals("$0.00", text(activity, R.id.textview_price));
		activity.onClickShippingMethod(null);
		// Asking for shipping with nothing in the cart only shows a toast.
		assertEquals(activity.getString(R.string.shopping_cart_empty), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void swipeOpensPastTheDeleteWidthAndOneRowAtATime() throws Exception {
		open(true);
		drag(0, 60);
		// A 60-pixel drag springs back to 0, while a 100-pixel drag settles at -160.
		assertEquals(0, row(0, R.id.swipe_layout_product).getX(), 0);
		drag(0, 100);
		assertEquals(-160, row(0, R.id.swipe_layout_product).getX(), 0);
		drag(1, 100);
		// Opening row 1 closes row 0, so only one row is open at a time.
		assertEquals(0, row(0, R.id.swipe_layout_product).getX(), 0);
		assertEquals(-160, row(1, R.id.swipe_layout_product).getX(), 0);
	}

	@Test
	public void deleteAsksThenRemovesTheItemAndItsImage() throws Exception {
		open(true);
		drag(0, 100);
		row(0, R.id.layout_delete).performClick();
		assertTrue(activity.findViewById(R.id.dialog_delete_confirmation).isShown());
		// Coming back closes it with the row
		controller.pause().resume();
		assertFalse(activity.findViewById(R.id.dialog_delete_confirmation).isShown());
		activity.onClickNoDeleteConfirmation(null);
		shadowOf(Looper.getMainLooper()).idle();
		// Declining keeps all three items, and the row is back at rest once the main looper has
		// run.
		assertEquals(3, ActivitySideMenu.cart.getItems().size());
		assertEquals(0, row(0, R.id.swipe_layout_product).getX(), 0);
		drag(0, 100);
		row(0, R.id.layout_delete).performClick();
		activity.onClickYesDeleteConfirmation(null);
		// Confirming removes the item's image file, and the total drops to 9.99 + 5 = 14.99.
		assertFalse(image.exists());
		assertEquals("$14.99", text(activity, R.id.textview_price));
		// Two items remain in both cartCount and the saved cart JSON.
		assertEquals(2, cartCount);
		assertEquals(2, Cart.fromJsonString(activity.getSharedPrefs().getString(Constants.PREF_SHOPING_CART, "")).getItems().size());
	}

	@Test
	public void editOrPreviewOpensTheProductsEditor() throws Exception {
		open(true);
		drag(0, 100);
		row(0, R.id.layout_edit).performClick();
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityCustomizeProduct.class.getName(), edit.getComponent().getClassName());
		// The edit intent carries the row position, the edit flag and the item's photos keyed by
		// name.
		assertEquals(0, edit.getIntExtra("cart_item_position", -1));
		assertTrue(edit.getBooleanExtra("com.picture.app.edit", false));
		assertTrue(edit.getBundleExtra("photos").containsKey("p1"));
		// A tap on the image previews
		View front = row(1, R.id.swipe_layout_product);
		// Down and up at the same x make a single tap, which the adapter passes on because x 30
		// lies within the image's edges.
		touch(front, MotionEvent.ACTION_DOWN, 30);
		touch(front, MotionEvent.ACTION_UP, 30);
		Intent preview = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityStickerBook.class.getName(), preview.getComponent().getClassName());
		assertTrue(preview.getBooleanExtra("com.picture.app.preview", false));
		// The item with no variant cannot be edited, so a not-supported toast appears.
		activity.onClickEditItem(2, false);
		assertEquals(activity.getString(R.string.product_not_supported), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void couponAppliedLowersTheTotalAndIsReappliedAfterADelete() throws Exception {
		PIO.setPromoCode("SAVE10");
		open(true);
		assertTrue(activity.findViewById(R.id.layout_coupon).isShown());
		assertEquals("SAVE10", text(activity, R.id.edittext_coupon));
		applyCoupon("SAVE10");
		// SAVE10 takes $6.00 off, so the total falls from 64.97 to 58.97.
		assertEquals(activity.getString(R.string.coupon_applied) + " $6.00", text(activity, R.id.textview_message));
		activity.onClickOk(null);
		assertEquals("-$6.00", text(activity, R.id.textview_discount));
		assertEquals("$58.97", text(activity, R.id.textview_price));
		drag(0, 100);
		row(0, R.id.layout_delete).performClick();
		activity.onClickYesDeleteConfirmation(null);
		// After row 0 is deleted, the coupon is applied again without a click and now yields
		// $1.00.
		assertTrue(waitShown(activity, R.id.dialog_coupon));
		assertEquals(activity.getString(R.string.coupon_applied) + " $1.00", text(activity, R.id.textview_message));
	}

	@Test
	public void couponThatIsEmptyUnknownOrNotAppliedSaysSo() throws Exception {
		open(true);
		activity.findViewById(R.id.layout_promo_code).performClick();
		assertTrue(activity.findViewById(R.id.layout_coupon).isShown());
		applyCoupon("");
		// Empty, not-applicable and unknown codes each give their own message; none of them leaves
		// a promo code or a visible discount.
		assertEquals(activity.getString(R.string.enter_promo_code), text(activity, R.id.textview_message));
		activity.onClickOk(null);
		applyCoupon("BIG50");
		assertEquals(activity.getString(R.string.coupon_not_applied), text(activity, R.id.textview_message));
		assertNull(activity.getPromoCode());
		activity.onClickOk(null);
		applyCoupon("NOPE");
		assertEquals(activity.getString(R.string.invalid_coupon), text(activity, R.id.textview_message));
		activity.onClickOk(null);
		assertTrue(activity.findViewById(R.id.layout_coupon).isShown());
		assertFalse(activity.findViewById(R.id.textview_discount).isShown());
	}

	@Test
	public void shippingStartsTheEstimateAndOpensTheShippingStep() throws Exception {
		open(true);
		activity.setHelpVisible(true);
		activity.onClickShippingMethod(null);
		// With help visible, shipping first shows the help dialog; No starts nothing, and Yes goes
		// on to the shipping methods step.
		assertTrue(activity.findViewById(R.id.layout_dialog_help).isShown());
		activity.onClickNoDialogHelp(null);
		assertNull(shadowOf(activity).peekNextStartedActivity());
		activity.onClickShippingMethod(null);
		activity.onClickYesDialogHelp(null);
		assertEquals(ActivityShoppingMethods.class.getName(), startedClass(activity));
		// The estimate runs as a background task, so the test polls for its broadcast.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty();
			}
		}));
		Intent estimate = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		// $59.97 equals 49.98 + 9.99, the two items that carry a variant.
		assertTrue(estimate.getStringExtra(Constants.INTENT_SHIPING_PRICES_RESPONSE).contains("\"FormattedPrice\":\"$59.97\""));
		activity.onClickShippingMethod(null);
		controller.pause().resume();
		// After a second shipping request and a pause and resume, no estimate task is left in the
		// static field.
		assertNull(ActivityShoppingCart.shippingEstimateTask);
	}

	@Test
	public void backDropsTheDiscountAndFromScreenOneGoesToTheProducts() throws Exception {
		open(true);
		ActivitySideMenu.cart.setDiscountAmount(5);
		// Back clears the cart's discount, resets the screen id to -1 and, because the screen was
		// opened as screen 1, opens the products screen.
		activity.onBackPressed();
		assertEquals(ActivityFeaturedProducts.class.getName(), startedClass(activity));
		assertEquals(-1, PIO.getScreenIdFromApp());
		assertEquals(0, ActivitySideMenu.cart.getDiscountAmount(), 0);
	}
}
