/*
 * Shows the cart as a list whose rows slide sideways to reveal edit and delete buttons, keeps the
 * total price up to date, applies a coupon through a price estimate fetched off the UI thread, and
 * opens the shipping step. Swipe state lives in swipedPosition and swipeOpen, which swipeItemAt
 * sets, the edit and delete handlers read, and refreshCart resets whenever it rebuilds the
 * adapter, as onResume does on every return. cart, currency, country and priceEstimate are
 * inherited fields. A coupon result is kept in priceEstimate until onClickOk dismisses the message
 * dialog and lays out the coupon area from it.
 */
package print.io;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.client.ClientProtocolException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.Currency;
import print.io.beans.GenericPhoto;
import print.io.beans.cart.CartItem;
import print.io.beans.productvariants.Address;
import print.io.beans.productvariants.Order;
import print.io.beans.productvariants.OrderItem;
import print.io.beans.productvariants.Payment;
import print.io.beans.productvariants.ProductVariant;
import print.io.network.RestClient;

import unnamed.SwipeLayoutHelper;
import unnamed.ShippingEstimateTask;
import unnamed.CartListAdapter;

public class ActivityShoppingCart extends ActivitySideMenu {

	/**
	 * Static, so it outlives this screen while the shipping screens run; openShippingAddress
	 * replaces it and onResume cancels and clears it once the cart is back in front.
	 */
	public static ShippingEstimateTask shippingEstimateTask;

	private ListView listView;
	private TextView priceTextView;
	private CartListAdapter cartAdapter;
	private EditText couponEditText;
	/**
	 * Adapter position of the row last slid open, -1 when none; swipeOpen says whether that row is
	 * still open.
	 */
	public int swipedPosition;
	public boolean swipeOpen;
	/**
	 * Set once a coupon has been applied from the button, so that deleting an item asks for the
	 * discount again.
	 */
	private boolean applyingCoupon;
	private boolean helpVisible;
	
	private String promoCode;

	/**
	 * Moves the visible row at adapter position by the drag step, a positive distanceX moving it
	 * left. The adapter position becomes a child index by subtracting the first visible position
	 * less header rows: first visible 5, no headers, position 7 gives child 2. Off-screen rows are
	 * ignored. Steps that would leave the range from minus the combined button widths to 1 are
	 * dropped, not clamped: with edit 100 and delete 120 wide, a move to -230 leaves the row where
	 * it was.
	 */
	public void dragSwipeLayout(final float distanceX, final int position) {
		int firstVisiblePosition = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
		int relativePosition = position - firstVisiblePosition;
		if (relativePosition >= 0 && relativePosition < listView.getChildCount()) {
			View childView = listView.getChildAt(relativePosition);
			RelativeLayout swipeLayout = (RelativeLayout) childView.findViewById(R.id.swipe_layout_product);
			LinearLayout layoutDelete = (LinearLayout) childView.findViewById(R.id.layout_delete);
			LinearLayout layoutEdit = (LinearLayout) childView.findViewById(R.id.layout_edit);
			float newX = swipeLayout.getX() - distanceX;
			if (newX >= -(layoutEdit.getWidth() + layoutDelete.getWidth()) && newX <= 1) {
				swipeLayout.setX(newX);
			}
		}
	}

