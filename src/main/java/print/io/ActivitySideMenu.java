/*
 * Keeps the state that every shop screen shares in static fields, so a cart, country or currency
 * set on one screen is seen by every other screen while the process lives. The first screen
 * created restores these three from shared preferences, and the change hooks and saveCart write
 * them back as JSON text. loadProducts fetches categories and then all products, passes the
 * products to a registered listener and reports success to an optional callback; initialize runs
 * it on a new thread. A click on the back button goes back, and a click on any other view
 * registered with this listener opens a popup offering the two product lists.
 */
package print.io;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.Category;
import print.io.beans.Country;
import print.io.beans.Currency;
import print.io.beans.Product;
import print.io.beans.cart.Cart;
import print.io.beans.productvariants.PriceEstimate;
import print.io.network.RestClient;

import unnamed.LoadingDialog;

/**
 * Base of the shop's screens: the state they share, the saved preferences, the product load and
 * the side menu.
 */
public class ActivitySideMenu extends Activity implements View.OnClickListener {

	public interface OnProductsLoadedListener {
		public void onProductsLoaded(ArrayList<Product> products);
	}

	public interface LoadCallback {
		public void onLoaded(boolean success);
	}

	/**
	 * Static, so every subclass instance reads and changes the same cart.
	 */
	protected static Cart cart;
	protected static Country country;
	protected static Currency currency;
	protected static ArrayList<Country> countries;
	protected static ArrayList<Currency> currencies;
	protected static ArrayList<Category> categories;
	protected static ArrayList<Product> featuredProducts;
	protected static ArrayList<Product> allProducts;
	protected static PriceEstimate priceEstimate;

	// True between onResume and onPause
	protected boolean isActive;

	/**
	 * Made on the first show and reused afterwards; hiding before any show does nothing.
	 */
	private LoadingDialog progressDialog;
	private OnProductsLoadedListener onProductsLoadedListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Whichever screen opens first restores what was saved
		if (cart == null) {
			// Only cart is tested, so all three values are restored together on first creation.
			cart = Cart.fromJsonString(getSharedPrefs().getString(Constants.PREF_SHOPING_CART, ""));
			country = Country.fromJsonString(getSharedPrefs().getString(Constants.PREF_COUNTRY, ""));
			currency = Currency.fromJsonString(getSharedPrefs().getString(Constants.PREF_CURRENCY, ""));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActive = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActive = false;
	}

	public SharedPreferences getSharedPrefs() {
		return getSharedPreferences(Constants.SHARED_PREFERENCES, MODE_PRIVATE);
	}

	protected void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(this);
		}
		progressDialog.show();
	}

	protected void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	protected boolean isInitialized() {
		// True once a load has stored a product list, even if that list is empty.
		return allProducts != null;
	}

	/**
	 * Loads all products and categories in the background.
	 */
	protected void initialize() {
		new Thread() {
			public void run() {
				// With a null callback, a failed load is only printed. The listener, if set, runs
				// on this new thread rather than the UI thread.
				loadProducts(getIntent(), null);
			}
		}.start();
	}

	public void setOnProductsLoadedListener(OnProductsLoadedListener onProductsLoadedListener) {
		this.onProductsLoadedListener = onProductsLoadedListener;
	}

	/**
	 * Loads categories and all products in the current settings, hands the products to the
	 * listener and tells the callback whether it worked. Runs on the calling thread.
	 */
	protected void loadProducts(Intent intent, LoadCallback callback) {
		boolean success = false;
		try {
			// Categories are stored before products are fetched, so a failure in the second call
			// leaves new categories beside the old product list.
			categories = RestClient.getCategories(this, getApiParameter());
			// Country and currency come from PIO's codes, not from the country and currency fields
			// of this class.
			allProducts = RestClient.getAllProducts(PIO.getCountryCode(), PIO.getCurrencyCode(), getApiParameter(), this);
			if (onProductsLoadedListener != null) {
				onProductsLoadedListener.onProductsLoaded(allProducts);
			}
			success = true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (callback != null) {
			callback.onLoaded(success);
		}
	}

	/**
	 * Until the country list names it, the code alone stands for the country in requests.
	 */
	protected void applyCountryCode(String code) throws JSONException {
		// The comparison ignores case. Code "us" against a stored "US" keeps the stored country,
		// while "DE" replaces it with a country whose Code and Name are both "DE".
		if (!country.getCode().equalsIgnoreCase(code)) {
			country = new Country(new JSONObject().put("Code", code).put("Name", code));
		}
	}

	protected String getApiParameter() {
		// For a package named com.example.shop this gives "appId=com.example.shop", which is
		// appended to each listing query.
		return "appId=" + getPackageName();
	}

	protected void onCountryChanged() {
		// Saved with toString, the form that Country.fromJsonString reads back on the next first
		// creation.
		getSharedPrefs().edit().putString(Constants.PREF_COUNTRY, country.toString()).commit();
	}

	protected void onCurrencyChanged() {
		getSharedPrefs().edit().putString(Constants.PREF_CURRENCY, currency.toString()).commit();
	}

	/**
	 * An estimate made for other shipping settings no longer holds.
	 */
	protected void onShippingSettingsChanged() {
		priceEstimate = null;
	}

	protected void saveCart() {
		// Stores the cart JSON together with the moment of saving in epoch milliseconds; commit
		// writes synchronously.
		getSharedPrefs().edit().putString(Constants.PREF_SHOPING_CART, cart.toString())
				.putLong(Constants.PREF_SHOPING_CART_CHANGE_DATE, Calendar.getInstance().getTimeInMillis()).commit();
	}

	protected void updateCartCount() {
		// The callback stays null until PIO.start has run.
		if (PIO.getCallback() != null) {
			PIO.getCallback().onCartChange(cart.getItems().size());
		}
	}

	protected void updateCart() {
		saveCart();
		updateCartCount();
	}

	public void onClickOk(View view) {
		View help = findViewById(R.id.item_help);
		// Not every layout has an item_help view; onClickHelp makes no such check.
		if (help != null) {
			help.setVisibility(View.GONE);
		}
	}

	public void onClickHelp(View view) {
		findViewById(R.id.item_help).setVisibility(View.VISIBLE);
	}

	public void onClickShoppingCart(View view) {
		startActivity(new Intent(this, ActivityShoppingCart.class));
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.layout_back_button) {
			onBackPressed();
		} else {
			showSideMenu(view);
		}
	}

	/**
	 * The side menu offers the featured products and all products.
	 */
	private void showSideMenu(View anchor) {
		PopupMenu menu = new PopupMenu(this, anchor);
		// Item id 0 is featured products and id 1 is all products; the click handler only checks
		// whether the id is 1.
		menu.getMenu().add(0, 0, 0, R.string.featured_products);
		menu.getMenu().add(0, 1, 1, R.string.all_products);
		menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Intent intent = new Intent(ActivitySideMenu.this, ActivityFeaturedProducts.class);
				// Brings back a running featured-products screen and clears the screens above it,
				// instead of stacking a new one. SINGLE_TOP hands the intent to that existing
				// instance.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("show_all_products", item.getItemId() == 1);
				startActivity(intent);
				return true;
			}
		});
		menu.show();
	}
}