	/**
	 * Snaps a released row shut or fully open. Less than the delete button's width revealed closes
	 * it; more opens it to show both buttons: with delete 120 and edit 100 wide, x = -100 snaps to
	 * 0 and x = -150 snaps to -220. Closing clears swipeOpen only when this was the open row, and
	 * removes the button listeners so hidden buttons cannot be tapped.
	 */
	public void swipeItemAt(final int position) {
		int firstVisiblePosition = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
		int relativePosition = position - firstVisiblePosition;
		if (relativePosition >= 0 && relativePosition < listView.getChildCount()) {
			View childView = listView.getChildAt(relativePosition);
			RelativeLayout swipeLayout = (RelativeLayout) childView.findViewById(R.id.swipe_layout_product);
			LinearLayout layoutDelete = (LinearLayout) childView.findViewById(R.id.layout_delete);
			LinearLayout layoutEdit = (LinearLayout) childView.findViewById(R.id.layout_edit);
			if (swipeLayout.getX() > -layoutDelete.getWidth()) { //close this item
				swipeLayout.setX(0);
				if (swipedPosition == position) {
					swipeOpen = false;
				}
				layoutEdit.setOnClickListener(null);
				layoutDelete.setOnClickListener(null);
				layoutEdit.setClickable(false);
				layoutDelete.setClickable(false);
			} else if (swipeLayout.getX() <= -layoutDelete.getWidth()) { //open this item
				// Only one row stays open: a different open row is reset and its buttons disabled,
				// but only if it is still on screen.
				if (swipeOpen && position != swipedPosition) { //check if there are other opened items
					int openedRelativePosition = swipedPosition - firstVisiblePosition;
					if (openedRelativePosition >= 0 && openedRelativePosition < listView.getChildCount()) { //check if the opened item is still visible
						View openedView = listView.getChildAt(openedRelativePosition);
						RelativeLayout openedSwipeLayout = (RelativeLayout) openedView.findViewById(R.id.swipe_layout_product);
						LinearLayout openedLayoutDelete = (LinearLayout) openedView.findViewById(R.id.layout_delete);
						LinearLayout openedLayoutEdit = (LinearLayout) openedView.findViewById(R.id.layout_edit);
						SwipeLayoutHelper.reset(openedSwipeLayout);
						openedLayoutEdit.setOnClickListener(null);
						openedLayoutDelete.setOnClickListener(null);
						openedLayoutEdit.setClickable(false);
						openedLayoutDelete.setClickable(false);
					}
				}
				swipeLayout.setX(-(layoutEdit.getWidth() + layoutDelete.getWidth()));
				swipedPosition = position;
				swipeOpen = true;
				// The listener reads swipedPosition when clicked, not the position captured here.
				layoutEdit.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickEditItem(swipedPosition, false);
					}
				});
				layoutDelete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Delete only asks first; onClickYesDeleteConfirmation does the removal at
						// swipedPosition.
						showDeleteConfirmation();
					}
				});
			}
		}
	}

	public void setHelpVisible(boolean helpVisible) {
		this.helpVisible = helpVisible;
	}

	/**
	 * Rebuilds the adapter from the current cart and clears the swipe state, because row views and
	 * positions are recreated; a delete confirmation resting on it closes. An empty cart hides
	 * checkout and coupon controls and drops any discount.
	 */
	public void refreshCart() {
		swipedPosition = -1;
		swipeOpen = false;
		findViewById(R.id.dialog_delete_confirmation).setVisibility(View.GONE);
		cartAdapter = new CartListAdapter(this, cart, currency, priceTextView);
		listView.setAdapter(cartAdapter);
		if (cart.getItems().size() == 0) {
			findViewById(R.id.button_shipping_method).setVisibility(View.GONE);
			findViewById(R.id.layout_promo_code).setVisibility(View.GONE);
			findViewById(R.id.layout_coupon).setVisibility(View.GONE);
			findViewById(R.id.layout_subtotal).setVisibility(View.VISIBLE);
			cart.setDiscountAmount(0);
		}
		// The total gets two decimals before currency formatting, so 12.5 is passed on as "12.50".
		priceTextView.setText(currency.format(String.format("%.2f", cart.getTotalPrice())));
	}

	public void requestDisallowIntercept(boolean b) {
		listView.requestDisallowInterceptTouchEvent(b);
	}

	public boolean isHelpVisible() {
		return helpVisible;
	}

	public void showDeleteConfirmation() {
		findViewById(R.id.dialog_delete_confirmation).setVisibility(View.VISIBLE);
	}

	public String getPromoCode() {
		return promoCode;
	}

	/**
	 * Hides the keyboard and reads the code; an empty code only shows a prompt in the coupon
	 * dialog. Otherwise a background thread builds an order from the cart, with an address holding
	 * only the country code and a payment holding only the currency code, and asks the server for
	 * a price estimate. JSON and network failures are only printed, and no dialog appears.
	 */
	public void applyCoupon() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(couponEditText.getWindowToken(), 0);
		promoCode = couponEditText.getText().toString();
		if (promoCode != null) {
			final View couponDialog = findViewById(R.id.dialog_coupon);
			final TextView messageView = (TextView) couponDialog.findViewById(R.id.textview_message);
			if (!promoCode.equals("")) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							ArrayList<CartItem> items = cart.getItems();
							ArrayList<OrderItem> orderItems = new ArrayList<OrderItem>();
							// Items without a product-variant string are left out of the order, so
							// they do not count towards the coupon.
							for (CartItem cartItem : items) {
								String productVariantString = cartItem.getProductVariantString();
								if (productVariantString != null) {
									ProductVariant productVariant = new ProductVariant(new JSONObject(productVariantString));
									String sku = productVariant.getSku();
									orderItems.add(new OrderItem(cartItem.getQuantity(), sku, 1, null));
								}
							}
							JSONObject temp = new JSONObject();
							temp.put("CountryCode", country.getCode());
							Address address = new Address(temp);
							temp = new JSONObject();
							temp.put("CurrencyCode", currency.getCode());
							Payment payment = new Payment(temp);
							Order order = new Order(address, null, orderItems, payment, "android", false, "", promoCode);
							// Blocks this background thread; the result goes into the shared
							// priceEstimate field that onClickOk reads later.
							priceEstimate = RestClient.priceEstimate(order, ActivityShoppingCart.this);
							// Back on the UI thread because the dialog views are changed.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Back dropped the estimate while it was on its way.
									if (priceEstimate == null) {
										return;
									}
									if (priceEstimate.isHadError()) {
										messageView.setText(R.string.invalid_coupon);
										// Clearing the code keeps onClickDeleteItem from applying
										// a rejected coupon again.
										promoCode = null;
									} else if (!priceEstimate.isHadCouponApply()) {
										messageView.setText(R.string.coupon_not_applied);
										promoCode = null;
									} else {
										messageView.setText(getResources().getString(R.string.coupon_applied) + " " + priceEstimate.getCouponSavings().getFormattedPrice());
										// The discount is stored in the cart here; the coupon area
										// is laid out again only when the dialog's OK is pressed.
										cart.setDiscountAmount(priceEstimate.getCouponSavings().getPrice());
									}
									couponDialog.setVisibility(View.VISIBLE);
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();
			} else {
				messageView.setText(R.string.enter_promo_code);
				couponDialog.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful checkout closes this screen as well and passes RESULT_OK on; other checkout
		// results leave it open.
		if (requestCode == Constants.REQUEST_CODE_CHECKOUT) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// An open coming-soon overlay is closed first, and nothing else happens.
		if (findViewById(R.id.item_coming_soon).getVisibility() == View.VISIBLE) {
			findViewById(R.id.item_coming_soon).setVisibility(View.GONE);
		} else {
			// When PIO reports screen id 1, back goes to the featured products through
			// onClickAddMoreProducts, which finishes this screen, and resets the id to -1. Either
			// way the estimate and the discount are dropped, so a coupon does not carry over to a
			// later visit.
			if (PIO.getScreenIdFromApp() == 1) {
				onClickAddMoreProducts(null);
				PIO.setScreenIdFromApp(-1);
				priceEstimate = null;
				cart.setDiscountAmount(0);
			} else {
				priceEstimate = null;
				cart.setDiscountAmount(0);
				super.onBackPressed();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		}
	}

	@Override
	public void onClickShoppingCart(View view) {
		// Do nothing
	}

	/**
	 * CLEAR_TOP with SINGLE_TOP returns to a featured-products screen already in the task,
	 * removing the screens above it, instead of stacking a new one.
	 */
	public void onClickAddMoreProducts(View view) {
		Intent myIntent = new Intent(this, ActivityFeaturedProducts.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(myIntent);
		finish();
	}

	public void onClickApplyCoupon(View view) {
		applyingCoupon = true;
		applyCoupon();
	}

	public void onClickBack(View view) {
		onBackPressed();
	}

	/**
	 * Needs an open row: with swipedPosition -1 the list lookup throws. The product image file is
	 * deleted before the item is removed. refreshCart then rebuilds the adapter and resets the
	 * swipe state, and an applied coupon is sent again so the discount matches the items that
	 * remain.
	 */
	public void onClickDeleteItem(View view) {
		final int position = swipedPosition;
		File image = new File(cart.getItems().get(position).getProductImage());
		if (image.exists()) {
			image.delete();
		}
		cart.removeItem(position);
		cartAdapter.notifyDataSetChanged();
		updateCart();
		refreshCart();
		if (applyingCoupon && promoCode != null) {
			applyCoupon();
		}
	}

	/**
	 * Picks the editor by product id. Ids in the first group open ActivityCustomizeProduct and
	 * those in the second open ActivityStickerBook. Coasters go to the first when the product type
	 * is 1 and to the second otherwise. Any other id only shows a toast, and nothing is started.
	 */
	public void onClickEditItem(int position, boolean isProductImage) {
		if (isProductImage) {
			try {
				// position is turned into a child index; an off-screen row yields null, which is
				// only logged.
				listView.getChildAt(position - (listView.getFirstVisiblePosition() - listView.getHeaderViewsCount())).findViewById(R.id.swipe_layout_product).setPressed(true);
			} catch (NullPointerException e) {
				Log.d("dev", "ActivityShoppingCart, onClickEditItem(int, boolean), " + e.getMessage());
			}
		}
		Bundle bundle;
		Intent intent = null;
		CartItem item = cart.getItems().get(position);
		int productId = item.getProductId();
		if (productId == 57 ||
				productId == 58 ||
				productId == 43 ||
				productId == 41 ||
				productId == PublicConstants.ProductIds.ACRYLIC_PRINTS ||
				productId == 47 ||
				productId == 42 ||
				productId == PublicConstants.ProductIds.FLEECE_BLANKETS ||
				productId == PublicConstants.ProductIds.WOVEN_BLANKETS ||
				productId == PublicConstants.ProductIds.SHOWER_CURTAINS ||
				productId == PublicConstants.ProductIds.THROW_PILLOWS ||
				productId == PublicConstants.ProductIds.WOOD_PRINTS ||
				productId == PublicConstants.ProductIds.BEACH_BAGS ||
				productId == 62) {
			intent = new Intent(this, ActivityCustomizeProduct.class);
		} else if (productId == 49 ||
				productId == PublicConstants.ProductIds.THICK_PRINTS ||
				productId == 50 ||
				productId == 48 ||
				productId == PublicConstants.ProductIds.METAL_MAGNETS ||
				productId == PublicConstants.ProductIds.MAGNETGRAM ||
				productId == 121) {
			intent = new Intent(this, ActivityStickerBook.class);
		} else if (productId == PublicConstants.ProductIds.COASTERS) {
			if (item.getProductType() == 1) {
				intent = new Intent(this, ActivityCustomizeProduct.class);
			} else {
				intent = new Intent(this, ActivityStickerBook.class);
			}
		} else {
			Toast.makeText(getApplicationContext(), R.string.product_not_supported, Toast.LENGTH_SHORT).show();
		}
		if (intent != null) {
			// Tapping the image opens preview mode; the edit button opens edit mode with
			// auto-arrange turned off. The position lets the editor know which cart entry it came
			// from.
			intent.putExtra("cart_item", item);
			intent.putExtra("cart_item_position", position);
			intent.putExtra("com.picture.app.edit", !isProductImage);
			intent.putExtra("com.picture.app.preview", isProductImage);
			if (! isProductImage) {
				intent.putExtra("com.picture.app.edit.auto_arrange", false);
			}
			// Photos are keyed by selected photo name, each paired with the JSON at the same
			// index, so the JSON list must be at least as long as the names list. A photo whose
			// JSON fails to parse is skipped.
			bundle = new Bundle();
			for (int i = 0; i < item.getSelectedPhotosNames().size(); i++) {
				try {
					bundle.putParcelable(item.getSelectedPhotosNames().get(i),
							new GenericPhoto(new JSONObject(item.getSelectedPhotosJson().get(i))));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			intent.putExtra("photos", bundle);
			startActivity(intent);
		}
	}

	/**
	 * Closes the confirmation and leaves the item in place; the adapter is told to redraw its
	 * rows.
	 */
	public void onClickNoDeleteConfirmation(View view) {
		cartAdapter.notifyDataSetChanged();
		findViewById(R.id.dialog_delete_confirmation).setVisibility(View.GONE);
	}

	public void onClickNoDialogHelp(View view) {
		findViewById(R.id.layout_dialog_help).setVisibility(View.GONE);
	}

	/**
	 * While the coupon dialog is up, OK closes it and lays out the coupon area from priceEstimate.
	 * A rejected or unused code reopens entry, clears and hides the discount, hides the subtotal
	 * and drops the estimate. A positive discount shows the savings row with the negated savings
	 * and the new total. Any other OK goes to the parent.
	 */
	@Override
	public void onClickOk(View view) {
		if (findViewById(R.id.dialog_coupon).getVisibility() == View.VISIBLE) {
			findViewById(R.id.dialog_coupon).setVisibility(View.GONE);
			if (priceEstimate != null) {
				if (priceEstimate.isHadError() || !priceEstimate.isHadCouponApply()) {
					findViewById(R.id.layout_coupon).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.textview_discount)).setText("");
					findViewById(R.id.textview_discount).setVisibility(View.GONE);
					findViewById(R.id.layout_subtotal).setVisibility(View.GONE);
					priceEstimate = null;
				} else if (cart.getDiscountAmount() > 0) {
					findViewById(R.id.layout_coupon).setVisibility(View.GONE);
					((TextView)findViewById(R.id.textview_promo_code)).setText(R.string.coupon_savings);
					findViewById(R.id.layout_promo_code).setVisibility(View.VISIBLE);
					findViewById(R.id.layout_promo_code).setClickable(false);
					((TextView)findViewById(R.id.textview_discount)).setText("-" + priceEstimate.getCouponSavings().getFormattedPrice());
					findViewById(R.id.textview_discount).setVisibility(View.VISIBLE);
					priceTextView.setText(currency.format(String.format("%.2f", cart.getTotalPrice())));
					findViewById(R.id.layout_subtotal).setVisibility(View.VISIBLE);
				}
			}
		} else {
			super.onClickOk(view);
		}
	}

	/**
	 * Toggles between the subtotal and the coupon entry field, which is prefilled with the current
	 * code; the link reads cancel while entry is open. onCreate calls it with a null view to open
	 * entry for a code preset in PIO.
	 */
	public void onClickPromoCode(View view) {
		couponEditText.setText(promoCode);
		TextView textview = (TextView)findViewById(R.id.textview_promo_code);
		if (findViewById(R.id.layout_subtotal).getVisibility() == View.VISIBLE) {
			findViewById(R.id.layout_subtotal).setVisibility(View.GONE);
			findViewById(R.id.layout_coupon).setVisibility(View.VISIBLE);
			textview.setText(R.string.cancel);
		} else {
			findViewById(R.id.layout_subtotal).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_coupon).setVisibility(View.GONE);
			textview.setText(R.string.promo_code);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(couponEditText.getWindowToken(), 0);
		}
	}

	/**
	 * With help turned on, the help dialog comes first, and its yes button continues to the
	 * shipping step.
	 */
	public void onClickShippingMethod(View view) {
		if (cart.getItems().size() > 0) {
			if (helpVisible) {
				findViewById(R.id.layout_dialog_help).setVisibility(View.VISIBLE);
			} else {
				openShippingAddress();
			}
		} else {
			Toast.makeText(getApplicationContext(), R.string.shopping_cart_empty, Toast.LENGTH_SHORT).show();
		}
	}

	private void openShippingAddress() {
		// Any running estimate is cancelled and replaced so only one task, built from the current
		// items, runs while the shipping step opens.
		if (shippingEstimateTask == null) {
			shippingEstimateTask = new ShippingEstimateTask(cart.getItems(), getApplicationContext());
		} else {
			shippingEstimateTask.cancel(true);
			shippingEstimateTask = new ShippingEstimateTask(cart.getItems(), getApplicationContext());
		}
		// The estimate starts before the shipping screen opens, so it can run while that screen
		// loads.
		shippingEstimateTask.execute();
		Intent myIntent = new Intent(this, ActivityShoppingMethods.class);
		startActivity(myIntent);
	}

	public void onClickYesDeleteConfirmation(View view) {
		onClickDeleteItem(view);
		findViewById(R.id.dialog_delete_confirmation).setVisibility(View.GONE);
	}

	/**
	 * Same route to shipping as onClickShippingMethod, taken after the help dialog.
	 */
	public void onClickYesDialogHelp(View view) {
		findViewById(R.id.layout_dialog_help).setVisibility(View.GONE);
		updateCart();
		openShippingAddress();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cart);
		swipedPosition = -1;
		listView = (ListView) findViewById(R.id.listview_shopping_cart);
		couponEditText = (EditText) findViewById(R.id.edittext_coupon);
		priceTextView = (TextView)findViewById(R.id.textview_price);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated against the list but not attached, so it can be added as a footer. Footers come
		// after the items and do not shift the item positions used in the swipe arithmetic.
		View addMoreProductsView = inflater.inflate(R.layout.item_add_more_products, listView, false);

		// The plus icon is added unless PIO asks for it to be removed.
		if (!PIO.isRemovePlusFromAddMoreProductsButton()) {
			TextView addMoreProductsText = (TextView) addMoreProductsView.findViewById(R.id.textview_add_more_products);
			addMoreProductsText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_add_more_products, 0, 0, 0);
		}

		addMoreProductsView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickAddMoreProducts(v);
			}
		});
		listView.addFooterView(addMoreProductsView);
		
		if (PIO.getPromoCode() != null) {
			promoCode = PIO.getPromoCode();
			onClickPromoCode(null);
		}
		
		// Pans the window instead of resizing it, so the coupon field stays above the keyboard.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Currency and cart are read again on every return, so changes made in an editor or in
		// settings appear. Returning here also cancels any pending shipping estimate, since the
		// items may change before checkout.
		currency = Currency.fromJsonString(getSharedPrefs().getString(Constants.PREF_CURRENCY, ""));
		refreshCart();
		if (shippingEstimateTask != null) {
			shippingEstimateTask.cancel(true);
			shippingEstimateTask = null;
		}
	}
}
